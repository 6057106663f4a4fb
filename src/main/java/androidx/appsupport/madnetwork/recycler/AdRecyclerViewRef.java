/*
 * Holds a final reference to an AdRecyclerView while acting as an AdLoadListener; no listener
 * methods are overridden here.
 */
package androidx.appsupport.madnetwork.recycler;

import unnamed.AdLoadListener;

public final class AdRecyclerViewRef implements AdLoadListener {
    public final AdRecyclerView view;
    public AdRecyclerViewRef(AdRecyclerView view) {
        super();
        this.view = view;
    }
}
