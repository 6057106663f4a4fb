/*
 * Static helpers for the MBridge SDK. One pair keeps an atomic flag recording whether
 * initialization was requested. The other pair pushes fixed consent and do-not-track values to the
 * SDK and swallows any error it raises.
 */
package com.android.ads.bridge.mbridge;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class MBridgeSdk {
    public static final int defaultValue = 0;
    private static final AtomicBoolean isInitializeCalled = new AtomicBoolean(false);

    public static void initMBridgeSdk(Context context) {
        if (context != null) {
            // Only records the request; the old value from getAndSet is discarded, and a null
            // context leaves the flag unchanged.
            isInitializeCalled.getAndSet(true);
        }
    }

    public static void resetInitializeSDK() {
        isInitializeCalled.set(false);
    }

    public static void setConsentMBridge(Context context) {
        try {
            // Marks the current user's GDPR consent as granted.
            ((MBridgeSDK) MBridgeSDKFactory.getMBridgeSDK())
                    .setConsentStatus(context, 1);
        } catch (Throwable ignored) {
        }
    }

    public static void setDoNotTrackStatusMBridge(Context context) {
        try {
            // Turns the DoNotTrack flag off for the current user.
            ((MBridgeSDK) MBridgeSDKFactory.getMBridgeSDK())
                    .setDoNotTrackStatus(false);
        } catch (Throwable ignored) {
        }
    }
}
