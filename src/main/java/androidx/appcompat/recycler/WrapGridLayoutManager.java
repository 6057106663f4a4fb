/*
 * Grid layout manager that wraps the layout and scroll-state callbacks in catch-all blocks. Any
 * Throwable that GridLayoutManager raises during those calls is dropped without a log instead of
 * propagating. Both overrides are final, so subclasses cannot remove the guard.
 */
package androidx.appcompat.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class WrapGridLayoutManager extends GridLayoutManager {
    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public WrapGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A failed pass ends early and returns normally, so the caller carries on as if layout had
     * finished.
     */
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {}
    }

    @Override
    public final void onScrollStateChanged(int state) {
        try {
            super.onScrollStateChanged(state);
        } catch (Throwable e) {}
    }
}
