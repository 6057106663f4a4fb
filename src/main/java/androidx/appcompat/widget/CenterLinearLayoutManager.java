/*
 * Linear layout manager whose smooth scrolls stop with the target item centred in the list. One
 * inner SmoothScroller is created per manager and reused. Because it is non-static, it reads the
 * outer millisecondPerInch when computing speed and delegates direction lookups to the manager.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends WrapLinearLayoutManager {
    /**
     * Zero or negative means the scroller falls back to its 150 ms-per-inch default.
     */
    private float millisecondPerInch = 0;

    public CenterLinearLayoutManager(Context context) {
        super(context);
        smoothScroller = new SmoothScroller(context);
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new SmoothScroller(context);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        smoothScroller = new SmoothScroller(context);
    }

    public static CenterLinearLayoutManager newCenterHorizontalLayoutManager(Context context) {
        return new CenterLinearLayoutManager(context, HORIZONTAL, false);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }


    /**
     * Read by the scroller's calculateSpeedPerPixel. Values of 0 or below fall back to 150.
     */
    public void setMillisecondPerInch(float millisecondPerInch) {
        this.millisecondPerInch = millisecondPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private final SmoothScroller smoothScroller;

    public class SmoothScroller extends LinearSmoothScroller {
        private static final float MILLISECONDS_PER_INCH = 150;

        public SmoothScroller(Context context) {
            super(context);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Gives milliseconds per pixel: for example, 150 ms per inch on a 480 dpi screen gives
            // 0.3125 ms per pixel. Larger values scroll more slowly.
            return (millisecondPerInch > 0 ? millisecondPerInch : MILLISECONDS_PER_INCH) / displayMetrics.densityDpi;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance that moves the view's centre onto the box's centre, ignoring
            // snapPreference. Example: a box from 0 to 1000 (centre 500) and a view from 700 to
            // 900 (centre 800) give -300.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);

        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The scroller needs this direction to move toward a target that is not yet laid out,
            // and the manager's own implementation supplies it.
            return CenterLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
