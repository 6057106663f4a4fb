// Stand-in for Facebook Audience Network's NativeBannerAd (destroy only).
package com.facebook.ads;

public class NativeBannerAd {
    public boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
