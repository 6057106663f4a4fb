/*
 * Adapts a Pangle app-open ad to the BaseAppOpenAd contract. loadAd validates the context and unit
 * id, stores the caller's listener and asks the SDK to load. The SDK's load callbacks keep the
 * returned ad and forward success or failure. show hands the kept ad to the SDK, and the
 * interaction listener attached at load relays display, click and close events. The held ad
 * reference is the only loaded state and is cleared on load error, dismissal or adDestroy, while
 * throwables from the SDK or from caller listeners are caught rather than propagated.
 */
package com.android.ads.bridge.pangle.format;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.ads.bridge.pangle.PangleError;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;

import unnamed.AdConfig;
import unnamed.AdSdkHelper;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.BaseAppOpenAd;
import unnamed.AdLoadListener;

public class PangleAppOpenAd extends BaseAppOpenAd {
    @Nullable
    private PAGAppOpenAd appOpenAd;
    @Nullable
    private AdLoadListener loadAdListener;
    @Nullable
    private AdCallback showAdListener;

    /**
     * Any throwable from the SDK query is treated as not initialized.
     */
    public static boolean isInitSuccess() {
        try {
            return PAGSdk.isInitSuccess();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * After this, callbacks that arrive later find null listeners and report nothing to any
     * caller.
     */
    public void adDestroy() {
        appOpenAd = null;
        loadAdListener = null;
        showAdListener = null;
    }

    @Override
    public boolean isLoaded() {
        // True from a successful load until the SDK reports dismissal, a later load fails, or
        // adDestroy runs; showing alone does not clear it.
        return this.appOpenAd != null;
    }

    @Override
    public void loadAd(Context context, @Nullable AdLoadListener loadAdListener) {
        if (AdConfig.isContextInvalid(context)) {
            dispatchFailedToLoad(loadAdListener, "PANGLE (AppOpenAd): Invalid ad request");
            return;
        }

        if (!AdSdkHelper.isValidUnitId(AdConfig.appOpenUnitId)) {
            dispatchFailedToLoad(loadAdListener, "PANGLE (AppOpenAd): UnitID has not been configured or Invalid");
            return;
        }

        try {
            // Stored before the SDK call so both the asynchronous callbacks and the catch below,
            // which reuses onError, reach this caller.
            this.loadAdListener = loadAdListener;
            PAGAppOpenRequest request = new PAGAppOpenRequest();
            request.setTimeout(5000);
            PAGAppOpenAd.loadAd(AdConfig.appOpenUnitId, request, pangleAdLoadListener);
        } catch (Throwable e) {
            // Routing through onError also clears any ad held from an earlier load, so a failed
            // reload leaves isLoaded false.
            pangleAdLoadListener.onError(PangleError.INTERNAL_ERROR.getCode(), e.getMessage());
        }
    }

    @Override
    public void show(Activity activity, @Nullable AdCallback showAdListener) {
        if (isLoaded()) {
            try {
                // Set before show because the interaction listener attached at load reads this
                // field when each event arrives.
                this.showAdListener = showAdListener;
                appOpenAd.show(activity);
            } catch (Throwable throwable) {
                // A throwing show is reported as a display error followed by a close, the same
                // pair sent when nothing was loaded, so callers handle both paths alike.
                if (showAdListener != null) {
                    try {
                        showAdListener.onIAdDisplayError(AdNetwork.PANGLE, throwable.toString());
                        showAdListener.onIAdClosed(AdNetwork.PANGLE);
                    } catch (Throwable ignored) {}
                }
            }
        } else  {
            try {
                if (showAdListener != null) {
                    showAdListener.onIAdDisplayError(AdNetwork.PANGLE, "Ad was not loaded");
                    showAdListener.onIAdClosed(AdNetwork.PANGLE);
                }
            } catch (Throwable ignored) {}
        }
    }

    private final PAGAppOpenAdLoadListener pangleAdLoadListener = new PAGAppOpenAdLoadListener() {
        @Override
        public void onError(int code, String message) {
            appOpenAd = null;
            dispatchFailedToLoad(loadAdListener, "PANGLE (AppOpenAd): code: " + code + ", msg: " + message);
        }

        @Override
        public void onAdLoaded(PAGAppOpenAd ad) {
            // A null ad is treated as a load error, which clears state and reports the NULL_OBJECT
            // code and message through the failure listener.
            if (ad != null) {
                appOpenAd = ad;
                // Attached once per loaded ad; it forwards to whatever showAdListener holds at
                // event time, not at load time.
                appOpenAd.setAdInteractionListener(pagAppOpenAdInteractionListener);

                if (loadAdListener != null) {
                    try {
                        loadAdListener.onLoaded(AdNetwork.PANGLE);
                    } catch (Throwable ignored) {}
                }
            } else {
                onError(PangleError.NULL_OBJECT.getCode(), PangleError.NULL_OBJECT.getMessage());
            }
        }
    };

    private void dispatchFailedToLoad(@Nullable AdLoadListener loadAdListener, String message) {
        if (loadAdListener != null) {
            try {
                loadAdListener.onFailedToLoad(AdNetwork.PANGLE, message);
            } catch (Throwable ignored) {}
        }
    }

    private final PAGAppOpenAdInteractionListener pagAppOpenAdInteractionListener = new PAGAppOpenAdInteractionListener() {
        @Override
        public void onAdShowed() {
            if (showAdListener != null) {
                try {
                    showAdListener.onIAdDisplayed(AdNetwork.PANGLE);
                } catch (Throwable ignored) {}
            }
        }

        @Override
        public void onAdClicked() {
            if (showAdListener != null) {
                try {
                    showAdListener.onIAdClicked(AdNetwork.PANGLE);
                } catch (Throwable ignored) {}
            }
        }

        @Override
        public void onAdDismissed() {
            // Clearing the ad on dismissal makes isLoaded false, so a new loadAd must succeed
            // before the next show can display anything.
            appOpenAd = null;
            if (showAdListener != null) {
                try {
                    showAdListener.onIAdClosed(AdNetwork.PANGLE);
                } catch (Throwable ignored) {}
            }
        }
    };
}
