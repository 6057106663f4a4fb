/*
 * Abstract splash screen that shows either an app open ad or an interstitial, depending on a show
 * mode. The constructor creates the shared OpenAdManager once and reuses it, and creates this
 * activity's own BaseAppOpenAd loader and splash listeners. showSplashAd first applies a
 * first-launch rule for configured countries, then tries the ad sources in an order set by the
 * mode. Each failure path in showSplashAd that reaches a non-null callback calls onIAdDisplayError
 * and then onIAdClosed, so the caller can move on. Subclasses finish the flow in onSplashComplete.
 */
package androidx.appcompat.app;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdNetwork;
import unnamed.AdSdkHelper;
import unnamed.BaseAppOpenAd;
import unnamed.InterstitialListener;
import unnamed.OpenAdManager;
import unnamed.PreferenceHelper;
import unnamed.SplashAdListener;
import unnamed.SplashEventListener;

public abstract class SplashOpenAdActivity extends SplashAdActivity {

    public static final int DEFAULT_SHOW_MODE = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowMode {

    }

    public final OpenAdManager openAdManager;
    public final BaseAppOpenAd openAdLoader;
    public ValueAnimator progressAnimator;
    public boolean adShown;
    public boolean interstitialBlocked;

    public long startTime;

    public final SplashAdListener loadCallback;
    public final SplashAdListener showCallback;
    public final SplashEventListener eventListener;

    public SplashOpenAdActivity() {
        // Double-checked locking, so only one shared manager is created even if several activities
        // are built at once.
        if (OpenAdManager.instance == null) {
            synchronized (OpenAdManager.class) {
                if (OpenAdManager.instance == null) {
                    OpenAdManager.instance = new OpenAdManager();
                }
            }
        }
        openAdManager = OpenAdManager.instance;
        openAdLoader = BaseAppOpenAd.newInstance();
        new SplashAdListener(this, 0);
        loadCallback = new SplashAdListener(this, 1);
        showCallback = new SplashAdListener(this, 2);
        eventListener = new SplashEventListener(this);
    }

    /**
     * Returns false once an ad has been shown. Otherwise it is true if either open ad source has
     * an ad ready.
     */
    public final boolean isOpenAdReady() {
        if (adShown) {
            return false;
        }
        return openAdManager.isAdAvailable() || (openAdLoader != null && openAdLoader.isLoaded());
    }

    @Override
    public final void callbackIAdFailed(@Nullable final AdCallback listener, final String message) {
        if (listener != null) {
            try {
                final AdNetwork network = AdNetwork.ADM;
                listener.onIAdDisplayError(network, message);
                listener.onIAdClosed(network);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public final boolean isInterstitialAdLoaded() {
        if (interstitialBlocked) {
            return false;
        }
        return super.isInterstitialAdLoaded();
    }

    /**
     * An adType of 1 logs the open ad event and any other value logs the interstitial event. The
     * generic splash_ad_showed event is logged first in both cases.
     */
    public final void trackSplashAdShown(int adType) {
        if (enableFirebaseTracking()) {
            try {
                final String event;
                if (adType == 1) {
                    event = "splash_open_ad_showed";
                } else {
                    event = "splash_interstitials_showed";
                }

                final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("splash_ad_showed",
                        new Bundle());
                firebaseAnalytics.logEvent(event,
                        new Bundle());
            } catch (Throwable ignore) {
            }
        }
    }

    public abstract void onSplashComplete();

    /**
     * Source order by mode: 3 tries the open ad manager, then the interstitial, then the loader. 4
     * tries the interstitial first. 1 uses open ads only. 2 shows the interstitial without
     * checking whether it is loaded. Any other mode fails. Modes 3 and 4 report the DEFAULT
     * network, all others report ADM.
     */
    public final void showSplashAd(@Nullable InterstitialListener showCallback, @ShowMode int mode) {
        boolean blocked = false;
        try {
            final String countryCode = Locale.getDefault().getCountry();
            // contains checks the configured country list as a plain string against the locale's
            // country code.
            if (!TextUtils.isEmpty(AdConfig.tierOneCountries) && !TextUtils.isEmpty(countryCode)) {
                blocked = AdConfig.tierOneCountries.contains(countryCode);
            }
        } catch (Throwable ignore) {
        }
        if (blocked) {
            // In a listed country the ad is suppressed on the first launch only. For example, a
            // device set to a listed country gets the failure callback on its first open, and
            // later opens show ads as usual.
            if (PreferenceHelper.getBoolean(this, "FIRST_OPEN_APP", true)) {
                PreferenceHelper.putString(this, "FIRST_OPEN_APP", "false");
            } else {
                blocked = false;
            }
            if (blocked) {
                callbackIAdFailed(showCallback, "Users at tier 1: ad was loaded but no " +
                        "display on the first time you open launcher app");
                return;
            }
        }

        AdNetwork network = AdNetwork.DEFAULT;
        if (mode == 3) {
            if (openAdManager.isAdAvailable()) {
                openAdManager.showAd(this, showCallback);
            } else if (isInterstitialAdLoaded()) {
                showSplashInterstitialAd(showCallback);
            } else if (openAdLoader != null && openAdLoader.isLoaded()) {
                openAdLoader.show(this, showCallback);
            } else {
                if (showCallback != null) {
                    showCallback.onIAdDisplayError(network, "ad was not loaded");
                    showCallback.onIAdClosed(network);
                }
            }
        } else if (mode == 4) {
            if (isInterstitialAdLoaded()) {
                showSplashInterstitialAd(showCallback);
            } else if (openAdManager.isAdAvailable()) {
                openAdManager.showAd(this, showCallback);
            } else if (openAdLoader != null && openAdLoader.isLoaded()) {
                openAdLoader.show(this, showCallback);
            } else {
                if (showCallback != null) {
                    showCallback.onIAdDisplayError(network, "ad was not loaded");
                    showCallback.onIAdClosed(network);
                }
            }
        } else {
            network = AdNetwork.ADM;
            if (mode == 1) {
                if (openAdManager.isAdAvailable()) {
                    openAdManager.showAd(this, showCallback);
                } else if (openAdLoader != null && openAdLoader.isLoaded()) {
                    openAdLoader.show(this, showCallback);
                } else {
                    if (showCallback != null) {
                        showCallback.onIAdDisplayError(network, "ad was not loaded");
                        showCallback.onIAdClosed(network);
                    }
                }
            } else if (mode == 2) {
                showSplashInterstitialAd(showCallback);
            } else {
                if (showCallback != null) {
                    showCallback.onIAdDisplayError(network, "showMode not correct");
                    showCallback.onIAdClosed(network);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onRequestEUConsentFinished() {
        postSync(new f(this, 3));
    }

    @Override
    public void initAdInstance() {
        AdSdkHelper.init(this);
        requestGatherConsent();
    }

}
