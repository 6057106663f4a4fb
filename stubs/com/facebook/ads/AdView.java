// Stand-in for Facebook Audience Network's AdView (destroy only).
package com.facebook.ads;

public class AdView {
    public boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
