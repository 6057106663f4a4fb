/*
 * Loads and shows a Unity Ads interstitial for the configured unit id and forwards SDK events to
 * the caller's listeners. loadAd stores the load listener and starts a load whose result sets
 * isAdLoaded through a shared listener object. show requires that flag, clears it before showing
 * so each loaded ad is shown once, and routes display, click and close events to the stored
 * AdCallback. A show failure, whether reported by the SDK or thrown, is reported as a display
 * error followed by a close. adDestroy clears the flag and both stored listeners.
 */
package com.android.ads.bridge.unity.format;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdLoadListener;
import unnamed.AdNetwork;
import unnamed.AdSdkHelper;
import unnamed.InterstitialAdFormat;

public class UnityInterstitialAd extends InterstitialAdFormat {

    /**
     * Set by the load callback; cleared on load failure, before each show and by adDestroy.
     */
    private boolean isAdLoaded;
    /**
     * Each callback copies its listener field into a local first, so adDestroy nulling the field
     * between the check and the call cannot cause a null dereference.
     */
    private AdLoadListener loadAdListener;
    private AdCallback showAdListener;

    /**
     * Field data for listen to load ad callback
     */
    private final IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String unitId) {
            isAdLoaded = true;
            AdLoadListener callback = loadAdListener;
            if (callback != null) {
                try {
                    callback.onAdLoaded(AdNetwork.UNITY);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String unitId, UnityAds.UnityAdsLoadError error, String message) {
            isAdLoaded = false;
            AdLoadListener callback = loadAdListener;
            if (callback != null) {
                try {
                    callback.onAdFailedToLoad(AdNetwork.UNITY, "code: " + error + ", msg: " + message);
                } catch (Throwable ignored) {
                }
            }
        }
    };

    private final IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            AdCallback callback = showAdListener;
            if (callback != null) {
                try {
                    // A failed show still ends with a close event, matching the error paths in
                    // show.
                    callback.onIAdDisplayError(AdNetwork.UNITY, message);
                    callback.onIAdClosed(AdNetwork.UNITY);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            AdCallback callback = showAdListener;
            if (callback != null) {
                try {
                    callback.onIAdDisplayed(AdNetwork.UNITY);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            AdCallback callback = showAdListener;
            if (callback != null) {
                try {
                    callback.onIAdClicked(AdNetwork.UNITY);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            AdCallback callback = showAdListener;
            if (callback != null) {
                try {
                    callback.onIAdClosed(AdNetwork.UNITY);
                } catch (Throwable ignored) {
                }
            }
        }
    };

    /**
     * False when the device is unsupported, the SDK is not yet initialized, or either check
     * throws.
     */
    public static boolean isInitSuccess() {
        boolean isSuccess = false;
        try {
            if (UnityAds.isSupported() && UnityAds.isInitialized()) {
                isSuccess = true;
            }
        } catch (Throwable ignored) {
        }
        return isSuccess;
    }

    @Override
    public void adDestroy() {
        isAdLoaded = false;
        loadAdListener = null;
        showAdListener = null;
    }

    @Override
    public boolean isLoaded() {
        return isAdLoaded;
    }

    @Override
    public void loadAd(AdLoadListener callback) {
        // An invalid unit id fails without replacing the stored listener or calling the SDK.
        if (AdSdkHelper.isValidId(AdConfig.INTERSTITIAL_UNIT_ID)) {
            try {
                // Stored before load because the result callback reads this field; a new load
                // replaces any earlier listener.
                loadAdListener = callback;
                UnityAds.load(AdConfig.INTERSTITIAL_UNIT_ID, unityAdsLoadListener);
            } catch (Throwable throwable) {
                try {
                    callback.onAdFailedToLoad(AdNetwork.UNITY, "UNITY (Interstitial): " + throwable.getMessage());
                } catch (Throwable ignored) {
                }
            }
        } else {
            try {
                if (callback != null) {
                    callback.onAdFailedToLoad(AdNetwork.UNITY, "UNITY (Interstitial): UnitID has not been configured or Invalid");
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void show(Activity activity, AdCallback callback) {
        if (isLoaded()) {
            try {
                // Cleared before showing, so a second show without a new load reports "Ad load
                // failed".
                isAdLoaded = false;
                showAdListener = callback;
                UnityAds.show(activity, AdConfig.INTERSTITIAL_UNIT_ID, unityAdsShowListener);
            } catch (Throwable error) {
                if (callback != null) {
                    try {
                        callback.onIAdDisplayError(AdNetwork.UNITY, error.toString());
                        callback.onIAdClosed(AdNetwork.UNITY);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            try {
                if (callback != null) {
                    callback.onIAdDisplayError(AdNetwork.UNITY, "Ad load failed");
                    callback.onIAdClosed(AdNetwork.UNITY);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
