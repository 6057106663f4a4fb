/*
 * Starts the Pangle SDK once, guarded by a static flag, building its config from the shared app id
 * and reporting the outcome only through logs. The flag is claimed before any other check. So a
 * second call is skipped even when the first found the SDK already started or the id invalid,
 * until resetInitializeSDK reopens the guard.
 */
package com.android.ads.bridge.pangle;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdConfig;
import unnamed.AdSdkHelper;
import unnamed.AdLog;

public class PangleSdk {
    public static final int DEFAULT_VALUE = 0;
    private static final AtomicBoolean isPangleInitializeCalled = new AtomicBoolean(false);

    public static void initPangleSdk(Context context) {
        // A null context leaves the flag untouched. getAndSet makes the claim atomic, so when two
        // calls race only the one that reads false goes on.
        if (context != null && !isPangleInitializeCalled.getAndSet(true)) {
            try {
                if (!PAGSdk.isInitSuccess() && AdSdkHelper.isValidUnitId(AdConfig.appId)) {
                    PAGConfig config = new PAGConfig.Builder().appId(AdConfig.appId)
                            .appIcon(DEFAULT_VALUE) /* default app icon*/
                            .setChildDirected(DEFAULT_VALUE) /* child user acceptance*/
                            .setGDPRConsent(1) /* user consent*/
                            .setDoNotSell(DEFAULT_VALUE) /* limited data use*/
                            .supportMultiProcess(false) /* multi-process support*/
                            .debugLog(false) /* logging*/
                                .build();
                    //TT SDK init
                    PAGSdk.init(context, config, new PAGSdk.PAGInitCallback() {
                        @Override
                        public void success() {
                            if (AdLog.isLogEnabled()) AdLog.logInfo("PangleSDKVersion: " + PAGSdk.getSDKVersion());
                        }

                        @Override
                        public void fail(int code, String msg) {
                            if (AdConfig.isDebug) AdLog.logError("Init Pangle failed: code: "+code+", message: " + msg);
                        }
                    });
                }
            } catch (Throwable throwable) {
                // Any throwable from building the config or starting the SDK is logged and
                // swallowed, and the flag stays set.
                if (AdLog.isLogEnabled()) AdLog.logError("Init Pangle failed: " + throwable.getMessage());
            }
        }
    }

    public static void resetInitializeSDK() {
        // Only clears the once-guard and does not undo a started SDK, so the next initPangleSdk
        // call still skips the config when isInitSuccess returns true.
        isPangleInitializeCalled.set(false);
    }
}
