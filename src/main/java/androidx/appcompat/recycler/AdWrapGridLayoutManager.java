/*
 * Grid layout manager with its parent's guarded layout and scroll-state handling that hands span
 * sizing to an AdSpanSizeLookup tied to the given adapter.
 */
package androidx.appcompat.recycler;

import android.content.Context;

import unnamed.AdSpanSizeLookup;
import unnamed.BaseMediaAdapter;

public class AdWrapGridLayoutManager extends WrapGridLayoutManager {

    public AdWrapGridLayoutManager(Context context, int spanCount, BaseMediaAdapter adapter) {
        super(context, spanCount);
        if(spanCount > 1) {
            setSpanSizeLookup(new AdSpanSizeLookup(this, adapter));
        }
    }
}
