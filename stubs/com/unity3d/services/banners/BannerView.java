// Stand-in for Unity Ads' BannerView (destroy only).
package com.unity3d.services.banners;

public class BannerView {
    public boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
