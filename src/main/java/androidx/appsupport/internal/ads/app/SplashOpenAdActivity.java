/*
 * Splash screen that can show two ads in turn: an open ad held by a process-wide AdManager and an
 * interstitial loaded by AdLoader. initAds preloads the open ad unless one is already ready and
 * always starts an interstitial load; the two listeners keep "showing" and "done" flags that
 * isAdLoadDone and adRunnable read. adRunnable prefers a ready open ad, otherwise decides whether
 * to show the interstitial, and ends in proceedToMain through callbacks or fallbacks. Its
 * callbacks chain so the first-launch marker and proceedToMain run the same way for either ad.
 * initAds is expected to run before adRunnable so the flags and adDisplay are set.
 */
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.EventBusHelper;
import unnamed.FirstRunChecker;
import unnamed.NetworkChecker;
import unnamed.PermissionState;
import unnamed.ResultCallback;

/**
 * Abstract splash screen that shows an open ad or an interstitial ad before proceeding to the app.
 */
public abstract class SplashOpenAdActivity extends SplashAdActivity {

    public SplashOpenAdActivity() {
        super();
        // lazily create the shared open ad manager
        if (AdManager.instance == null) {
            // The second null check inside the lock means two constructors racing still create
            // only one manager.
            synchronized (AdManager.class) {
                if (AdManager.instance == null) {
                    AdManager.instance = new AdManager();
                }
            }
        }
        adManager = AdManager.instance;
    }

    public final AdManager adManager;
    /**
     * Called when the shown ad closes, when no ad can be shown, or when showing throws.
     */
    public abstract void proceedToMain();
    /**
     * True from an ad's onOpen until its onClose; adRunnable will not start an ad of that kind
     * while it is true.
     */
    public boolean adShowing, secondAdShowing;
    /**
     * A load and a failure both mark the open ad done, so the splash never waits on a failed ad.
     */
    public final AdListener firstAdListener = new AdListener() {
        @Override
        public void onOpen() {
            adShowing = true;
        }

        @Override
        public void onClose() {
            adShowing = false;
        }

        @Override
        public void onAdLoaded() {
            firstAdDone = true;
        }

        @Override
        public void onAdFailed(String message) {
            firstAdDone = true;
        }
    };

    public final AdListener secondAdListener = new AdListener() {
        @Override
        public void onOpen() {
            secondAdShowing = true;
        }

        @Override
        public void onClose() {
            secondAdShowing = false;
        }

        @Override
        public void onAdLoaded() {
            secondAdDone = true;
        }

        @Override
        public void onAdFailed(String message) {
            secondAdDone = true;
        }
    };

    /** Set when the open ad / the interstitial has loaded or failed. */
    public boolean firstAdDone, secondAdDone;

    /** Both splash ads have loaded or failed, so the splash need wait no longer. */
    public final boolean isAdLoadDone() {
        // Example: open ad failed (firstAdDone true) while the interstitial is still loading gives
        // true && false, so still waiting. A manager ready from an earlier preload counts even if
        // this activity's listener never fired.
        return (firstAdDone || adManager.isReady()) && secondAdDone;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initAds() {
        AdHelper.loadConfigFromContext(this);
        if (AdConfig.isConsentEnabled()) {
            boolean nonPersonalized = false;
            try {
                ConsentInformation consentInfo = ConsentInformation.getInstance(this);
                nonPersonalized = consentInfo.getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
            } catch (Throwable ignored) {}
            AdConfig.nonPersonalizedAds = nonPersonalized;
        }
        // An already ready open ad is kept, and its flags are not reset.
        if (!adManager.isReady()) {
            adShowing = false;
            adManager.preload(this, firstAdListener);
        }
        secondAdShowing = false;
        AdLoader loader = new AdLoader(this);
        adDisplay = loader;
        loader.load(this, secondAdListener);
    }

    /**
     * Mode 1 shows only the open ad, 2 only the interstitial, 3 the open ad with the interstitial
     * as fallback; any other mode shows nothing.
     */
    public final void showAd(ResultCallback listener, int mode) {
        if (mode == 3) {
            if (adManager.isReady()) {
                adManager.show(this, listener);
            } else {
                showInterstitialAd(listener);
            }
        } else if (mode == 1) {
            if (adManager.isReady()) {
                adManager.show(this, listener);
            } else if (listener != null) {
                listener.onAdRequested();
                listener.onAdClosed(AdType.ADM);
            }
        } else if (mode == 2) {
            showInterstitialAd(listener);
        } else if (listener != null) {
            listener.onAdRequested();
            listener.onAdClosed(AdType.ADM);
        }
    }

    public final Runnable adRunnable = new Runnable() {

        // Forwards both events to secondCallback, so the open ad and the interstitial share one
        // shown and closed handling.
        final ResultCallback firstCallback = new ResultCallback() {
            @Override
            public void onAdShown(final AdType adType) {
                secondCallback.onAdShown(adType);
            }

            @Override
            public void onAdClosed(final AdType adType) {
                secondCallback.onAdClosed(adType);
            }
        };

        final ResultCallback secondCallback = new ResultCallback() {
            @Override
            public void onAdShown(final AdType adType) {
                // Marks FIRST_AD_SHOWED only on the first launch; adRunnable reads that marker to
                // decide on skipping the interstitial.
                SplashOpenAdActivity context = SplashOpenAdActivity.this;
                // detect the first showed ad in first launch
                if (FirstRunChecker.isFirstLaunch(context)) {
                    AdConfig.putString(context, "FIRST_AD_SHOWED", "true");
                }
            }

            @Override
            public void onAdClosed(final AdType adType) {
                proceedToMain();
            }
        };

        @Override
        public void run() {
            // When blocked it returns without proceeding, leaving the splash as it is.
            if (PermissionState.isBlocked(SplashOpenAdActivity.this)) {
                return;
            }
            try {
                if (!adShowing && adManager.isReady()) {
                    showAd(firstCallback, 1);
                } else {
                    // The interstitial counts as ready only when it is not already showing and its
                    // loader holds a loaded ad.
                    final boolean secondReady = !secondAdShowing && adDisplay != null && adDisplay.getAdData().ad != null;
                    if (secondReady) {
                        SplashOpenAdActivity context = SplashOpenAdActivity.this;
                        boolean skipSecondAd = AdConfig.getBoolean(context, "FIRST_AD_SHOWED", false) || EventBusHelper.isRegistered(SplashOpenAdActivity.this);
                        // Skipping needs both parts. Example: FIRST_AD_SHOWED true, offline,
                        // isAdAvailable(100, 4) true gives true && (false || false) = false, so
                        // the interstitial is shown.
                        skipSecondAd = skipSecondAd && (NetworkChecker.isOnline(SplashOpenAdActivity.this) || !isAdAvailable(100, 4));
                        // the second ad is skipped once the first ad has been shown
                        final boolean showSecond = !skipSecondAd;
                        if (showSecond) {
                            showAd(secondCallback, 2);
                        } else {
                            proceedToMain();
                        }

                    } else {
                        proceedToMain();
                    }
                }
            } catch (Throwable ignored) {
                // Any failure while choosing or showing an ad still moves on to the main screen.
                proceedToMain();
            }
        }
    };
}
