/*
 * Bridges a Pangle interstitial ad to the BaseInterstitialAd contract. loadAd checks the
 * configured unit id, keeps the caller's listener and starts an SDK load. Its callbacks store the
 * ad and attach the interaction listener. show passes that ad to the SDK, which reports display,
 * click and dismissal back through that listener to the caller's callback. A non-null held ad is
 * the loaded state, reset on load error, dismissal or adDestroy, and exceptions from the SDK and
 * from caller listeners are caught and either turned into callbacks or ignored.
 */
package com.android.ads.bridge.pangle.format;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.ads.bridge.pangle.PangleError;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import unnamed.AdConfig;
import unnamed.AdSdkHelper;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.BaseInterstitialAd;
import unnamed.AdLoadListener;

public class PangleInterstitialAd extends BaseInterstitialAd  {
    @Nullable
    private PAGInterstitialAd mPagInterstitialAd;
    @Nullable
    private AdLoadListener loadAdListener;
    @Nullable
    private AdCallback showAdListener;

    /**
     * Static so callers can query SDK readiness without an instance; any throwable counts as
     * false.
     */
    public static boolean isInitSuccess() {
        try {
            return PAGSdk.isInitSuccess();
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void adDestroy() {
        // Late SDK callbacks then reach no caller listener, since each one checks for null first.
        mPagInterstitialAd = null;
        loadAdListener = null;
        showAdListener = null;
    }

    @Override
    public boolean isLoaded() {
        // Stays true after show until onAdDismissed fires, so a second show before dismissal hands
        // the same ad to the SDK again.
        return this.mPagInterstitialAd != null;
    }

    @Override
    public void loadAd(@Nullable AdLoadListener loadAdListener) {
        // Unlike the app-open load, no context is checked and the request sets no timeout; an
        // invalid id fails synchronously through the else branch.
        if (AdSdkHelper.isValidUnitId(AdConfig.interstitialUnitId)) {
            try {
                // Saved first so the asynchronous callbacks and the catch below, which calls
                // onError directly, both reach this listener.
                this.loadAdListener = loadAdListener;
                PAGInterstitialAd.loadAd(AdConfig.interstitialUnitId, new PAGInterstitialRequest(), pangleAdLoadListener);
            } catch (Throwable e) {
                // Reusing onError clears any ad from an earlier load, so a throw during reload
                // leaves isLoaded false.
                pangleAdLoadListener.onError(PangleError.INTERNAL_ERROR.getCode(), e.getMessage());
            }
        } else if (loadAdListener != null) {
            try{
                loadAdListener.onFailedToLoad(AdNetwork.PANGLE, "PANGLE (Interstitial): UnitID has not been configured or Invalid");
            } catch (Throwable ignored){}
        }
    }

    @Override
    public void show(Activity activity, @Nullable AdCallback showAdListener) {
        if (isLoaded()) {
            try {
                // Set before show because the interaction listener reads this field when the SDK
                // reports events.
                this.showAdListener = showAdListener;
                mPagInterstitialAd.show(activity);
            } catch (Throwable throwable) {
                // A failure to show is reported as a display error then a close, matching the
                // not-loaded branch, so the caller always gets a close to finish its flow.
                if (showAdListener != null) {
                    try {
                        showAdListener.onIAdDisplayError(AdNetwork.PANGLE, throwable.toString());
                        showAdListener.onIAdClosed(AdNetwork.PANGLE);
                    } catch (Throwable ignored) {}
                }
            }
        } else {
            try {
                if (showAdListener != null) {
                    showAdListener.onIAdDisplayError(AdNetwork.PANGLE, "Ad load failed");
                    showAdListener.onIAdClosed(AdNetwork.PANGLE);
                }
            } catch (Throwable ignored){}
        }
    }

    private final PAGInterstitialAdLoadListener pangleAdLoadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onError(int code, String message) {
            // Clearing first means a failed load never leaves a stale ad from a previous
            // successful load behind.
            mPagInterstitialAd = null;
            if (loadAdListener != null) {
                try {
                    loadAdListener.onFailedToLoad(AdNetwork.PANGLE, "code: " + code + ", msg: " + message);
                } catch (Throwable ignored) {}
            }
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            // A null ad is rerouted through onError with the NULL_OBJECT code and message, so it
            // clears state like any other failure.
            if (ad != null) {
                mPagInterstitialAd = ad;
                mPagInterstitialAd.setAdInteractionListener(pangleInterstitialAdInteractionListener);
                if (loadAdListener != null) {
                    try {
                        loadAdListener.onLoaded(AdNetwork.PANGLE);
                    } catch (Throwable ignored) {}
                }
            } else {
                PangleError error = PangleError.NULL_OBJECT;
                onError(error.getCode(), error.getMessage());
            }
        }
    };

    private final PAGInterstitialAdInteractionListener pangleInterstitialAdInteractionListener = new PAGInterstitialAdInteractionListener() {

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
            // Dropping the ad here makes isLoaded false, so the next show reports a display error
            // until loadAd succeeds again.
            mPagInterstitialAd = null;
            if (showAdListener != null) {
                try {
                    showAdListener.onIAdClosed(AdNetwork.PANGLE);
                } catch (Throwable ignored) {}
            }
        }
    };
}
