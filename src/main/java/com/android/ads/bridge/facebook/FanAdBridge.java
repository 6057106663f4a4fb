/*
 * An AdBridge implementation for the Facebook ads SDK classes. It destroys ads by their runtime
 * type, reads the social context from adapter response info, and recognises AdView instances and
 * the Facebook mediation adapter class name. Every method catches Throwable and returns null,
 * false or nothing instead of throwing.
 */
package com.android.ads.bridge.facebook;

import android.os.Bundle;
import android.view.View;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;

import unnamed.AdBridge;

public class FanAdBridge extends AdBridge {
    @Override
    public void adDestroy(Object ad) {
        if (ad != null) {
            // Catching Throwable also absorbs errors raised when SDK classes fail to load; objects
            // of any other type are left untouched.
            try {
                if (ad instanceof NativeAd) {
                    final NativeAd nativeAd = (NativeAd) ad;
                    // The native ad is detached from its registered view before it is destroyed.
                    nativeAd.unregisterView();
                    nativeAd.destroy();
                } else if (ad instanceof NativeBannerAd) {
                    final NativeBannerAd nativeBannerAd = (NativeBannerAd) ad;
                    nativeBannerAd.destroy();
                } else if (ad instanceof AdView) {
                    final AdView adView = (AdView) ad;
                    adView.destroy();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public CharSequence getSocialContext(Bundle adapterResponseInfo) {
        try {
            if (adapterResponseInfo != null && adapterResponseInfo
                    .containsKey("social_context")) {
                // A value that is not a CharSequence throws ClassCastException, which the catch
                // turns into null.
                return (CharSequence) adapterResponseInfo
                        .get("social_context");
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    @Override
    public boolean hasAdView(View view) {
        try {
            // If the AdView class cannot be loaded, the catch turns the resulting error into
            // false.
            return view instanceof AdView;
        } catch (Throwable ignored) {
        }

        return false;
    }

    @Override
    public boolean isFacebookAdapter(String adapterClassName) {
        if (adapterClassName != null) {
            try {
                // Matches only the exact fully qualified name of the adapter class; a null name
                // returns false.
                return adapterClassName.equals(FacebookMediationAdapter.class.getName());
            } catch (Throwable ignored) {
            }
        }

        return false;
    }
}
