// Stand-in for Facebook Audience Network's NativeAd (the members NativeAdRecyclerActivity calls).
package com.facebook.ads;

public class NativeAd {
    public boolean destroyed;

    public void unregisterView() {}

    public void destroy() {
        destroyed = true;
    }
}
