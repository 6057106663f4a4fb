/*
 * Holds full-screen ad state: a single app-open ad that preload fetches and show uses once, and
 * the interstitial an AdDisplay loads into it. show, and showAd when it does not show, finish the
 * caller's ResultCallback with onDismissed even when there is no ad, so the caller can continue.
 * During an interstitial, onAdShown and onAdClosed flip showing and stamp lastShowTime, which is
 * static and shared. onAdClosed and reportFailed each clear the pending callback before calling
 * it, so one request gets its end once.
 */
package unnamed;

import android.app.Activity;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.appsupport.madnetwork.ads.NativeAdController;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Full-screen ads. The shared instance holds the app-open ad (preload/isReady/show); each AdDisplay holds one for its
 * interstitial (AdMob or the in-house one), whose show AdActivity.showInterstitialAd drives through callback,
 * eventListener and onShowFailed. Every request ends with the caller's ResultCallback.onDismissed.
 */
public final class AdManager {
    /**
     * These are the values getShowState returns, boxed as Integer.
     */
    public static final int STATE_OK = 0, STATE_SHOWING = 1, STATE_INVALID = 2;
    public static AdManager instance;

    public AppOpenAd appOpenAd;
    /**
     * True while an app-open load is in flight, so preload does not start a second one.
     */
    public boolean openAdLoading;
    public AdListener openAdListener;

    public InterstitialAd interstitialAd;
    public NativeAdController madInterstitial;
    /** The loaded interstitial, null when none. */
    public Object ad;
    /**
     * The pending interstitial request; it is cleared before its final onDismissed, so it is told
     * only once.
     */
    public ResultCallback callback;
    /** When the app last showed an interstitial, on any screen (the interval gates measure from it). */
    public static long lastShowTime;
    /**
     * True from onAdShown until onAdClosed.
     */
    public boolean showing;
    public final EventListener eventListener = new EventListener();

    public boolean isReady() {
        return appOpenAd != null;
    }

    public void preload(Activity activity, final AdListener listener) {
        // The listener is replaced even when no load starts, so a later show reports to the newest
        // listener.
        openAdListener = listener;
        if (appOpenAd != null || openAdLoading) return;
        openAdLoading = true;
        AppOpenAd.load(activity.getApplicationContext(), AdConfig.appOpenId, AdConfig.newAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd loaded) {
                        openAdLoading = false;
                        appOpenAd = loaded;
                        if (listener != null) listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        openAdLoading = false;
                        if (listener != null) listener.onAdFailed(error.getMessage());
                    }
                });
    }

    public void show(Activity activity, final ResultCallback cb) {
        final AppOpenAd openAd = appOpenAd;
        if (openAd == null) {
            if (cb != null) {
                // With nothing to show, the caller still gets onShown and then onDismissed(NONE),
                // and continues.
                cb.onShown();
                cb.onDismissed(AdType.NONE);
            }
            return;
        }
        // The ad is cleared before showing so it is used once; isReady stays false until preload
        // loads another.
        appOpenAd = null;
        openAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (openAdListener != null) openAdListener.onAdShown();
                if (cb != null) cb.onAdShown(AdType.ADM);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (openAdListener != null) openAdListener.onAdClosed();
                if (cb != null) cb.onDismissed(AdType.ADM);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                // A show failure reports onFailed and then onDismissed, so the caller continues.
                if (cb != null) {
                    cb.onFailed(AdType.ADM);
                    cb.onDismissed(AdType.ADM);
                }
            }
        });
        openAd.show(activity);
    }

    public Object getShowState(Activity activity) {
        // An invalid activity takes precedence over a running ad.
        if (PermissionState.isActivityInvalid(activity)) return STATE_INVALID;
        return showing ? STATE_SHOWING : STATE_OK;
    }

    /** Shows the interstitial when show is true, else completes the callback at once. */
    public void showAd(Activity activity, ResultCallback cb, boolean show) {
        // Every other case, including an activity that is not an AdActivity, completes the
        // callback at once.
        if (show && activity instanceof AdActivity) {
            ((AdActivity) activity).showInterstitialAd(cb);
        } else if (cb != null) {
            cb.onShown();
            cb.onDismissed(AdType.NONE);
        }
    }

    /** The failed interstitial is dropped. */
    public void onShowFailed() {
        ad = null;
        interstitialAd = null;
        madInterstitial = null;
    }

    public void onAdShown(AdType type) {
        showing = true;
        lastShowTime = System.currentTimeMillis();
        if (callback != null) callback.onAdShown(type);
    }

    public void onAdClosed(AdType type) {
        showing = false;
        // Drops the closed ad, so a new one has to be loaded.
        onShowFailed();
        ResultCallback cb = callback;
        // The field is cleared before the call, so a request set from inside onDismissed is not
        // wiped afterwards.
        callback = null;
        if (cb != null) cb.onDismissed(type);
    }

    public final class EventListener {
        public void reportError(AdType type, String message) {
            if (AdConfig.adLog) DisplayUtil.log("Interstitial " + type + ": " + message);
        }

        /** Ends the pending request, so the caller continues. */
        public void reportFailed(AdType type) {
            ResultCallback cb = callback;
            callback = null;
            if (cb != null) {
                cb.onFailed(type);
                cb.onDismissed(type);
            }
        }
    }
}
