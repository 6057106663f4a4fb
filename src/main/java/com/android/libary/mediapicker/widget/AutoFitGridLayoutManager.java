/*
 * A grid layout manager whose span count is the available width divided by a fixed column width,
 * with a minimum of one.
 */
package com.android.libary.mediapicker.widget;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private int columnWidth;

    /**
     * The span count is recomputed only on the first layout after a new column width, so later
     * size changes keep the old count.
     */
    private boolean dirty = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Zero, negative and unchanged widths are ignored.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            dirty = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dirty && columnWidth > 0) {
            int width = getOrientation() == VERTICAL ? getWidth() - getPaddingRight() - getPaddingLeft() : getHeight() - getPaddingTop() - getPaddingBottom();
            // For example, 1080 px minus 40 px of padding with 300 px columns gives 1040 / 300 = 3
            // spans; anything narrower than one column still gives 1.
            setSpanCount(Math.max(1, width / columnWidth));
            dirty = false;
        }
        super.onLayoutChildren(recycler, state);

    }
}
