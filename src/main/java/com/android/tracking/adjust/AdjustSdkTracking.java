/*
 * Connects the app to the Adjust attribution SDK through the AdjustTrackerBase hooks. onCreate
 * starts the SDK with a token read from a string resource and registers a shared lifecycle
 * callback that passes each activity resume and pause on to Adjust. The send methods report
 * events, in-app purchase revenue and ad revenue, and each send or referrer hook returns early
 * when AdConfig.adjustEnabled is false. Every SDK call is wrapped in a catch of Throwable, so
 * tracking failures never reach the caller. isEnabled mirrors the last enabled state pushed to the
 * SDK, so autoOnOffAdjust calls Adjust.setEnabled only when the config flag differs from it.
 */
package com.android.tracking.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;

import unnamed.AdConfig;
import unnamed.AdConfigKey;
import unnamed.AdLog;
import unnamed.AdRevenueInfo;
import unnamed.AdSdkHelper;
import unnamed.AdjustTrackerBase;

public class AdjustSdkTracking extends AdjustTrackerBase {
    public static final int NO_FLAGS = 0;
    /**
     * Static, so every AdjustSdkTracking instance shares this one callback object.
     */
    private static final AdjustLifecycleCallbacks adjustLifecycleCallback = new AdjustLifecycleCallbacks();
    /**
     * Stays false if onCreate returns before initialising, so a later autoOnOffAdjust with the
     * flag on will push true.
     */
    private boolean isEnabled = false;

    public AdjustSdkTracking() {}

    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {}

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                Adjust.onPause();
            } catch (Throwable ignored) {}
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                Adjust.onResume();
            } catch (Throwable ignored) {}
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    }

    @Override
    public void autoOnOffAdjust() {
        boolean enableAdjust = AdConfig.adjustEnabled;
        // Acts only on a change: with isEnabled true and the flag now false, it stores false,
        // disables Adjust and logs once, while repeated calls with the same flag do nothing.
        if (enableAdjust != isEnabled) {
            try {
                // The field is set before the SDK call, so it keeps the new value even if
                // Adjust.setEnabled throws.
                this.isEnabled = enableAdjust;
                Adjust.setEnabled(enableAdjust);
            } catch (Throwable ignored) {}
            if (AdConfig.debugLog) {
                AdLog.log("AdjustEnabled: " + isEnabled);
            }
        }
    }

    @Override
    public void onCreate(Application application) {
        if (AdConfig.adjustEnabled) {
            try {
                String adjustToken = application.getString(AdConfigKey.AP_ADJUST_APP_TOKEN);
                // An invalid token returns before isEnabled is set or the callbacks are
                // registered, leaving the SDK uninitialised.
                if (!AdSdkHelper.isValidToken(adjustToken)) return;
                this.isEnabled = true;
                AdjustConfig adjustConfig = new AdjustConfig(application, adjustToken, "production", true);
                adjustConfig.setPreinstallTrackingEnabled(true);
                adjustConfig.setSendInBackground(true);
                // Adjust onCreate
                Adjust.onCreate(adjustConfig);
                // Registered after Adjust.onCreate so that resume and pause calls reach an SDK
                // that is already configured.
                application.registerActivityLifecycleCallbacks(adjustLifecycleCallback);
                if (AdConfig.debugLog) {
                    AdLog.log("AdjustSdkVersion: " + Adjust.getSdkVersion());
                }
            } catch (Throwable ignored) { ignored.printStackTrace(); }
        } else {
            // With the flag off, Adjust is explicitly disabled rather than left in whatever state
            // it had before.
            onSetAdjustEnabled(false);
        }
    }

    @Override
    public void onInstallReceiver(Context context, Intent intent) {
        if (!AdConfig.adjustEnabled) return;
        try {
            new AdjustReferrerReceiver().onReceive(context, intent);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSendAdRevToAdjust(double adValueInUsd, String siRevenueCurrency, AdRevenueInfo adRevenueInfo) {
        if (!AdConfig.adjustEnabled) return;
        try {
            // The revenue source is fixed to the AdMob SDK, while network, unit and placement come
            // from the caller's AdRevenueInfo; a null adRevenueInfo ends in the swallowed
            // exception.
            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
            adRevenue.setRevenue(adValueInUsd, siRevenueCurrency);
            adRevenue.setAdRevenueNetwork(adRevenueInfo.network);
            adRevenue.setAdRevenueUnit(adRevenueInfo.unit);
            adRevenue.setAdRevenuePlacement(adRevenueInfo.placement);
            // track Ad revenue
            Adjust.trackAdRevenue(adRevenue);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSendEventToAdjust(String tokenAdjust) {
        if (!AdConfig.adjustEnabled)  return;
        try {
            Adjust.trackEvent(new AdjustEvent(tokenAdjust));
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSendIAPRevToAdjust(double revenue, String currency, String transactionId) {
        if (!AdConfig.adjustEnabled) return;
        try {
            // Purchases are reported under the fixed event token purchase, with revenue and
            // currency attached.
            AdjustEvent adjustEvent = new AdjustEvent("purchase");
            adjustEvent.setRevenue(revenue, currency);
            Adjust.trackEvent(adjustEvent);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSetAdjustEnabled(boolean enabled) {
        try {
            this.isEnabled = enabled;
            Adjust.setEnabled(enabled);
            if (AdConfig.debugLog) {
                AdLog.log("AdjustEnabled: " + isEnabled);
            }
        } catch (Throwable ignored) {}
    }
}
