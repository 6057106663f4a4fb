/*
 * Grid layout manager that, with more than one span, installs a lookup giving each position a span
 * size of 1, so each item fills one column.
 */
package androidx.appcompat.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import unnamed.BaseMediaAdapter;

public class AdWrapGridLayoutManager extends WrapGridLayoutManager {

    public AdWrapGridLayoutManager(Context context, int spanCount, final BaseMediaAdapter adapter) {
        super(context, spanCount);
        if(spanCount > 1) {
            setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(adapter != null) {
                        adapter.getItem(position);
                    }
                    return 1;
                }
            });
        }
    }

}
