/*
 * Grid layout manager that picks its span count from a fixed column width and the available space
 * on the first layout pass.
 */
package androidx.appcompat.mediapicker.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class AutoFitGridLayoutManager extends GridLayoutManager {

    public int columnWidth;
    public boolean needsSpanUpdate = true;

    /**
     * The grid starts with one span. A non-positive columnWidth leaves the field at 0, so the span
     * count is never recalculated and stays at 1.
     */
    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);

        if (columnWidth > 0 && columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            needsSpanUpdate = true;
        }
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count is worked out only once, because the flag is cleared afterward, and later
        // size changes keep the first value.
        if (needsSpanUpdate && columnWidth > 0) {
            final int width, padding;
            if (getOrientation() == RecyclerView.VERTICAL) {
                width = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            } else {
                width = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }
            // Space left after padding is divided by the column width, rounded down, with a
            // minimum of 1. For example, a width of 1080 with 40 padding on each side gives 1000 /
            // 300 = 3 spans.
            final int span = Math.max(1, (width - padding) / columnWidth);
            setSpanCount(span);
            needsSpanUpdate = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
