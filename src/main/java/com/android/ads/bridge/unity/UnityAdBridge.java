package com.android.ads.bridge.unity;

import android.view.View;

import com.google.ads.mediation.unity.UnityAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.unity3d.services.banners.BannerView;

import unnamed.AdBridgeDestroyer;

public class UnityAdBridge extends AdBridgeDestroyer {

    /**
     * Check UnityAds adapter has bannerView or not.
     *
     * @param view : banner view
     * @return true if view is UnityAds BannerView.
     */
    @Override
    public boolean hasAdView(View view) {
        try {
            return view instanceof BannerView;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Check UnityAds adapter name.
     *
     * @param className : adapter name
     * @return true if adapter name is Unity adapter.
     */
    @Override
    public boolean isUnityAdapter(String className) {
        boolean isValid = false;
        try {
            if (className != null) {
                if (className.equals(UnityAdapter.class.getName())
                        || className.equals(UnityMediationAdapter.class.getName())) {
                    isValid = true;
                }
            }
        } catch (Throwable ignored) {
        }
        return isValid;
    }

    /**
     * Destroy ad.
     *
     * @param ad : ad instance
     */
    @Override
    public void adDestroy(Object ad) {
        try {
            if (ad instanceof BannerView) {
                ((BannerView) ad).destroy();
            }
        } catch (Throwable ignored) {
        }
    }
}
