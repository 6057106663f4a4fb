/*
 * Loads native ads from FAN or ADM and collects them in loadedAds, trying the networks the given
 * ad display picks for each attempt until one loads or an attempt limit is hit. Every loader
 * reports through the one shared RetryingCallback, whose failure path calls loadAdWithNetwork
 * again with the stored arguments. requestCount and the static adLimit bound the retries, and both
 * success and final failure reset the count before the caller's callback runs.
 */
package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdInitializer;
import com.android.appsupport.internal.ads.AdNetwork;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdDisplay;
import unnamed.AdErrorCodes;
import unnamed.AdLog;
import unnamed.AdmRequestFactory;
import unnamed.AdPreferences;
import unnamed.NativeAdReleaser;
import unnamed.NativeModeConfig;
import unnamed.UnifiedAdLoader;

public class NativeAdRecyclerActivity extends FlexAdActivity {

    /**
     * Batch size from the latest loadAdWithNetwork call; FAN's onAdsLoaded reads it at callback
     * time to decide how many ads to pull, and retries pass it on.
     */
    private int maxRequest;

    /**
     * Kept after a load; a manager that already reports loaded makes loadFanAds log and return
     * without a new request.
     */
    private NativeAdsManager fanAdsManager;
    /**
     * Shared by both ADM paths, so a unified load in progress or done also blocks an app-install
     * load, and the other way round.
     */
    private UnifiedAdLoader unifiedLoader;

    /**
     * Static, so all instances share it: once it is above zero it keeps that value for later calls
     * and activities, since nothing here resets it.
     */
    private static int adLimit;

    /**
     * Attempt count of the current sequence; it selects the display's network for each attempt and
     * returns to 0 when RetryingCallback ends the sequence.
     */
    private int requestCount;

    /**
     * One instance for every call: each attempt overwrites its display, network and listener, so
     * results reach whichever listener was set last.
     */
    private RetryingCallback pendingCallback = new RetryingCallback();

    private int adIndex;
    /**
     * Holds FAN and ADM native ad objects from every load; they pile up across loads until
     * onDestroy passes the list to the releaser.
     */
    private List<Object> loadedAds = new ArrayList<>();

    /**
     * Validation errors in loadAdWithNetwork reach this directly; load errors arrive only after
     * RetryingCallback has used up its attempts.
     */
    public interface AdLoadCallback {

        void onAdLoaded();

        void onAdFailed(String message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Runs before the fields are nulled; afterwards the null checks keep late ADM callbacks
        // from reporting, while a late FAN onAdsLoaded pulls nothing but still reports loaded.
        NativeAdReleaser.release(loadedAds);
        fanAdsManager = null;
        unifiedLoader = null;
        super.onDestroy();
    }

    /**
     * Starts one attempt of a sequence; reqAdNetwork is a network to pass over, not one to use.
     * When ads are disabled it returns without calling the callback.
     */
    public final void loadAdWithNetwork(AdDisplay adDisplay, int adRequestLimit,
                                        AdNetwork reqAdNetwork, AdLoadCallback callback) {
        if (AdPreferences.isAdsDisabled(this)) {
            return;
        }
        this.maxRequest = adRequestLimit;
        if (adDisplay != null) {
            // Example: adLimit 0 and getMaxRequest(false) returns 3, so adLimit becomes 3; had it
            // returned 0, the next line raises it to 1, so at least one attempt is always allowed.
            adLimit = adLimit <= 0 ? adDisplay.getMaxRequest(false) : adLimit;
            adLimit = adLimit > 0 ? adLimit : 1;
            // requestCount rises before each retry, so every retry asks the display with a count
            // one higher than the last.
            AdNetwork useAdNetwork = adDisplay.getNetwork(requestCount, false);
            // null, NONE and DEFAULT fail straight to the caller with no retry, and the counters
            // are left unchanged.
            if (useAdNetwork != null && AdNetwork.NONE != useAdNetwork &&
                    AdNetwork.DEFAULT != useAdNetwork) {

                // Only the lower bound is checked here; the 1 to 5 range is checked in each
                // loader, whose failures go through the retry path.
                if (adRequestLimit < 1) {
                    notifyFailed(callback, "maxRequest must be greater than 0 and less than 6");
                } else {
                    // Example with adLimit 3 and reqAdNetwork FAN: if the display returns FAN for
                    // count 0, the count becomes 1 and the ignore failure retries at once with
                    // count 1.
                    if (reqAdNetwork == useAdNetwork) {
                        pendingCallback.adDisplay = adDisplay;
                        pendingCallback.network = reqAdNetwork;
                        pendingCallback.listener = callback;
                        requestCount++;
                        notifyFailed(pendingCallback, useAdNetwork.name() + ": ad ignore");
                    } else {
                        // The retry callback is filled before the load starts because a loader can
                        // fail synchronously and retry from these fields.
                        pendingCallback.adDisplay = adDisplay;
                        pendingCallback.network = reqAdNetwork;
                        pendingCallback.listener = callback;
                        requestCount++;
                        AdLog.info(NativeAdRecyclerActivity.class.getSimpleName() + ", "
                                + "Ad is loading [net: " + useAdNetwork.name() + ", "
                                + "type: NativeAdRecycler]");

                        switch (useAdNetwork) {
                            case ADM:
                                // OFF counts as a failed attempt; UNIFIED uses the unified loader,
                                // and any other mode uses the app-install and content listeners.
                                if (AdPreferences.isNativeMode(NativeModeConfig.NativeMode.OFF)) {
                                    notifyFailed(pendingCallback, useAdNetwork.name() +
                                            ": NativeMode is off or not support");
                                } else if (AdPreferences.isNativeMode(NativeModeConfig.NativeMode.UNIFIED)) {
                                    loadAdmUnifiedAds(adRequestLimit, pendingCallback);
                                } else {
                                    loadAdmAppInstallAds(adRequestLimit, pendingCallback);
                                }
                                break;

                            case FAN:
                                loadFanAds(adRequestLimit, pendingCallback);
                                break;

                            default:
                                // Any network other than ADM and FAN counts as a failed attempt
                                // and moves on.
                                notifyFailed(pendingCallback, useAdNetwork.name() + ": not support");
                                break;
                        }
                    }
                }
            } else {
                notifyFailed(callback, "adEnum must be not null or not none or not default");
            }
        } else {
            notifyFailed(callback, "baseAdDisplay must be not null");
        }
    }

    /**
     * Checks the placement id and batch size, then starts one NativeAdsManager load; every outcome
     * reaches the callback except an already loaded manager, which only logs.
     */
    private void loadFanAds(int maxRequest, AdLoadCallback callback) {
        if (TextUtils.isEmpty(AdConfig.fanPlacementId)) {
            notifyFailed(callback, "FAN (NativeAdsManager): The Context "
                    + "or Placement Id must not be null");
        } else if (!AdInitializer.isIdUsed(AdConfig.fanPlacementId)) {
            notifyFailed(callback, "FAN (NativeAdsManager): Placement Id is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "FAN (NativeAdsManager): maxRequest must be "
                    + "greater than 0 and less than 6");
        } else if (fanAdsManager != null && fanAdsManager.isLoaded()) {
            AdLog.info("Ad is loading or loaded [net: FAN, type: NativeAdsManager]");
        } else {
            try {
                fanAdsManager = new NativeAdsManager(this, AdConfig.fanPlacementId, maxRequest);
                fanAdsManager.disableAutoRefresh();
                fanAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (fanAdsManager != null && fanAdsManager.isLoaded()) {
                            // Pulls up to maxRequest ads and skips nulls; the field holds the
                            // value from the latest loadAdWithNetwork call.
                            for (int i = 0; i < NativeAdRecyclerActivity.this.maxRequest; i++) {
                                NativeAd nativeAd = fanAdsManager.nextNativeAd();
                                if (nativeAd != null) {
                                    loadedAds.add(nativeAd);
                                }
                            }
                        }
                        // Reported as loaded even when no ad was added, for example after
                        // onDestroy nulled the manager.
                        notifyLoaded(callback, "NativeAdsManager");
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        String errMsg = adError != null
                                ? "FAN (NativeAdsManager): " + adError.getErrorMessage()
                                : "FAN (NativeAdsManager): null message";
                        notifyFailed(callback, errMsg);
                    }
                });
                fanAdsManager.loadAds();
            } catch (Throwable error) {
                // Errors thrown while building or starting the manager count as a failed attempt.
                notifyFailed(callback, "FAN (NativeAdsManager): " + error.getMessage());
            }
        }
    }

    /**
     * Same checks as the FAN loader against the ADM unit id; while the shared loader is loading or
     * loaded it only logs and no callback runs.
     */
    private void loadAdmUnifiedAds(int maxRequest, AdLoadCallback callback) {
        if (TextUtils.isEmpty(AdConfig.admUnitId)) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): The Context or ViewGroup "
                    + "or Ad Unit Id must not be null");
        } else if (!AdInitializer.isIdUsed(AdConfig.admUnitId)) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): UnitId is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): maxRequest must be "
                    + "greater than 0 and less than 6");
        } else if (unifiedLoader != null &&
                (unifiedLoader.isLoading() || unifiedLoader.isLoaded())) {
            AdLog.info("Ad is loading or loaded [net: ADM, type: forUnifiedNativeAd]");
        } else {
            try {
                unifiedLoader = new UnifiedAdLoader.Builder(this, AdConfig.admUnitId)
                        .withUnifiedListener(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                // Each ad is kept, but loaded is reported only while the loader
                                // does not yet report itself loaded, so each ad arriving before
                                // then reports a success.
                                loadedAds.add(ad);
                                if (unifiedLoader != null && !unifiedLoader.isLoaded()) {
                                    notifyLoaded(callback, "forUnifiedNativeAd");
                                }
                            }
                        })
                        .withTimeout(AdConfig.timeoutMillis)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failure is reported only while the loader does not report
                                // loaded, so errors after a successful batch are dropped.
                                if (unifiedLoader != null && !unifiedLoader.isLoaded()) {
                                    notifyFailed(callback, "ADM (forUnifiedNativeAd): "
                                            + AdErrorCodes.describe(errorCode));
                                }
                            }

                            @Override
                            public void onAdOpened() {

                            }
                        })
                        .build();
                unifiedLoader.load(AdmRequestFactory.create(NativeAdRecyclerActivity.this),
                        maxRequest);
            } catch (Throwable error) {
                notifyFailed(callback, "ADM (forUnifiedNativeAd): " + error.getMessage());
            }
        }
    }

    /**
     * Like the unified loader, but it registers app-install and content listeners on the same
     * shared loader, and either one can report a success.
     */
    private void loadAdmAppInstallAds(int maxRequest, AdLoadCallback callback) {
        if (TextUtils.isEmpty(AdConfig.admUnitId)) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): "
                    + "The Context or ViewGroup or Ad Unit Id must not be null");
        } else if (!AdInitializer.isIdUsed(AdConfig.admUnitId)) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): UnitId is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): maxRequest must be "
                    + "greater than 0 and less than 6");
        } else if (unifiedLoader != null &&
                (unifiedLoader.isLoading() || unifiedLoader.isLoaded())) {
            AdLog.info("Ad is loading or loaded [net: ADM, type: forAppInstallAd|forContentAd]");
        } else {
            try {
                unifiedLoader = new UnifiedAdLoader.Builder(this, AdConfig.admUnitId)
                        .withAppInstallListener(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                loadedAds.add(ad);
                                if (unifiedLoader != null && !unifiedLoader.isLoaded()) {
                                    notifyLoaded(callback, "forAppInstallAd");
                                }
                            }
                        })
                        .withContentListener(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd ad) {
                                loadedAds.add(ad);
                                if (unifiedLoader != null && !unifiedLoader.isLoaded()) {
                                    notifyLoaded(callback, "forContentAd");
                                }
                            }
                        })
                        .withTimeout(AdConfig.timeoutMillis)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Unlike the unified path, a failure also goes through when the
                                // loader reports failed, even if it also reports loaded.
                                if (unifiedLoader != null &&
                                        (!unifiedLoader.isLoaded() || unifiedLoader.isFailed())) {
                                    notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): "
                                            + AdErrorCodes.describe(errorCode));
                                }
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        })
                        .build();
                unifiedLoader.load(AdmRequestFactory.create(NativeAdRecyclerActivity.this),
                        maxRequest);
            } catch (Throwable error) {
                notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): " + error.getMessage());
            }
        }
    }

    /**
     * Logs the message, then passes it on; with a null callback only the log remains.
     */
    private void notifyFailed(AdLoadCallback callback, String msg) {
        AdLog.error(NativeAdRecyclerActivity.class.getSimpleName() + ", Ad Failed: " + msg);
        if (callback != null) {
            callback.onAdFailed(msg);
        }
    }

    private void notifyLoaded(AdLoadCallback callback, String msg) {
        AdLog.info(NativeAdRecyclerActivity.class.getSimpleName() + ", Ad loaded: " + msg);
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    /**
     * Retries the load with the next network until the limit is reached,
     * then forwards the result to the caller's listener.
     */
    private class RetryingCallback implements AdLoadCallback {

        /**
         * Set by loadAdWithNetwork before each attempt, so a retry repeats the last call's
         * display, network to pass over and listener.
         */
        private AdDisplay adDisplay;
        private AdLoadCallback listener;
        private AdNetwork network;

        RetryingCallback() {
        }

        @Override
        public void onAdLoaded() {
            // Resetting the counters lets the next loadAdWithNetwork call start again from count
            // 0.
            adIndex = 0;
            requestCount = 0;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(String message) {
            // Retries while requestCount is below adLimit. For example, with adLimit 2 the first
            // attempt makes the count 1 and retries, the second makes it 2, and its failure resets
            // the counters, like success, and goes to the caller's listener.
            if (requestCount < adLimit) {
                // Re-enters loadAdWithNetwork synchronously, so a run of immediate failures nests
                // calls up to adLimit deep.
                loadAdWithNetwork(adDisplay, maxRequest, network, listener);
            } else {
                adIndex = 0;
                requestCount = 0;
                if (listener != null) {
                    listener.onAdFailed(message);
                }
            }
        }
    }
}
