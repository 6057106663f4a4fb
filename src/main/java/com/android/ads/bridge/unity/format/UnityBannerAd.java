/*
 * Loads Unity Ads banners into a caller's container and reports each outcome to a BannerAdListener
 * through PreferenceHelper. The standard (320x50), large (728x90) and rectangle (300x250) entry
 * points, with or without a layout config, all funnel into the private addBanner. It checks
 * container and unit id, Activity context, unit id validity, device support and SDK initialization
 * in that order, then creates and loads a BannerView. On load the view is either attached to the
 * container and tagged there, or, with a custom layout, passed to the listener without being
 * attached; adDestroy later finds the banner through that tag.
 */
package com.android.ads.bridge.unity.format;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import unnamed.AdConfig;
import unnamed.AdLayoutConfig;
import unnamed.AdLayoutUtils;
import unnamed.AdNetwork;
import unnamed.AdSdkHelper;
import unnamed.BannerAdFormat;
import unnamed.BannerAdListener;
import unnamed.PreferenceHelper;

public class UnityBannerAd extends BannerAdFormat {

    /**
     * Null and any non-BannerView object both give false.
     */
    public static boolean isUnityBannerAd(Object ad) {
        try {
            return ad instanceof BannerView;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Only a container with at least one child is looked at, so an emptied container is skipped
     * even if its tag still holds a banner.
     */
    @Override
    public void adDestroy(ViewGroup adContainer) {
        if (adContainer != null) {
            if (adContainer.getChildCount() > 0) {
                try {
                    // Same tag key that populateBannerView and the load callback write, so this
                    // reads back the banner they attached.
                    Object ad = adContainer.getTag(268435458);
                    if (ad instanceof BannerView) {
                        ((BannerView) ad).destroy();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Passes a null layout config; the large and rectangle overloads below do the same for their
     * sizes.
     */
    public void addBanner(Context context, ViewGroup adContainer, BannerAdListener callback) {
        addBanner(context, adContainer, null, callback);
    }

    public void addLargeBanner(Context context, ViewGroup adContainer, BannerAdListener callback) {
        addLargeBanner(context, adContainer, null, callback);
    }

    public void addRectangleBanner(Context context, ViewGroup adContainer, BannerAdListener callback) {
        addRectangleBanner(context, adContainer, null, callback);
    }

    /**
     * Attaches an already loaded BannerView in place of any existing children, makes the container
     * visible and tags it for adDestroy; returns false for a non-BannerView or when any step
     * throws, for example with a null container.
     */
    @Override
    public boolean populateBannerView(Object bannerAd, ViewGroup bannerContainer) {
        try {
            if (bannerAd instanceof BannerView) {
                BannerView adView = (BannerView) bannerAd;
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.setTag(268435458, adView);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void addBanner(Context context, ViewGroup adContainer, AdLayoutConfig layoutConfig, BannerAdListener callback) {
        // The three overrides differ only in the banner size they pass to the private addBanner.
        addBanner(context, adContainer, new UnityBannerSize(320, 50), layoutConfig, callback);
    }

    @Override
    public void addLargeBanner(Context context, ViewGroup adContainer, AdLayoutConfig layoutConfig, BannerAdListener callback) {
        addBanner(context, adContainer, new UnityBannerSize(728, 90), layoutConfig, callback);
    }

    @Override
    public void addRectangleBanner(Context context, ViewGroup adContainer, AdLayoutConfig layoutConfig, BannerAdListener callback) {
        addBanner(context, adContainer, new UnityBannerSize(300, 250), layoutConfig, callback);
    }

    private void addBanner(Context context, ViewGroup adContainer, UnityBannerSize adSize, AdLayoutConfig layoutConfig, BannerAdListener callback) {
        AdNetwork adNetwork = AdNetwork.UNITY;
        try {
            final String UNIT_ID = AdConfig.BANNER_UNIT_ID;
            // Called before any check, so it runs on every path, including ones that fail at once.
            PreferenceHelper.validateListener(callback, UNIT_ID);
            // A null container or empty unit id fails here; the message names the context too, but
            // a context that is not an Activity is caught by the next check.
            if (adContainer != null && !TextUtils.isEmpty(UNIT_ID)) {
                if (context instanceof Activity) {
                    if (AdSdkHelper.isValidId(UNIT_ID)) {
                        if (UnityAds.isSupported()) {
                            if (UnityAds.isInitialized()) {
                                // BannerView needs an Activity, which the check above guarantees;
                                // the container, layout config and callback are captured by the
                                // listener below.
                                final BannerView bannerView = new BannerView((Activity) context, UNIT_ID, adSize);
                                bannerView.setListener(new BannerView.Listener() {
                                    @Override
                                    public void onBannerLoaded(BannerView subject) {
                                        AdNetwork adNetwork = AdNetwork.UNITY;
                                        if (subject == null) {
                                            PreferenceHelper.notifyFailedWithFlag(adNetwork, false, adContainer, "UNITY (Banner): BannerView is null", callback);
                                            return;
                                        }
                                        // With a custom layout the view is not attached here; the
                                        // listener receives it through notifyLoaded and can place
                                        // it, for example with populateBannerView.
                                        if (AdLayoutUtils.usesCustomLayout(layoutConfig)) {
                                            PreferenceHelper.notifyLoaded(adNetwork, adContainer, subject, callback);
                                        } else {
                                            try {
                                                // Clearing first leaves this banner as the only
                                                // child, and the tag key matches the one adDestroy
                                                // reads.
                                                adContainer.removeAllViews();
                                                adContainer.addView(bannerView);
                                                adContainer.setVisibility(View.VISIBLE);
                                                adContainer.setTag(268435458, subject);
                                                PreferenceHelper.notifyLoaded(adNetwork, adContainer, subject, callback);
                                            } catch (Throwable throwable) {
                                                // An error while attaching is reported as a failure
                                                // even though the SDK loaded the banner.
                                                PreferenceHelper.notifyFailedWithFlag(adNetwork, false, adContainer, "UNITY (Banner): " + throwable.getMessage(), callback);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBannerFailedToLoad(BannerView subject, BannerErrorInfo errorInfo) {
                                        PreferenceHelper.notifyFailed(AdNetwork.UNITY, adContainer,
                                                "UNITY (Banner), code : " + errorInfo.errorCode + ", msg: " + errorInfo.errorMessage, callback);
                                        try {
                                            // The failure is already reported, so an error from
                                            // destroy is ignored.
                                            bannerView.destroy();
                                        } catch (Throwable ignored) {
                                        }
                                    }

                                    @Override
                                    public void onBannerClick(BannerView subject) {
                                        PreferenceHelper.notifyClicked(AdNetwork.UNITY, adContainer, callback);
                                    }
                                });
                                // Loading is asynchronous; the result arrives only through the
                                // listener set above.
                                bannerView.load();
                            } else {
                                // This method never initializes the SDK; it must already be
                                // running, for example after UnitySdk.initUnitySdk.
                                PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): Please exec UnityAds.init() before load ad", callback);
                            }
                        } else {
                            PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): Device not supports Unity Ads, can't initialize or show Unity Ads", callback);
                        }
                    } else {
                        PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): UnitID has not been configured or Invalid", callback);
                    }
                } else {
                    PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): Context null or not activity", callback);
                }
            } else {
                PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): Context or AdContainer or UnitID must not be null", callback);
            }
        } catch (Throwable throwable) {
            // Any unexpected error, including one from listener validation, becomes a failure
            // notification.
            PreferenceHelper.notifyFailed(adNetwork, adContainer, "UNITY (Banner): " + throwable.getMessage(), callback);
        }
    }
}
