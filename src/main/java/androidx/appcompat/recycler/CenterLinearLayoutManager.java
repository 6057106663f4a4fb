/*
 * Linear layout manager that builds one CenterSmoothScroller at construction and reuses it for
 * every smooth-scroll request. Each constructor mirrors a parent constructor and then creates the
 * scroller, so the final field is set whichever constructor runs.
 */
package androidx.appcompat.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.CenterSmoothScroller;

public class CenterLinearLayoutManager extends WrapLinearLayoutManager {
    public float millisecondPerInch = 0;

    public CenterLinearLayoutManager(Context context) {
        super(context);
        smoothScroller = new CenterSmoothScroller(this, context, 0);
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new CenterSmoothScroller(this, context, 0);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        smoothScroller = new CenterSmoothScroller(this, context, 0);
    }

    /**
     * The recyclerView and state arguments are not used. The shared scroller only gets the new
     * target position and is handed to startSmoothScroll.
     */
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        final RecyclerView.SmoothScroller smoothScroller = this.smoothScroller;
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public final CenterSmoothScroller smoothScroller;
}
