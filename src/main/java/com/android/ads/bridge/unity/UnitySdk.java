/*
 * Starts the Unity Ads SDK from a process-wide atomic flag, so only one attempt is in progress at
 * a time and, once one succeeds, later calls do nothing. initUnitySdk claims the flag with
 * getAndSet, then initializes only if the device is supported, the SDK is not yet initialized and
 * AdConfig.GAME_ID passes AdSdkHelper.isValidId. Each path that does not end in a started SDK
 * clears the flag again so a later call can retry: a skipped condition, a thrown error, or the
 * failure callback. resetInitializeSDK clears it from outside.
 */
package com.android.ads.bridge.unity;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdConfig;
import unnamed.AdLog;
import unnamed.AdSdkHelper;

public class UnitySdk {

    public static final int DEFAULT_VALUE = 0;

    /**
     * True from the moment a call claims initialization until that attempt is known to have been
     * skipped or to have failed; it stays true after success.
     */
    private static final AtomicBoolean isInitializeCalled = new AtomicBoolean(false);

    public static void initUnitySdk(final Context context) {
        if (context != null) {
            // getAndSet makes check and claim one atomic step, so two threads calling together
            // cannot both start initialization; a null context returns without touching the flag.
            if (!isInitializeCalled.getAndSet(true)) {
                try {
                    boolean isInitSDK = UnityAds.isSupported() && !UnityAds.isInitialized()
                            && AdSdkHelper.isValidId(AdConfig.GAME_ID);
                    if (isInitSDK) {
                        UnityAds.initialize(
                                context,
                                AdConfig.GAME_ID,
                                new IUnityAdsInitializationListener() {

                                    @Override
                                    public void onInitializationComplete() {
                                        if (AdLog.isEnabled()) {
                                            AdLog.log("UnityAdsVersion: " + UnityAds.getVersion());
                                        }
                                    }

                                    @Override
                                    public void onInitializationFailed(
                                            UnityAds.UnityAdsInitializationError error, String msg) {
                                        // Failure arrives through this callback after initUnitySdk
                                        // has already returned, so the flag is cleared here rather
                                        // than in the caller.
                                        isInitializeCalled.set(false);
                                        if (AdLog.isEnabled()) {
                                            AdLog.log("Init Unity failed: " + error + ", message: " + msg);
                                        }
                                    }
                                }
                        );
                    } else {
                        // Conditions not met, for example an already initialized SDK or an invalid
                        // game id, release the claim so a later call checks them again.
                        isInitializeCalled.set(false);
                    }
                } catch (Throwable throwable) {
                    isInitializeCalled.set(false);
                    if (AdLog.isEnabled()) {
                        AdLog.log("Init Unity failed: " + throwable.getMessage());
                    }
                }
            }
        }
    }

    public static void resetInitializeSDK() {
        isInitializeCalled.set(false);
    }
}
