/*
 * Staggered grid layout manager that catches and discards every Throwable from the parent's layout
 * and scroll-state callbacks, with final overrides so subclasses cannot bypass it.
 */
package androidx.appcompat.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;


public class WrapStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public WrapStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public WrapStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {}
    }

    /**
     * Scroll-state errors are dropped silently here, just like layout errors above.
     */
    @Override
    public final void onScrollStateChanged(int state) {
        try {
            super.onScrollStateChanged(state);
        } catch (Throwable e) {}
    }
}
