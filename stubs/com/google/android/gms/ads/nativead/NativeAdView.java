// Stand-in for Google Mobile Ads' NativeAdView: a plain frame that can be destroyed.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
