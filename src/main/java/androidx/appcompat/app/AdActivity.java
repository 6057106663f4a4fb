/*
 * Base Activity that connects an app screen to a multi-network ad stack: interstitial, rewarded,
 * banner and native placements, plus Firebase Analytics logging, remote-config A/B flags and local
 * preference config. onCreate runs a fixed sequence (content view, SDK init, remote-config fetch,
 * defaults, ad instance). Most ad calls first run prepareAdInstance, so the shared adDisplay field
 * exists before they cast it to AdDisplayWrapper. Containers passed to the ViewGroup display
 * methods are recorded in viewMap, which onResume, onPause and onDestroy walk to resume, pause and
 * destroy the ad views inside them. Rewarded ads go through a process-wide RewardedVideoManager
 * singleton cached in rewardedVideoManager, and many failure paths end in callbackIAdFailed.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.appcompat.mad.widget.MediaView;
import androidx.appcompat.mad.widget.NativeAdView;

import com.android.ads.bridge.mbridge.MBridgeSdk;
import com.android.ads.bridge.pangle.PangleSdk;
import com.android.ads.bridge.unity.UnitySdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.RemoteConfigCompleteListener;
import unnamed.InHouseAdType;
import unnamed.RemoteConfigManager;
import unnamed.AdGadState;
import unnamed.UnityAdapterBridge;
import unnamed.PreferenceHelper;
import unnamed.NativeVideoController;
import unnamed.NetAdRequest;
import unnamed.RewardedFailedTask;
import unnamed.BridgeInterstitialAd;
import unnamed.AdConfig;
import unnamed.DisplayAdListener;
import unnamed.RewardedLoadedTask;
import unnamed.ExitAdCallback;
import unnamed.AdLog;
import unnamed.InHouseAdLoader;
import unnamed.LoadingCallback;
import unnamed.RewardedLoadTask;
import unnamed.SplashLoadingDialog;
import unnamed.AdLoadingDialog;
import unnamed.AdCallback;
import unnamed.DefaultsHolder;
import unnamed.AdDisplay;
import unnamed.AdRequest;
import unnamed.RewardedLoadTimer;
import unnamed.AdNetwork;
import unnamed.RewardedVideoManager;
import unnamed.AdCache;
import unnamed.AdViewDestroyer;
import unnamed.InterstitialShowListener;
import unnamed.AdLayoutRes;
import unnamed.InterstitialManager;
import unnamed.SdkInitState;
import unnamed.BaseInterstitialAd;
import unnamed.InHouseInterstitialAd;
import unnamed.LayoutConfigUtils;
import unnamed.RewardedLoadingCallback;
import unnamed.RewardedManager;
import unnamed.AdViewLoader;
import unnamed.AdLoadListener;
import unnamed.UiRunnable;
import unnamed.IntentUtils;
import unnamed.AdRequestBuilder;
import unnamed.NetAdViewLoader;
import unnamed.FinishActivityCallback;
import unnamed.ConfigReader;
import unnamed.HashUtil;
import unnamed.RewardedLoadWrapper;
import unnamed.NetworkUtils;
import unnamed.InterstitialCallbackWrapper;
import unnamed.NegativeColorShowListener;
import unnamed.PaidEventListener;
import unnamed.InterstitialLoadWrapper;
import unnamed.RawConfigReader;
import unnamed.ConfigJsonLoader;
import unnamed.PromoWebViewClient;
import unnamed.RewardedAdCallback;
import unnamed.AdLayoutConfig;
import unnamed.AdDisplayWrapper;
import unnamed.NativeAdStyle;
import unnamed.FacebookAdapterBridge;

public class AdActivity extends h {

    /**
     * Message for the NullPointerException thrown by every display method that takes an AdRequest
     * or NetAdRequest directly, before any other check runs.
     */
    private static final String AD_REQUEST_NULL = "adRequest must not be null";

    public static final int c = 0;

    /**
     * Default layout set for medium native ads, used by every medium or adaptive overload that is
     * not given its own style. The constructor fills its three layout fields, and
     * getDefaultStyleNativeMedium returns this same instance, so edits made through that getter
     * change later default calls on this activity.
     */
    private final NativeAdStyle mStyleNativeMedium = new NativeAdStyle();

    /**
     * Creates the lock used by getHandler before any method can run, and points the default medium
     * style at the medium native layouts for the admob, pangle and in-house (mad) renderers.
     */
    public AdActivity() {
        mLock = new Object();
        mStyleNativeMedium.admobLayout = AdLayoutRes.ap_ad_unified_native_banner_medium;
        mStyleNativeMedium.pangleLayout = AdLayoutRes.ap_ad_pangle_native_banner_medium;
        mStyleNativeMedium.madLayout = AdLayoutRes.ap_ad_mad_native_banner_medium;
    }

    /**
     * Callback on Activity first Create.
     * {@link #initContentView()} - Set content view for Activity.
     * {@link #initMobileAds(boolean)} - Init the Adm Ads.
     * {@link #initRemoteConfig()} - Init Remote Config.
     * {@link #initAdDefault()} - Set default Ad.
     * {@link #initAdInstance()} - Prepare and preload the Ad.
     *
     * @param savedInstanceState the data most recently supplied
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, then the hooks in a fixed order that keeps SDK initialisation
        // and the remote-config fetch ahead of the interstitial preload started by initAdInstance.
        super.onCreate(savedInstanceState);
        //init view
        initContentView();
        //init ads
        initMobileAds(false);
        //init remote config
        initRemoteConfig();
        //set default ad
        initAdDefault();
        //prepare and preload ad
        initAdInstance();
    }

    /**
     * Empty hook for subclasses to set their layout; onCreate calls it before any ad work starts.
     */
    public void initContentView() {

    }

    /**
     * Empty hook that onCreate runs after the remote-config fetch has been requested and before
     * initAdInstance, so defaults set here are in place before the preload.
     */
    public void initAdDefault() {

    }

    /**
     * Returning false stops initAdInstance from preloading; loadInterstitial also passes this
     * value as the second argument of AdDisplay.loadInterstitial.
     */
    public boolean isPreloadInterstitial() {
        return true;
    }

    /**
     * Creates adDisplay if needed and, unless the subclass turned preloading off, starts an
     * interstitial load with no listener; otherwise only a log line is written.
     */
    public void initAdInstance() {
        prepareAdInstance();
        if (isPreloadInterstitial()) adDisplay.loadInterstitial(this, true, null);
        else AdLog.log("AdActivity: isPreloadInterstitial=false");
    }

    /**
     * isTestMode is not read; onCreate passes false and all work is delegated to
     * AdApplication.initAds with this activity as context.
     */
    @Override
    public void initMobileAds(boolean isTestMode) {
        //init ads
        AdApplication.initAds(this);
    }

    @Override
    public JSONObject getRemoteConfig(Context context) {
        // Loads the config JSON through ConfigJsonLoader using the entry at index 5 of its keys
        // array.
        return ConfigJsonLoader.load(context, ConfigJsonLoader.keys[5]);
    }

    /**
     * Starts the remote-config fetch at most once per RemoteConfigManager instance. fetchStarted
     * is set before the completion listener is attached, so if attaching throws, fetchFailed is
     * set and fetchStarted stays true, and no later call retries from here. When remoteConfig is
     * null, only fetchFailed is set, fetchStarted stays false, and the next activity to call this
     * checks again.
     */
    public void initRemoteConfig() {
        RemoteConfigManager configManager = RemoteConfigManager.getInstance();
        if (!configManager.fetchStarted) {
            if (configManager.remoteConfig != null) {
                configManager.fetchStarted = true;
                try {
                    configManager.remoteConfig.a().addOnCompleteListener(new RemoteConfigCompleteListener(configManager, 0));
                } catch (Throwable e) {
                    configManager.fetchFailed = true;
                }
            } else {
                configManager.fetchFailed = true;
            }
        }
    }

    public boolean isCollapsibleBanner() {
        // Reads the COLLAPSIBLE_BANNER remote flag, falling back to false.
        return getAbTesting("COLLAPSIBLE_BANNER", false);
    }

    public boolean isNativeMedium() {
        // Read by the displayAdaptiveNativeAdToView overloads that branch, to choose the medium
        // layout over the plain native-banner layout.
        return getAbTesting("NATIVE_MEDIUM", false);
    }

    /**
     * True only when adDisplay exists and its interstitial manager reports isAdmobLoaded; an
     * in-house interstitial is checked separately by isInHouseLoaded.
     */
    public boolean isInterstitialAdLoaded() {
        AdDisplay adDisplay = this.adDisplay;
        return adDisplay != null && ((AdDisplayWrapper) adDisplay).getInterstitialManager().isAdmobLoaded();
    }

    /**
     * Same load path as initAdInstance but with a caller-supplied listener, and with
     * isPreloadInterstitial() passed as the second argument.
     */
    public void loadInterstitial(final AdLoadListener adLoadListener) {
        prepareAdInstance();
        final AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null)
            adDisplay.loadInterstitial(this, isPreloadInterstitial(), adLoadListener);
    }

    public void loadAndShowInterstitial(final AdCallback adCallback) {
        // Uses no network priority list and no splash-style dialog before the show.
        loadAndShowInterstitial(adCallback, (List<AdNetwork>) null);
    }

    public void loadAndShowInterstitial(final AdCallback adCallback, final List<AdNetwork> priorityList) {
        loadAndShowInterstitial(adCallback, priorityList, false);
    }

    /**
     * When an AdMob or in-house interstitial is already loaded, shows it at once, or after a short
     * splash dialog when useThreadShowAdLoading is set. Otherwise, if the request is valid, shows
     * a loading dialog and starts a load whose InterstitialLoadWrapper ties the result to that
     * dialog. The show paths use the caller's callback wrapped in InterstitialCallbackWrapper,
     * while every failure branch here calls callbackIAdFailed with the raw adCallback.
     */
    public void loadAndShowInterstitial(final AdCallback adCallback, final List<AdNetwork> priorityList, final boolean useThreadShowAdLoading) {
        prepareAdInstance();
        if (adDisplay != null) {
            final InterstitialCallbackWrapper adCallbackWrapper = new InterstitialCallbackWrapper(this, adCallback);
            if (isInterstitialAdLoaded() || isInHouseLoaded()) {
                if (useThreadShowAdLoading) {
                    try {
                        // If building or showing the splash dialog throws, the loaded ad is shown
                        // directly instead, so the caller still gets a show attempt.
                        SplashLoadingDialog ad = new SplashLoadingDialog();
                        ad.callback = new a(this, adCallbackWrapper, priorityList, 0);
                        // 4000 ms is a short pause before showing an ad that is already loaded,
                        // unlike the load dialog below, which waits for the network.
                        ad.timeout = 4000; // 4s
                        ad.show(getSupportFragmentManager(), SplashLoadingDialog.class.getSimpleName());
                    } catch (Throwable ignored) {
                        ((AdDisplayWrapper) adDisplay).getInterstitialManager().show(this, adCallbackWrapper, true, priorityList);
                    }
                } else ((AdDisplayWrapper) adDisplay).getInterstitialManager().show(this, adCallbackWrapper, true, priorityList);
            } else if (!AdConfig.isInvalidRequest(this)) {
                try {
                    AdLoadingDialog loadingDialog = new AdLoadingDialog();
                    loadingDialog.callback = new b(this, adCallbackWrapper, priorityList, adCallback);
                    // adTimeout() of zero or less falls back to 10000 ms; for example
                    // AdConfig.adTimeout = 0 gives a 10 s dialog, while 6000 gives 6 s.
                    loadingDialog.timeout = adTimeout() > 0 ? adTimeout() : (long) 10 * 1000; //10s
                    loadingDialog.show(getSupportFragmentManager(), AdLoadingDialog.class.getSimpleName());
                    // The dialog is shown before the load starts so the wrapper can close it when
                    // the load ends. This branch is reached only when isInterstitialAdLoaded() was
                    // false at the check above, so the second argument here is normally false.
                    adDisplay.loadInterstitial(this, isInterstitialAdLoaded(), new InterstitialLoadWrapper(this, loadingDialog, adCallback));
                } catch (Throwable ignored) {
                    // A throw from dialog setup or from starting the load reports the exception
                    // message as the display error, followed by a close.
                    callbackIAdFailed(adCallback, ignored.getMessage());
                }
            } else callbackIAdFailed(adCallback, "Invalid ad request");
        } else callbackIAdFailed(adCallback, "AdDisplay is null");
    }

    /**
     * Call after @see loadRewardedVideo():
     */
    public boolean isRewardAdLoaded() {
        // Reads the shared manager's rewardedAd, so this stays false until loadRewardedVideo has
        // created the manager and a load has stored an ad.
        return rewardedVideoManager != null && ((RewardedVideoManager) rewardedVideoManager).rewardedAd != null;
    }

    public void loadRewardedVideo() {
        loadRewardedVideo((AdLoadListener) null);
    }

    /**
     * Lazily creates the process-wide RewardedVideoManager with double-checked locking on its
     * class, then checks, in order: the app tracked by AdGadState is installed, the request is
     * invalid, an ad is already held, a load is already running. Results reach the listener
     * through tasks posted to the manager's handler, not by direct calls. The listener is stored
     * on the shared manager, replacing the listener of any earlier caller.
     */
    public void loadRewardedVideo(final AdLoadListener adLoadListener) {
        if (rewardedVideoManager == null) {
            if (RewardedVideoManager.instance == null) {
                synchronized (RewardedVideoManager.class) {
                    if (RewardedVideoManager.instance == null) {
                        // The application context is passed, so the long-lived singleton keeps no
                        // reference to this activity.
                        RewardedVideoManager.instance = new RewardedVideoManager(getApplicationContext());
                    }
                }
            }
            rewardedVideoManager = RewardedVideoManager.instance;
        }
        RewardedVideoManager manager = (RewardedVideoManager) rewardedVideoManager;
        manager.loadListener = adLoadListener;
        // While the AdGadState app is installed, loading is refused: the load timer is cancelled
        // and a failure with AdNetwork.NONE is posted if a listener is set.
        boolean gadInstalled = AdGadState.INSTANCE.isInstalled();
        AdNetwork noneNetwork = AdNetwork.NONE;
        RewardedLoadTimer loadTimer = manager.loadTimer;
        if (gadInstalled) {
            loadTimer.cancel();
            if (manager.loadListener != null) {
                manager.handler.post(new RewardedFailedTask(manager, noneNetwork,
                        "PegaX-GAD app installed on device, uninstall it to show ad and get $$"));
            }
        } else if (AdConfig.isInvalidRequest(manager.resolveContext(this))) {
            loadTimer.cancel();
            if (manager.loadListener != null) {
                manager.handler.post(new RewardedFailedTask(manager, noneNetwork, "Invalid ad request"));
            }
        } else {
            // loadedNetwork is ADM when the manager holds an ad and null otherwise;
            // AdNetwork.isValid then decides which of the two branches below runs.
            AdNetwork loadedNetwork;
            if (manager.rewardedAd != null) {
                loadedNetwork = AdNetwork.ADM;
            } else {
                loadedNetwork = null;
            }
            if (AdNetwork.isValid(loadedNetwork)) {
                // An ad that is already held is reported as loaded again, without a new network
                // request.
                manager.onLoaded(loadedNetwork, false);
                loadTimer.cancel();
                if (manager.loadListener != null) {
                    manager.handler.post(new RewardedLoadedTask(manager, loadedNetwork));
                }
            } else {
                // The AtomicBoolean lets only one load chain run at a time. A second call while
                // loading starts nothing and only logs, but it has already replaced loadListener
                // above.
                AtomicBoolean loading = manager.loading;
                if (!loading.get()) {
                    loading.set(true);
                    // loadRetryCount is reset before posting the first RewardedLoadTask with
                    // argument 0; showRewardedVideo posts the same task with argument 1 and resets
                    // retryCount instead.
                    manager.loadRetryCount = 0;
                    manager.handler.post(new RewardedLoadTask(manager, 0));
                } else if (AdConfig.debugLog) {
                    AdLog.log("RewardedVideoAd is loading.");
                }
            }
        }
    }

    /**
     * Clears rewardEarned and stores adCallback on the shared manager before showing, so reward
     * events from this show go to this caller. After the show attempt, or when nothing was loaded,
     * a new load is posted if rewardedAd is null and no load is running, so a later call can find
     * an ad ready.
     */
    public void showRewardedVideo(final RewardedAdCallback adCallback) {
        if (rewardedVideoManager != null) {
            RewardedVideoManager manager = (RewardedVideoManager) rewardedVideoManager;
            manager.rewardEarned = false;
            manager.adCallback = adCallback;
            RewardedAd rewardedAd = manager.rewardedAd;
            if (rewardedAd != null) {
                try {
                    // Attaching the paid-event listener is best effort; a throw here does not stop
                    // the show.
                    rewardedAd.setOnPaidEventListener(new PaidEventListener(rewardedAd));
                } catch (Throwable ignored) {
                }
                try {
                    manager.rewardedAd.show(this, manager.rewardListener);
                } catch (Throwable e) {
                    // A throw from show is reported to this caller as a display error, then a
                    // close.
                    callbackIAdFailed(adCallback, e.getMessage());
                }
            } else callbackIAdFailed(adCallback, "The Ad is not loaded");
            // Runs after both the show and the not-loaded branches; unlike loadRewardedVideo, this
            // resets retryCount rather than loadRetryCount.
            if (manager.rewardedAd == null && !manager.loading.get()) {
                manager.retryCount = 0;
                manager.handler.post(new RewardedLoadTask(manager, 1));
            }
        } else callbackIAdFailed(adCallback, "The Ad is not loaded");
    }

    /**
     * Shows at once when an ad is held. Otherwise shows a loading dialog, starts a load through
     * RewardedLoadWrapper tied to that dialog, and stores callback on the manager for the later
     * show. On an invalid request both the callback and loadListener receive a failure.
     */
    public void loadAndShowRewardedVideo(final RewardedAdCallback callback,
                                         final AdLoadListener loadListener) {

        if (isRewardAdLoaded()) {
            showRewardedVideo(callback);
        } else if (!AdConfig.isInvalidRequest(this)) {
            try {
                AdLoadingDialog loadingDialog = new AdLoadingDialog();
                loadingDialog.callback = new RewardedLoadingCallback(this, loadListener);
                // Same fallback as the interstitial dialog: a non-positive adTimeout() gives 10000
                // ms.
                loadingDialog.timeout = adTimeout() > 0 ? adTimeout() : (long) 10 * 1000; //10s
                loadingDialog.show(getSupportFragmentManager(), AdLoadingDialog.class.getSimpleName());

                // loadRewardedVideo creates rewardedVideoManager if needed, so the cast on the
                // next line runs only after the field is set.
                loadRewardedVideo(new RewardedLoadWrapper(this, loadingDialog, loadListener));
                ((RewardedVideoManager) rewardedVideoManager).adCallback = callback;
            } catch (Throwable e) {
                callbackIAdFailed(callback, e.getMessage());
            }
        } else {
            callbackIAdFailed(callback, "Invalid ad request");
            // loadListener is told directly here because no load is started and no dialog exists
            // to report through.
            if (loadListener != null) loadListener.onAdFailedToLoad(AdNetwork.NONE, "Invalid ad request");
        }

    }

    @Override
    public void onResume() {
        // Resumes the AdView or AdManagerAdView that is the first child of each tracked container;
        // empty containers and other child types are skipped. A throw for one container is
        // swallowed so the rest are still resumed, and a throw from the walk itself is logged only
        // when debug logging is on.
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            Map<String, ViewGroup> viewMap = this.viewMap;
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            if (viewMap != null) {
                try {
                    // viewMap is a ConcurrentHashMap, so containers added during the walk do not
                    // cause a ConcurrentModificationException; they may or may not be visited.
                    for (String key : viewMap.keySet()) {
                        ViewGroup container = viewMap.get(key);
                        if (container == null || container.getChildCount() <= 0) {
                            continue;
                        }
                        try {
                            View childAt = container.getChildAt(0);
                            if (childAt instanceof AdView) {
                                ((AdView) childAt).resume();
                                continue;
                            }
                            if (childAt instanceof AdManagerAdView) {
                                ((AdManagerAdView) childAt).resume();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable e) {
                    if (AdConfig.debugLog) {
                        AdLog.log("Error while resume ad: " + e.getMessage());
                    }
                }
            }
            wrapper.getInterstitialManager();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Makes two checks on each tracked container's first child: pauses an AdView or
        // AdManagerAdView, then, if the child is a NativeAdView whose MediaView player is playing,
        // stops playback. Each check has its own catch, so a throw in the first still lets the
        // second run.
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            Map<String, ViewGroup> viewMap = this.viewMap;
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            if (viewMap != null) {
                try {
                    for (String key : viewMap.keySet()) {
                        ViewGroup container = viewMap.get(key);
                        if (container == null) {
                            continue;
                        }
                        if (container.getChildCount() > 0) {
                            try {
                                View childAt = container.getChildAt(0);
                                if (childAt instanceof AdView) {
                                    ((AdView) childAt).pause();
                                } else if (childAt instanceof AdManagerAdView) {
                                    ((AdManagerAdView) childAt).pause();
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        if (container.getChildCount() > 0) {
                            try {
                                View childAt = container.getChildAt(0);
                                if (childAt instanceof NativeAdView) {
                                    // mediaView and its player may each be null; only a controller
                                    // that reports it is playing is told to stop.
                                    MediaView mediaView = ((NativeAdView) childAt).mediaView;
                                    if (mediaView != null) {
                                        NativeVideoController videoController = mediaView.player;
                                        if (videoController != null && videoController.isPlaying()) {
                                            mediaView.player.setPlaying(false);
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (AdConfig.debugLog) {
                        AdLog.log("Error while pause ad: " + e.getMessage());
                    }
                }
            }
            wrapper.getInterstitialManager();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) ((AdDisplayWrapper) adDisplay).getInterstitialManager();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (adDisplay != null) ((AdDisplayWrapper) adDisplay).getInterstitialManager();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Only when adDisplay exists, every tracked container is passed to AdViewDestroyer and
        // viewMap is emptied, so this activity no longer holds the containers.
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            Map<String, ViewGroup> viewMap = this.viewMap;
            if (viewMap != null) {
                try {
                    for (String key : viewMap.keySet()) {
                        ViewGroup container = viewMap.get(key);
                        if (container == null) {
                            continue;
                        }
                        AdViewDestroyer.destroy(container);
                    }
                    viewMap.clear();
                } catch (Throwable e) {
                    if (AdConfig.debugLog) {
                        AdLog.log("Error while destroy ad: " + e.getMessage());
                    }
                }
            }
        }
        // Only this activity's reference is cleared; RewardedVideoManager.instance still holds the
        // manager for the next activity.
        rewardedVideoManager = null;
        super.onDestroy();
    }

    public void showInterstitialAd(final AdCallback adCallback, final boolean showWithAdLoading) {
        showInterstitialAd(adCallback, showWithAdLoading, null);
    }

    /**
     * Passes straight to the interstitial manager's show. Unlike loadAndShowInterstitial, this
     * neither creates adDisplay nor starts a load, so without adDisplay the callback only gets the
     * failure pair.
     */
    public void showInterstitialAd(final AdCallback adCallback, final boolean showWithAdLoading,
                                   final List<AdNetwork> priorityList) {
        final AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            ((AdDisplayWrapper) adDisplay).getInterstitialManager()
                    .show(this, adCallback, showWithAdLoading, priorityList);
        } else if (adCallback != null) callbackIAdFailed(adCallback, "AdDisplay is null");
    }

    @Deprecated
    public void showExitInterstitialAd(ExitAdCallback adCallback) {
        // Uses the splash show path with a priority list holding only AdNetwork.MAD.
        showSplashInterstitialAd(adCallback, Collections.singletonList(AdNetwork.MAD));
    }

    public void finishActivityOnBackPress() {
        // Timeout 0 means only AdConfig.backPressDelay gates the show.
        finishAdActivity(0);
    }

    public void finishActivityOnBackPress(int timeout) {
        finishAdActivity(timeout);
    }

    @Deprecated
    public void finishAdActivity(int timeout) {
        // Delegates to showAdBackPress with FinishActivityCallback(this, 0); when the show is
        // refused there, onIAdClosed is still called, so the callback receives a close in both
        // outcomes.
        showAdBackPress(new FinishActivityCallback(this, 0), timeout);
    }

    public void finishActivityOnBackButton() {
        finishActivityOnBackButton(0);
    }

    public void finishActivityOnBackButton(int timeout) {
        // Unlike finishAdActivity, this goes through showInterstitialAd and passes
        // allowShowAdBackPress as showWithAdLoading, so the per-class remote timeout can apply and
        // the request is never refused here.
        showInterstitialAd(new FinishActivityCallback(this, 1), allowShowAdBackPress(timeout));
    }

    public void showAdBackPress(AdCallback adCallback) {
        showAdBackPress(adCallback, 0);
    }

    /**
     * Shows only when an interstitial has been shown before (lastShownTime > 0) and at least
     * backPressDelay + timeout ms have passed since. Example: backPressDelay 30000, timeout 5000,
     * last show 20 s ago gives 20000 < 35000, so the callback gets a display error and a close.
     * Before the first interstitial of the session, lastShownTime is 0 and the show is always
     * refused. The priority list holds only AdNetwork.FAN.
     */
    public void showAdBackPress(AdCallback adCallback, int timeout) {
        final AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            List<AdNetwork> priorityList = Collections.singletonList(AdNetwork.FAN);
            InterstitialManager inter = ((AdDisplayWrapper) adDisplay).getInterstitialManager();
            boolean showBackPress = inter.lastShownTime > 0
                    && (System.currentTimeMillis() - inter.lastShownTime >= AdConfig.backPressDelay + timeout);
            if (showBackPress) {
                inter.show(this, adCallback, true, priorityList);
            } else if (adCallback != null) {
                AdNetwork network = AdNetwork.NONE;
                adCallback.onIAdDisplayError(network, "The Ad not allowed to display");
                adCallback.onIAdClosed(network);
            }
        } else callbackIAdFailed(adCallback, "AdDisplay is null");
    }

    /**
     * A positive remote value under timeout_ plus the class simple name switches the check to the
     * time since this activity object was constructed. Otherwise the lastShownTime rule from
     * showAdBackPress applies. Example: timeout_MainActivity = 60000 and timeout 0 gives true only
     * once the activity is at least 60 s old. With no remote key and no adDisplay the result is
     * false.
     */
    public boolean allowShowAdBackPress(int timeout) {
        long timeOut = getAbTesting("timeout_" + getClassSimpleName(), 0L);
        if (timeOut > 0) {
            long elapse = System.currentTimeMillis() - mStartTime;
            return (elapse >= (timeOut + timeout));
        } else {
            AdDisplay adDisplay = this.adDisplay;
            if (adDisplay != null) {
                InterstitialManager inter = ((AdDisplayWrapper) adDisplay).getInterstitialManager();
                return inter.lastShownTime > 0
                        && System.currentTimeMillis() - inter.lastShownTime >= AdConfig.backPressDelay + timeout;
            } else {
                return false;
            }
        }
    }

    public void showForceInterstitialAd(AdCallback adCallback) {
        // showWithAdLoading is fixed to true here.
        showInterstitialAd(adCallback, true);
    }

    public void showRandomInterstitialAd(AdCallback adCallback) {
        // The flag is true when either the back-press timing or the show-count range checked by
        // allowShowInterAd allows it.
        showInterstitialAd(adCallback, (allowShowAdBackPress(0) || allowShowInterAd()));
    }

    public void showSplashAdLoading(LoadingCallback callback, int timeout) {
        // When AdConfig.skipAdLoading is true, or the dialog cannot be shown, onLoadingDone(null)
        // is called synchronously instead of going through the dialog.
        if (AdConfig.skipAdLoading(this)) callback.onLoadingDone(null);
        else {
            try {
                // A SplashLoadingDialog is held through its AdLoadingDialog type; the timeout is
                // passed through unchanged.
                AdLoadingDialog ad = new SplashLoadingDialog();
                ad.callback = callback;
                ad.timeout = timeout;
                ad.show(getSupportFragmentManager(), SplashLoadingDialog.class.getSimpleName());
            } catch (Throwable ignore) {
                callback.onLoadingDone(null);
            }
        }
    }

    public void showAdLoading(LoadingCallback callback) {
        showAdLoading(callback, 0);
    }

    public void showAdLoading(LoadingCallback callback, int timeout) {
        // Same skip and fallback rules as showSplashAdLoading, but with the plain loading dialog;
        // a timeout of 0 from the one-argument overload is passed through as is.
        if (AdConfig.skipAdLoading(this)) callback.onLoadingDone(null);
        else {
            try {
                AdLoadingDialog ad = new AdLoadingDialog();
                ad.callback = callback;
                ad.timeout = timeout;
                ad.show(getSupportFragmentManager(), AdLoadingDialog.class.getSimpleName());
            } catch (Throwable ignore) {
                callback.onLoadingDone(null);
            }
        }
    }

    @Deprecated
    public void logScreenEvent() {
        // Logs screen_view with the runtime subclass's simple and full class names, so each
        // subclass reports as its own screen.
        if (!enableFirebaseTracking()) return;
        final Class<?> screenClass = this.getClass();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenClass.getSimpleName());
            bundle.putString("screen_class", screenClass.getName());
            FirebaseAnalytics.getInstance(this).logEvent("screen_view", bundle);
        } catch (Throwable ignored) {
        }
    }

    public void logEvent(String key, Bundle value) {
        // Each analytics helper checks enableFirebaseTracking first and swallows any exception, so
        // logging never interrupts the caller.
        if (!enableFirebaseTracking()) return;
        try {
            FirebaseAnalytics.getInstance(this).logEvent(key, value);
        } catch (Throwable ignored) {
        }
    }

    public void logEvent(String key) {
        if (!enableFirebaseTracking()) return;
        try {
            // An empty Bundle is sent rather than null.
            FirebaseAnalytics.getInstance(this).logEvent(key, new Bundle());
        } catch (Throwable ignored) {
        }
    }

    public void logEventPurchased() {
        // The event name purchased_item differs from the purchase event used by the Bundle
        // overload below.
        logEvent("purchased_item");
    }

    public void logEventPurchased(Bundle value) {
        logEvent("purchase", value);
    }

    public void logEventShowInApBilling() {
        logEvent("show_inapp_billing"); //check show inapp screen
    }

    public void logEventUpgradeToPremium() {
        logEvent("iap_button_click");
    }

    public void logEventAppRating(int rating) {
        if (!enableFirebaseTracking()) return;
        final Bundle bundle = new Bundle();
        // The rating is stored under value before the try, so only the logEvent call is guarded.
        bundle.putInt("value", rating);
        try {
            FirebaseAnalytics.getInstance(this).logEvent("app_rating", bundle);
        } catch (Throwable ignored) {
        }
    }

    public void setUserProperty(String name, String value) {
        if (!enableFirebaseTracking()) return;
        try {
            FirebaseAnalytics.getInstance(this).setUserProperty(name, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * screenName is not read; only userId is sent to analytics.
     */
    public void setUserId(final String screenName, final String userId) {
        if (!enableFirebaseTracking()) return;
        try {
            FirebaseAnalytics.getInstance(this).setUserId(userId);
        } catch (Throwable ignored) {
        }
    }

    public boolean enableFirebaseTracking() {
        // Tracking is on only when ads are enabled and either no reset deadline is set (<= 0) or
        // the deadline has passed. Example: a deadline one hour ahead keeps tracking off for that
        // hour, which is the same window in which resetAnalyticsData and the reset button are
        // active.
        return AdConfig.adsEnabled && (AdConfig.analyticsResetDeadline <= 0 || System.currentTimeMillis() >= AdConfig.analyticsResetDeadline);
    }

    public boolean resetAnalyticsData() {
        return resetAnalyticsData(false);
    }

    /**
     * Acts only before AdConfig.analyticsResetDeadline, the window in which enableFirebaseTracking
     * is off. Returns true after requesting the reset, and false when the deadline has passed or
     * when needExit is set and showing the message throws.
     */
    public boolean resetAnalyticsData(boolean needExit) {
        if (System.currentTimeMillis() < AdConfig.analyticsResetDeadline) {
            try {
                FirebaseAnalytics.getInstance(this).resetAnalyticsData();
            } catch (Throwable ignored) {
            }
            if (needExit) {
                try {
                    ConfigReader.showMessage(this, "Exited");
                } catch (Throwable ignored) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void logEventInterstitialShowed(AdNetwork network) {
        if (!enableFirebaseTracking()) return;
        try {
            // A null network still logs interstitials_showed, only without ad_name.
            if (network != null) {
                Bundle mPartnerData = new Bundle();
                mPartnerData.putString("ad_name", network.adName);
                FirebaseAnalytics.getInstance(this).logEvent("interstitials_showed", mPartnerData);
            } else {
                FirebaseAnalytics.getInstance(this).logEvent("interstitials_showed", new Bundle());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows a preloaded interstitial by trying networks in a fixed order: AdMob unless its
     * mediation adapter is a Unity or Facebook one, then Pangle, then in-house, each only if
     * AdConfig.isAllowed accepts it for priorityList. The labelled block exits after the first
     * network whose show is attempted, and a throw from that show goes to the manager's
     * showListener as an error and a close. When display is blocked, or neither AdMob nor in-house
     * is loaded, adCallback itself gets the failure pair.
     */
    public void showSplashInterstitialAd(final AdCallback adCallback, final List<AdNetwork> priorityList) {
        final AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            InterstitialManager inter = ((AdDisplayWrapper) adDisplay).getInterstitialManager();
            boolean blocked = AdConfig.isShowBlocked(inter.resolveContext(this));
            AdNetwork noneNetwork = AdNetwork.NONE;
            if (!blocked) {
                InHouseInterstitialAd loadedInHouse = inter.inHouseAd;
                // Entry needs a loaded AdMob or in-house ad; a loaded Pangle ad alone does not
                // pass this check. adCallback is stored on the manager before any show is
                // attempted.
                if (inter.isAdmobLoaded() || (loadedInHouse != null && loadedInHouse.isLoaded())) {
                    boolean notShown = false;
                    inter.callback = adCallback;
                    InterstitialShowListener showListener = inter.showListener;
                    showAd:
                    {
                        if (inter.admobAd != null && AdConfig.isAllowed(priorityList, AdNetwork.ADM)) {
                            // Unity and Facebook mediated interstitials are skipped here
                            boolean mediatedAdapter;
                            // Finding the adapter name is best effort: a throw, a missing response
                            // info or a missing adapter name all count as not mediated, so the
                            // AdMob ad is shown.
                            try {
                                InterstitialAd admobAd = inter.admobAd;
                                String adapterName = null;
                                ResponseInfo responseInfo;
                                if (admobAd != null) {
                                    responseInfo = admobAd.getResponseInfo();
                                } else {
                                    responseInfo = null;
                                }
                                if (responseInfo != null) {
                                    adapterName = responseInfo.getMediationAdapterClassName();
                                }
                                if (adapterName != null) {
                                    UnityAdapterBridge unityBridge = UnityAdapterBridge.AdBridge;
                                    // Each bridge is consulted only when its static AdBridge
                                    // exists; a null bridge never matches its adapter.
                                    if (unityBridge == null || !unityBridge.isUnityAdapter(adapterName)) {
                                        FacebookAdapterBridge facebookBridge = FacebookAdapterBridge.AdBridge;
                                        mediatedAdapter = facebookBridge != null && facebookBridge.isFacebookAdapter(adapterName);
                                    } else {
                                        mediatedAdapter = true;
                                    }
                                } else {
                                    mediatedAdapter = false;
                                }
                            } catch (Throwable e) {
                                mediatedAdapter = false;
                            }
                            if (!mediatedAdapter) {
                                InterstitialAd admobAd = inter.admobAd;
                                if (admobAd != null) {
                                    try {
                                        admobAd.setOnPaidEventListener(new PaidEventListener(admobAd));
                                    } catch (Throwable ignored) {
                                    }
                                }
                                try {
                                    inter.admobAd.show(this);
                                } catch (Throwable e) {
                                    showListener.onDisplayError(AdNetwork.ADM, e.getMessage());
                                    showListener.onClosed(AdNetwork.ADM);
                                }
                                // Leaving with notShown still false means onShowSkipped is not
                                // called, even when show threw and the error pair was reported.
                                break showAd;
                            }
                        }
                        BaseInterstitialAd pangleAd = inter.pangleAd;
                        // Pangle is shown with the manager's own pangleListener rather than
                        // through the AdMob show call above.
                        if (pangleAd != null && pangleAd.isLoaded() && AdConfig.isAllowed(priorityList, AdNetwork.PANGLE)) {
                            try {
                                inter.pangleAd.show(this, inter.pangleListener);
                            } catch (Throwable e) {
                                showListener.onDisplayError(AdNetwork.PANGLE, e.getMessage());
                                showListener.onClosed(AdNetwork.PANGLE);
                            }
                            break showAd;
                        }
                        InHouseInterstitialAd inHouseAd = inter.inHouseAd;
                        if (inHouseAd != null && inHouseAd.isLoaded() && AdConfig.isAllowed(priorityList, AdNetwork.MAD)) {
                            try {
                                inter.inHouseAd.show();
                            } catch (Throwable e) {
                                showListener.onDisplayError(AdNetwork.MAD, e.getMessage());
                                showListener.onClosed(AdNetwork.MAD);
                            }
                        } else {
                            // Reached only when no network above qualified; the error and close go
                            // to showListener, and notShown triggers onShowSkipped after the
                            // block.
                            showListener.onDisplayError(noneNetwork, "The interstitial ad wasn't ready yet");
                            showListener.onClosed(noneNetwork);
                            notShown = true;
                        }
                    }
                    if (notShown) {
                        inter.onShowSkipped();
                    }
                    return;
                }
            }
            if (adCallback != null) {
                adCallback.onIAdDisplayError(noneNetwork, "The Ad is not loaded");
                adCallback.onIAdClosed(noneNetwork);
            }
        } else if (adCallback != null) callbackIAdFailed(adCallback, "AdDisplay is null");
    }

    public void showSplashInterstitialAd(final AdCallback adCallback) {
        // Defaults the priority list to AdNetwork.MAD alone; how that list filters each network is
        // decided by AdConfig.isAllowed.
        showSplashInterstitialAd(adCallback, Collections.singletonList(AdNetwork.MAD));
    }

    /**
     * Lazily creates the single AdDisplayWrapper for this activity. Every later cast of adDisplay
     * to AdDisplayWrapper depends on this, so assigning another AdDisplay type to the field would
     * make those casts throw ClassCastException.
     */
    public void prepareAdInstance() {
        if (adDisplay == null) {
            adDisplay = new AdDisplayWrapper(this);
        }
    }

    public void setPremiumEnable(boolean value) {
        try {
            // Writes key_ad_premium to the ap_ads_preferences file with apply, so the write
            // completes asynchronously; any throw is only printed.
            final SharedPreferences prefs = getSharedPreferences("ap_ads_preferences",
                    MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) editor.putBoolean("key_ad_premium", value).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Getter ------------------------------------------------------------------

    public long adTimeout() {
        // Subclasses may override this; both loading dialogs treat a value of zero or less as
        // 10000 ms.
        return AdConfig.adTimeout;
    }

    public final AdDisplay getAdDisplay() {
        return adDisplay;
    }

    public final RewardedManager getRewardedVideoManager() {
        return rewardedVideoManager;
    }

    public Handler getHandler() {
        // Double-checked lazy creation of a main-looper Handler; mMainHandler is volatile, so a
        // thread that sees it non-null also sees a fully built Handler.
        if (mMainHandler == null) {
            synchronized (mLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mMainHandler;
    }

    public long getConfig(String key, long defaultValue) {
        // The long, int, boolean and String readers go through PreferenceHelper, whose helpers
        // take their arguments in differing orders; only the float reader below uses
        // RawConfigReader.
        return PreferenceHelper.getLong(key, defaultValue, this);
    }

    public float getConfig(String key, float defaultValue) {
        // Reads the raw string and parses it after trimming; a missing, empty or unparsable value
        // gives defaultValue. Example: " 2.5 " gives 2.5f, while abc prints a stack trace and
        // returns the default.
        String val = RawConfigReader.read(this, key, "");
        float number = defaultValue;
        if (val != null && val.length() > 0) {
            try {
                number = Float.parseFloat(val.trim());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return number;
    }

    public int getConfig(String key, int defaultValue) {
        return PreferenceHelper.getInt(this, defaultValue, key);
    }

    public boolean getConfig(String key, boolean defaultValue) {
        return PreferenceHelper.getBoolean(this, key, defaultValue);
    }

    public String getConfig(String key, String defaultValue) {
        return PreferenceHelper.getString(this, key, defaultValue);
    }

    public boolean getAbTesting(String key, boolean defaultValue) {
        // The getAbTesting overloads read from the shared RemoteConfigManager; note that the int
        // helper takes the default before the key.
        return RemoteConfigManager.getInstance().getBoolean(key, defaultValue);
    }

    public String getAbTesting(String key, String defaultValue) {
        return RemoteConfigManager.getInstance().getString(key, defaultValue);
    }

    public int getAbTesting(String key, int defaultValue) {
        return RemoteConfigManager.getInstance().getInt(defaultValue, key);
    }

    /**
     * defaultValue is kept unless the key exists and the read succeeds; any throw during the read
     * also keeps the default.
     */
    public double getAbTesting(String key, double defaultValue) {
        double val = defaultValue;
        RemoteConfigManager mFirebaseRemote = RemoteConfigManager.getInstance();
        if (mFirebaseRemote.hasKey(key)) {
            try {
                val = mFirebaseRemote.remoteConfig.d(key);
            } catch (Throwable ignored) {
            }
        }
        return val;
    }

    /**
     * Same lookup as the double overload; narrowing to float can lose precision, and values beyond
     * float range become infinity.
     */
    public float getAbTesting(String key, float defaultValue) {
        float val = defaultValue;
        RemoteConfigManager mFirebaseRemote = RemoteConfigManager.getInstance();
        if (mFirebaseRemote.hasKey(key)) {
            try {
                val = (float) mFirebaseRemote.remoteConfig.d(key);
            } catch (Throwable ignored) {
            }
        }
        return val;
    }

    public long getAbTesting(String key, long defaultValue) {
        return RemoteConfigManager.getInstance().getLong(key, defaultValue);
    }

    // Setter ------------------------------------------------------------------

    public void setConfig(String key, String value) {
        // Every setConfig overload stores a string; the typed ones convert with String.valueOf,
        // for example true becomes "true" and 1.5f becomes "1.5". setIntroScreen relies on the
        // same string form for a flag that isIntroScreen reads with the boolean getter.
        PreferenceHelper.putString(this, key, value);
    }

    public void setConfig(String key, int value) {
        setConfig(key, String.valueOf(value));
    }

    public void setConfig(String key, float value) {
        setConfig(key, String.valueOf(value));
    }

    public void setConfig(String key, long value) {
        setConfig(key, String.valueOf(value));
    }

    public void setConfig(String key, boolean value) {
        setConfig(key, String.valueOf(value));
    }

    // Feature promo -------------------------------------------------------
    public boolean isShowIntroScreenFrequency() {
        return isShowIntroScreenFrequency(false);
    }

    public boolean isShowIntroScreenFrequency(boolean defaultValue) {
        return getAbTesting("INTRO_SCREEN_FREQUENCY", defaultValue);
    }

    public void setIntroScreen() {
        // Stored as the string "true"; isIntroScreen reads it back through the boolean getter.
        PreferenceHelper.putString(this, "INTRO_SCREEN", "true");
    }

    public boolean isIntroScreen() {
        // True only after setIntroScreen stored the flag and while INTRO_SCREEN_FREQUENCY is off;
        // turning that remote flag on makes this return false again.
        return PreferenceHelper.getBoolean(this, "INTRO_SCREEN", false) && !isShowIntroScreenFrequency();
    }

    public boolean isLanguageFrequency() {
        return isLanguageFrequency(false);
    }

    public boolean isLanguageFrequency(boolean defaultValue) {
        return getAbTesting("LANGUAGE_FREQUENCY", defaultValue);
    }

    public boolean isLanguageABTesting() {
        return isLanguageABTesting(false);
    }

    public boolean isLanguageABTesting(boolean defaultValue) {
        return getAbTesting("LANGUAGE_ACTIVITY", defaultValue);
    }

    public boolean isShowRandomInter() {
        return isShowRandomInter(false);
    }

    public boolean isShowRandomInter(boolean defaultValue) {
        return getAbTesting("SHOW_RANDOM_INTER", defaultValue);
    }

    public boolean allowShowInterAd() {
        AdDisplay adDisplay = this.adDisplay;
        // Uses the configured AdConfig.interMinCount and interMaxCount range, while the overload
        // below takes its own range; with no adDisplay both return false.
        return (adDisplay != null && ((AdDisplayWrapper) adDisplay).allowShow(AdConfig.interMinCount, AdConfig.interMaxCount));
    }

    public boolean allowShowInterAd(int min, int max) {
        AdDisplay adDisplay = this.adDisplay;
        return (adDisplay != null && ((AdDisplayWrapper) adDisplay).allowShow(min, max));
    }

    public boolean allowShowIap() {
        // Premium users never get the in-app purchase offer; otherwise either the local or the
        // remote SHOW_IAP flag turns it on.
        return !isPremiumEnable() && (PreferenceHelper.getBoolean(this, "SHOW_IAP", false) || getAbTesting("SHOW_IAP", false));
    }

    public void setVisibility(final View view, final int visibility) {
        // Skips the call when visibility already matches, and ignores a null view or a throw from
        // setVisibility.
        if (view != null && view.getVisibility() != visibility) {
            try {
                view.setVisibility(visibility);
            } catch (Throwable ignored) {
            }
        }
    }

    public boolean isVisibility(final View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void setButtonNegativeTextColor(AlertDialog alert, final int negColor) {
        // The colour is applied by the show listener when the dialog appears, so this must run
        // before alert.show() to take effect.
        alert.setOnShowListener(new NegativeColorShowListener(negColor));
    }

    /**
     * Shared steps of the ViewGroup display methods: reject a null request, report an invalid
     * request to the request's listener without loading, track the container unless its layout
     * config opts out, then hand the request to a loader bound to this container. NetAdViewLoader
     * takes no type code, unlike AdViewLoader in the methods below.
     */
    public void displayNetRequestToView(ViewGroup mAdContainer, NetAdRequest adRequest) {
        int displayType = DefaultsHolder.value;
        if (adRequest == null) {
            throw new NullPointerException(AD_REQUEST_NULL);
        }
        if (AdConfig.isInvalidRequest(this)) {
            notifyInvalidRequest(mAdContainer, adRequest);
            return;
        }
        // Tracked containers are later resumed, paused and destroyed by the lifecycle methods; a
        // skipped container gets none of that handling from this activity.
        if (!LayoutConfigUtils.skipTracking(adRequest.getLayoutConfig())) putAdContainer(mAdContainer);
        this.prepareAdInstance();
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            new NetAdViewLoader(wrapper.getAdContext(mAdContainer), wrapper.getAdStore(),
                    mAdContainer).load(adRequest);
        } else {
            // Only reached if adDisplay is still null after prepareAdInstance; the failure goes to
            // the request's adListener with AdNetwork.NONE.
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE, false, mAdContainer,
                    "AdActivity => AdDisplay is null.", (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    public void displayBannerAdToView(ViewGroup container) {
        displayBannerAdToView(container, (AdLayoutConfig) null);
    }

    public void displayBannerAdToView(ViewGroup container, AdLayoutConfig layoutConfig) {
        displayBannerAdToView(container, layoutConfig, null);
    }

    public void displayBannerAdToView(ViewGroup container,
                                      DisplayAdListener adListener) {

        displayBannerAdToView(container, null, adListener);
    }

    public void displayBannerAdToView(ViewGroup container,
                                      AdLayoutConfig layout,
                                      DisplayAdListener adListener) {
        // Every convenience overload builds its request the same way, with AdRequestBuilder(1, 0),
        // a layout config and a listener, either of which may be null.
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layout;
        builder.adListener = adListener;
        displayBannerAdToView(container, new AdRequest(builder));
    }

    /**
     * Banner entry point for a plain container, following the shared steps described at
     * displayNetRequestToView.
     */
    public void displayBannerAdToView(ViewGroup container,
                                      AdRequest adRequest) {
        int displayType = DefaultsHolder.value;
        if (adRequest == null) {
            throw new NullPointerException(AD_REQUEST_NULL);
        }
        if (AdConfig.isInvalidRequest(this)) {
            notifyInvalidRequest(container, adRequest);
            return;
        }
        if (!LayoutConfigUtils.skipTracking(adRequest.getLayoutConfig())) putAdContainer(container);
        prepareAdInstance();
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            // AdViewLoader gets type code 3 for banners; the sibling methods pass 1 for native
            // banner, 0 for custom native and 2 for rectangle.
            new AdViewLoader(wrapper.getAdContext(container), wrapper.getAdStore(), container, 3).load(adRequest);
        } else {
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE, false, container,
                    "AdActivity => AdDisplay is null.", (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    public void displayNativeBannerAdToView(ViewGroup container) {
        displayNativeBannerAdToView(container, (AdLayoutConfig) null);
    }

    public void displayNativeBannerAdToView(ViewGroup container, AdLayoutConfig layoutConfig) {
        displayNativeBannerAdToView(container, layoutConfig, null);
    }

    public void displayNativeBannerAdToView(ViewGroup container, DisplayAdListener adListener) {

        displayNativeBannerAdToView(container, null, adListener);
    }

    public void displayNativeBannerAdToView(ViewGroup container, AdLayoutConfig layoutConfig, DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutConfig;
        builder.adListener = adListener;
        displayNativeBannerAdToView(container, new AdRequest(builder));
    }

    /**
     * Native-banner entry point; the medium and adaptive native methods all end here too,
     * differing only in the layout config they put on the request.
     */
    public void displayNativeBannerAdToView(ViewGroup container, AdRequest adRequest) {
        int displayType = DefaultsHolder.value;
        if (adRequest == null) {
            throw new NullPointerException(AD_REQUEST_NULL);
        }
        if (AdConfig.isInvalidRequest(this)) {
            notifyInvalidRequest(container, adRequest);
            return;
        }
        if (!LayoutConfigUtils.skipTracking(adRequest.getLayoutConfig())) putAdContainer(container);
        prepareAdInstance();
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            new AdViewLoader(wrapper.getAdContext(container), wrapper.getAdStore(), container, 1).load(adRequest);
        } else {
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE, false, container,
                    "AdActivity => AdDisplay is null.", (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    /**
     * Picks the default medium style or no style from the NATIVE_MEDIUM remote flag; both branches
     * reach the native-banner loader, so only the layout config differs.
     */
    public void displayAdaptiveNativeAdToView(ViewGroup container) {
        if (isNativeMedium()) displayNativeMediumAdToView(container, mStyleNativeMedium);
        else displayNativeBannerAdToView(container);
    }

    public void displayAdaptiveNativeAdToView(ViewGroup container, AdLayoutConfig layoutConfig) {
        if (isNativeMedium()) {//AB Testing
            displayNativeMediumAdToView(container, layoutConfig, null);
        } else {
            displayNativeBannerAdToView(container, layoutConfig, null);
        }
    }

    /**
     * This overload does not read NATIVE_MEDIUM; it always builds a native-banner request with the
     * given layout and listener.
     */
    public void displayAdaptiveNativeAdToView(ViewGroup container, AdLayoutConfig layoutConfig,
                                              DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutConfig;
        builder.adListener = adListener;
        displayNativeBannerAdToView(container, new AdRequest(builder));
    }

    public void displayAdaptiveNativeAdToView(ViewGroup container, DisplayAdListener adListener) {
        if (isNativeMedium()) {//AB Testing
            displayNativeMediumAdToView(container, mStyleNativeMedium, adListener);
        } else {
            displayNativeBannerAdToView(container, adListener);
        }
    }

    public void displayNativeMediumAdToView(ViewGroup container) {
        displayNativeMediumAdToView(container, mStyleNativeMedium);
    }

    public void displayNativeMediumAdToView(ViewGroup container, AdLayoutConfig layoutStyle) {
        displayNativeMediumAdToView(container, layoutStyle, null);
    }

    public void displayNativeMediumAdToView(ViewGroup container, DisplayAdListener adListener) {
        displayNativeMediumAdToView(container, mStyleNativeMedium, adListener);
    }

    /**
     * The medium variant is the native-banner loader (type code 1) given a medium layout config;
     * there is no separate medium loader.
     */
    public void displayNativeMediumAdToView(ViewGroup container, AdLayoutConfig layoutStyle, DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        displayNativeBannerAdToView(container, new AdRequest(builder));
    }

    /**
     * Returns the shared instance, not a copy, so changes made to it apply to every later default
     * medium call on this activity.
     */
    public NativeAdStyle getDefaultStyleNativeMedium() {
        return mStyleNativeMedium;
    }

    /**
     * Builds a new style with the same three medium layouts as the default, named styleName and
     * flagged customStyle, leaving the shared default untouched.
     */
    public AdLayoutConfig buildNativeMediumStyle(String styleName) {
        NativeAdStyle style = new NativeAdStyle();
        style.admobLayout = AdLayoutRes.ap_ad_unified_native_banner_medium;
        style.pangleLayout = AdLayoutRes.ap_ad_pangle_native_banner_medium;
        style.madLayout = AdLayoutRes.ap_ad_mad_native_banner_medium;
        style.styleName = styleName;
        style.customStyle = true;
        return style;
    }

    public void displayCustomNativeAdToView(ViewGroup container) {
        displayCustomNativeAdToView(container, (AdLayoutConfig) null);
    }

    public void displayCustomNativeAdToView(ViewGroup container, AdLayoutConfig layoutConfig) {
        displayCustomNativeAdToView(container, layoutConfig, null);
    }

    public void displayCustomNativeAdToView(ViewGroup container, DisplayAdListener adListener) {
        displayCustomNativeAdToView(container, null, adListener);
    }

    public void displayCustomNativeAdToView(ViewGroup container, AdLayoutConfig layoutConfig,
                                            DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutConfig;
        builder.adListener = adListener;
        displayCustomNativeAdToView(container, new AdRequest(builder));
    }

    /**
     * Custom native entry point, passing type code 0 to AdViewLoader after the shared checks.
     */
    public void displayCustomNativeAdToView(ViewGroup container, AdRequest adRequest) {
        int displayType = DefaultsHolder.value;
        if (adRequest == null) {
            throw new NullPointerException(AD_REQUEST_NULL);
        }
        if (AdConfig.isInvalidRequest(this)) {
            notifyInvalidRequest(container, adRequest);
            return;
        }
        if (!LayoutConfigUtils.skipTracking(adRequest.getLayoutConfig())) putAdContainer(container);
        prepareAdInstance();
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            new AdViewLoader(wrapper.getAdContext(container), wrapper.getAdStore(), container, 0).load(adRequest);
        } else {
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE, false, container,
                    "AdActivity => AdDisplay is null.", (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    public void displayRectangleBannerAdToView(ViewGroup container) {
        displayRectangleBannerAdToView(container, (AdLayoutConfig) null);
    }

    public void displayRectangleBannerAdToView(ViewGroup container, AdLayoutConfig layoutConfig) {
        displayRectangleBannerAdToView(container, layoutConfig, null);
    }

    public void displayRectangleBannerAdToView(ViewGroup container, DisplayAdListener adListener) {
        displayRectangleBannerAdToView(container, null, adListener);
    }

    public void displayRectangleBannerAdToView(ViewGroup container, AdLayoutConfig layoutConfig,
                                               DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutConfig;
        builder.adListener = adListener;
        displayRectangleBannerAdToView(container, new AdRequest(builder));
    }

    /**
     * Rectangle banner entry point, passing type code 2 to AdViewLoader after the shared checks.
     */
    public void displayRectangleBannerAdToView(ViewGroup container, AdRequest adRequest) {
        int displayType = DefaultsHolder.value;
        if (adRequest == null) {
            throw new NullPointerException(AD_REQUEST_NULL);
        }
        if (AdConfig.isInvalidRequest(this)) {
            notifyInvalidRequest(container, adRequest);
            return;
        }
        if (!LayoutConfigUtils.skipTracking(adRequest.getLayoutConfig())) putAdContainer(container);
        prepareAdInstance();
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            AdDisplayWrapper wrapper = (AdDisplayWrapper) adDisplay;
            new AdViewLoader(wrapper.getAdContext(container), wrapper.getAdStore(), container, 2).load(adRequest);
        } else {
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE, false, container,
                    "AdActivity => AdDisplay is null.", (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    /**
     * Shows a cached in-house ad only when in-house ads are on, a type is given, the AdGadState
     * app is not installed and the user is not premium. Dispatch is by enum ordinal: 0 calls
     * showNative with 1, 1 calls showLarge, any other ordinal calls showNative with 2, so
     * reordering InHouseAdType changes which renderer a type gets. A null req still shows an ad,
     * only without layout or listener.
     */
    public void loadInHouseAdFromCache(InHouseAdType type, ViewGroup container, AdRequest req) {

        if (AdConfig.inHouseEnabled && type != null && !AdGadState.INSTANCE.isInstalled() && !isPremiumEnable()) {
            final AdLayoutConfig layoutStyle = req != null ? req.getLayoutConfig() : null;
            // The in-house listener comes from builder.inHouseListener, separate from the
            // adListener that the network loaders report to.
            final DisplayAdListener adListener = req != null ? (DisplayAdListener) req.builder.inHouseListener : null;
            int ordinal = type.ordinal();
            if (ordinal == 0) {
                InHouseAdLoader.showNative(this, container, layoutStyle, adListener, 1, true);
            } else if (ordinal == 1) {
                InHouseAdLoader.showLarge(this, container, true, layoutStyle, adListener);
            } else {
                InHouseAdLoader.showNative(this, container, layoutStyle, adListener, 2, true);
            }
        }
    }

    /**
     * FrameAdLayout variants: for premium users the shimmer is removed and the request's listener
     * gets an invalid-request failure. Otherwise the shimmer is removed or given its default
     * timeout, a cached in-house ad is placed in the template view, and the network request goes
     * to the monetize view; the two are requested independently. Here the in-house type comes from
     * the request's own params.
     */
    public void displayNetRequestToView(FrameAdLayout flMain, NetAdRequest adRequest) {
        if (isPremiumEnable()) {
            flMain.removeShimmer();
            notifyInvalidRequest(flMain, adRequest);
        } else {
            // In the cases isRemoveShimmer covers, the shimmer is dropped at once instead of
            // waiting for its timeout.
            if (isRemoveShimmer()) flMain.removeShimmer();
            else flMain.setDefaultShimmerTimeout();
            loadInHouseAdFromCache(adRequest.getRequestParams().inHouseType, flMain.getTemplateView(), adRequest);
            displayNetRequestToView(flMain.getMonetizeView(), adRequest);
        }
    }

    public void displayBannerAdToView(FrameAdLayout flMain) {
        displayBannerAdToView(flMain, null, null);
    }

    public void displayBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        displayBannerAdToView(flMain, layoutStyle, null);
    }

    public void displayBannerAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        displayBannerAdToView(flMain, null, adListener);
    }

    public void displayBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                      DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        displayBannerAdToView(flMain, new AdRequest(builder));

    }

    public void displayBannerAdToView(FrameAdLayout flMain, AdRequest adRequest) {
        if (isPremiumEnable()) {
            flMain.removeShimmer();
            notifyInvalidRequest(flMain, adRequest);
        } else {
            if (isRemoveShimmer()) flMain.removeShimmer();
            else flMain.setDefaultShimmerTimeout();
            // The in-house placeholder for a banner is fixed to InHouseAdType.BANNER whatever the
            // request says.
            loadInHouseAdFromCache(InHouseAdType.BANNER, flMain.getTemplateView(), adRequest);
            displayBannerAdToView(flMain.getMonetizeView(), adRequest);
        }
    }

    public boolean isRemoveShimmer() {
        // Example: ads enabled and not premium, but with no network connection, gives true.
        return !AdConfig.adsEnabled || isPremiumEnable() || !NetworkUtils.isConnected(this);
    }

    public void displayNativeBannerAdToView(FrameAdLayout flMain) {
        displayNativeBannerAdToView(flMain, null, null);
    }

    public void displayNativeBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        displayNativeBannerAdToView(flMain, layoutStyle, null);
    }

    public void displayNativeBannerAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        displayNativeBannerAdToView(flMain, null, adListener);
    }

    public void displayNativeBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                            DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        displayNativeBannerAdToView(flMain, new AdRequest(builder));
    }

    public void displayNativeBannerAdToView(FrameAdLayout flMain, AdRequest adRequest) {
        if (isPremiumEnable()) {
            flMain.removeShimmer();
            notifyInvalidRequest(flMain, adRequest);
        } else {
            if (isRemoveShimmer()) flMain.removeShimmer();
            else flMain.setDefaultShimmerTimeout();
            // Native banner requests use InHouseAdType.NATIVE_BANNER for the template view.
            loadInHouseAdFromCache(InHouseAdType.NATIVE_BANNER, flMain.getTemplateView(), adRequest);
            displayNativeBannerAdToView(flMain.getMonetizeView(), adRequest);
        }
    }

    public void displayAdaptiveNativeAdToView(FrameAdLayout flMain) {
        if (isNativeMedium()) displayNativeMediumAdToView(flMain, mStyleNativeMedium);
        else displayNativeBannerAdToView(flMain);
    }

    public void displayAdaptiveNativeAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        if (isNativeMedium()) displayNativeMediumAdToView(flMain, layoutStyle, null);
        else displayNativeBannerAdToView(flMain, layoutStyle, null);

    }

    public void displayAdaptiveNativeAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                              DisplayAdListener adListener) {
        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        // Like its ViewGroup counterpart, this overload does not read NATIVE_MEDIUM and always
        // takes the native-banner path.
        displayNativeBannerAdToView(flMain, new AdRequest(builder));

    }

    public void displayAdaptiveNativeAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        if (isNativeMedium()) displayNativeMediumAdToView(flMain, mStyleNativeMedium, adListener);
        else displayNativeBannerAdToView(flMain, adListener);
    }

    public void displayNativeMediumAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        displayNativeMediumAdToView(flMain, layoutStyle, null);
    }

    public void displayNativeMediumAdToView(FrameAdLayout flMain) {
        displayNativeMediumAdToView(flMain, mStyleNativeMedium);
    }

    public void displayNativeMediumAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        displayNativeMediumAdToView(flMain, mStyleNativeMedium, adListener);
    }

    public void displayNativeMediumAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                            DisplayAdListener adListener) {

        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        // As with the ViewGroup form, the medium variant is a native-banner request carrying the
        // medium layout config.
        displayNativeBannerAdToView(flMain, new AdRequest(builder));
    }

    public void displayCustomNativeAdToView(FrameAdLayout flMain) {
        displayCustomNativeAdToView(flMain, null, null);
    }

    public void displayCustomNativeAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        displayCustomNativeAdToView(flMain, layoutStyle, null);
    }

    public void displayCustomNativeAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        displayCustomNativeAdToView(flMain, null, adListener);
    }

    public void displayCustomNativeAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                            DisplayAdListener adListener) {

        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        displayCustomNativeAdToView(flMain, new AdRequest(builder));
    }

    public void displayCustomNativeAdToView(FrameAdLayout flMain, AdRequest adRequest) {
        if (isPremiumEnable()) {
            flMain.removeShimmer();
            notifyInvalidRequest(flMain, adRequest);
        } else {
            if (isRemoveShimmer()) flMain.removeShimmer();
            else flMain.setDefaultShimmerTimeout();
            // Custom native requests use InHouseAdType.NATIVE_LARGE for the template view.
            loadInHouseAdFromCache(InHouseAdType.NATIVE_LARGE, flMain.getTemplateView(), adRequest);
            displayCustomNativeAdToView(flMain.getMonetizeView(), adRequest);
        }

    }

    public void displayRectangleBannerAdToView(FrameAdLayout flMain) {
        displayRectangleBannerAdToView(flMain, null, null);
    }

    public void displayRectangleBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle) {
        displayRectangleBannerAdToView(flMain, layoutStyle, null);
    }

    public void displayRectangleBannerAdToView(FrameAdLayout flMain, DisplayAdListener adListener) {
        displayRectangleBannerAdToView(flMain, null, adListener);
    }

    public void displayRectangleBannerAdToView(FrameAdLayout flMain, AdLayoutConfig layoutStyle,
                                               DisplayAdListener adListener) {

        AdRequestBuilder builder = new AdRequestBuilder(1, 0);
        builder.layoutConfig = layoutStyle;
        builder.adListener = adListener;
        displayRectangleBannerAdToView(flMain, new AdRequest(builder));
    }

    public void displayRectangleBannerAdToView(FrameAdLayout flMain, AdRequest adRequest) {
        if (isPremiumEnable()) {
            flMain.removeShimmer();
            notifyInvalidRequest(flMain, adRequest);
        } else {
            if (isRemoveShimmer()) flMain.removeShimmer();
            else flMain.setDefaultShimmerTimeout();
            // Rectangle banners also use InHouseAdType.NATIVE_LARGE, the same in-house type as
            // custom native.
            loadInHouseAdFromCache(InHouseAdType.NATIVE_LARGE, flMain.getTemplateView(), adRequest);
            displayRectangleBannerAdToView(flMain.getMonetizeView(), adRequest);
        }
    }

    public boolean isPremiumEnable() {
        // Gate used by the FrameAdLayout display methods, loadInHouseAdFromCache, isRemoveShimmer
        // and allowShowIap.
        return PreferenceHelper.isPremium(this);
    }

    /**
     * Reports a failure as onIAdDisplayError followed by onIAdClosed, both with AdNetwork.NONE, so
     * a caller waiting for a close gets one. A null callback does nothing, and exceptions thrown
     * by the callback are swallowed.
     */
    public void callbackIAdFailed(AdCallback adCallback, String error) {
        if (adCallback != null) {
            try {
                final AdNetwork adNetwork = AdNetwork.NONE;
                adCallback.onIAdDisplayError(adNetwork, error);
                adCallback.onIAdClosed(adNetwork);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Checks only the in-house interstitial; loadAndShowInterstitial combines it with
     * isInterstitialAdLoaded to decide whether to show without loading.
     */
    public boolean isInHouseLoaded() {
        AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            InHouseInterstitialAd inHouseAd = ((AdDisplayWrapper) adDisplay).getInterstitialManager().inHouseAd;
            return inHouseAd != null && inHouseAd.isLoaded();
        }
        return false;
    }

    /**
     * Static, so it needs no activity; a null request is ignored, whereas the ViewGroup display
     * methods throw on null before they get here.
     */
    public static void notifyInvalidRequest(ViewGroup adContainer, AdRequest adRequest) {
        if (adRequest != null) {
            PreferenceHelper.notifyAdFailed(AdNetwork.NONE,
                    false, adContainer, "AdActivity => Invalid ad request.",
                    (DisplayAdListener) adRequest.builder.adListener);
        }
    }

    @Override
    public void handlePromoClick(String url) {
        if (url != null) {
            if (url.startsWith("market://")) {
                IntentUtils.openMarket(this, url);
            } else if (url.startsWith("uninstall://")) {
                String packageName = url.substring(12);
                try {
                    final Uri uri = Uri.parse(IntentUtils.CONSTANTS[0] + packageName);
                    final Intent intent =
                            new Intent(IntentUtils.CONSTANTS[13], uri);
                    // NEW_TASK together with CLEAR_TASK starts the target in a fresh task,
                    // clearing activities already in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (Throwable ignored) {
                }
            } else if (url.startsWith("in_app://")) {
                onProcessInAppPurchase();
            } else if (url.startsWith("force_close://")) {
                throw new IllegalStateException("force close");
            } else {
                IntentUtils.openUrl(this, url);
            }
        }
    }

    @Override
    public boolean handleWebViewClick(String url) {
        if (!HashUtil.isBlank(url) && url.startsWith("market://")) {
            IntentUtils.openMarket(this, url);
            return true;
        }
        return false;
    }

    @Override
    public List ignoreKeys() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove keys.
        return Arrays.asList(new String[]{"promo_force", "promo_title",
                "promo_msg", "promo_uri"});
    }

    @Override
    public void throwInvalidPackage() {
        // Throws only when the local force_stop1 preference is true; otherwise returns with no
        // effect.
        if (PreferenceHelper.getBoolean(this, "force_stop1", false)) {
            throw new IllegalStateException();
        }
    }

    /**
     * Clears SdkInitState.initialized, then invokes a declared static no-argument
     * resetInitializeSDK on three bridge SDK classes through reflection, each in its own try, so a
     * missing method skips only that SDK. With adDisplay present it then drops every interstitial
     * the manager holds and clears the global ad caches; otherwise only the SDK resets happen.
     */
    public void exitInterstitialAd() {
        SdkInitState.initialized.set(false);
        // Reset the bridged SDKs' initialization state via reflection
        try {
            int initState = PangleSdk.DEFAULT_VALUE;
            Method resetMethod = PangleSdk.class.getDeclaredMethod("resetInitializeSDK", new Class[0]);
            resetMethod.setAccessible(true);
            resetMethod.invoke(null);
        } catch (Throwable ignored) {
        }
        try {
            int initState = UnitySdk.DEFAULT_VALUE;
            Method resetMethod = UnitySdk.class.getDeclaredMethod("resetInitializeSDK", new Class[0]);
            resetMethod.setAccessible(true);
            resetMethod.invoke(null);
        } catch (Throwable ignored) {
        }
        try {
            int initState = MBridgeSdk.defaultValue;
            Method resetMethod = MBridgeSdk.class.getDeclaredMethod("resetInitializeSDK");
            resetMethod.setAccessible(true);
            resetMethod.invoke(null);
        } catch (Throwable ignored) {
        }

        final AdDisplay adDisplay = this.adDisplay;
        if (adDisplay != null) {
            final InterstitialManager inter = ((AdDisplayWrapper) adDisplay).getInterstitialManager();
            inter.admobAd = null;
            inter.inHouseAd = null;
            BaseInterstitialAd pangleAd = inter.pangleAd;
            // adDestroy runs before the field is nulled, so the ad is released and not just
            // dereferenced.
            if (pangleAd != null) pangleAd.adDestroy();
            inter.pangleAd = null;
            BridgeInterstitialAd bridgeAd = inter.bridgeAd;
            if (bridgeAd != null) bridgeAd.adDestroy();
            inter.bridgeAd = null;
            try {
                // AdCache fields are static, so this clears cached ads and requests for every
                // activity, not only this one.
                AdCache.cachedAds.clear();
                AdCache.cachedRequests.clear();
            } catch (Throwable ignored) {
            }
        }
    }

    public String getClassSimpleName() {
        // Falls back to activity if reading the class name throws; the result forms the per-class
        // timeout key read by allowShowAdBackPress.
        String name = "activity";

        try {
            name = getClass().getSimpleName();
        } catch (Throwable ignored) {
        }

        return name;
    }

    /**
     * Creates a transparent, no-cache WebView whose link handling goes through PromoWebViewClient.
     * An http or https url is loaded over the network only while connected; any other string,
     * including an http url while offline, is rendered as inline HTML. A null url throws
     * NullPointerException at startsWith.
     */
    public WebView buildWebView(final String url) {
        WebView webView = new WebView(this);
        webView.setBackgroundColor(0x00000000);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new PromoWebViewClient(this));

        if ((url.startsWith("http://")
                || url.startsWith("https://"))
                && NetworkUtils.isConnected(this)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }

        return webView;
    }

    /**
     * Returns true for a null or empty array, and stops with true at the first entry
     * HashUtil.isBlank reports as blank; it is false only when every entry is non-blank. Example:
     * one non-blank and one blank entry gives true, two non-blank entries give false.
     */
    @Override
    public boolean isEmpty(final String[] dexes) {
        boolean m = true;
        if (dexes != null && dexes.length > 0) {
            for (String dex : dexes) {
                m = HashUtil.isBlank(dex);
                if (m) {
                    break;
                }
            }
        }
        return m;
    }

    /**
     * The key is the runtime class simple name, a colon and the container's hashCode, for example
     * MainActivity:12345. Putting the same container again overwrites its entry, so each container
     * is tracked once; if the class name cannot be read, the clz_tag: prefix is used.
     */
    public void putAdContainer(ViewGroup mAdContainer) {
        if (mAdContainer != null) {
            try {
                String clazzTag = "clz_tag:";
                try {
                    clazzTag = getClass().getSimpleName().concat(":");
                } catch (Throwable ignored) {
                }
                final String tag = clazzTag + mAdContainer.hashCode();
                viewMap.put(tag, mAdContainer);
            } catch (Throwable ignored) {
            }
        }
    }

    public int getNegativeTextColor() {
        return 1140850688;
    }

    public void postSync(final Runnable runnable) {
        // The checkUiThread variants wrap the runnable in UiRunnable, passing 0 for immediate
        // posts and 1 for delayed ones, before handing it on.
        post(runnable, true);
    }

    public void post(final Runnable runnable, final boolean checkUiThread) {
        if (checkUiThread) post(new UiRunnable(this, runnable, 0));
        else post(runnable);
    }

    public void post(final Runnable runnable) {
        // runOnUiThread runs the runnable immediately when called on the UI thread, and queues it
        // otherwise.
        runOnUiThread(runnable);
    }

    public void postDelayedSync(final Runnable runnable, final long timeout) {
        postDelayed(runnable, timeout, true);
    }

    public void postDelayed(final Runnable runnable, final long timeout, final boolean checkUiThread) {
        if (checkUiThread) postDelayed(new UiRunnable(this, runnable, 1), timeout);
        else postDelayed(runnable, timeout);
    }

    public void postDelayed(final Runnable runnable, final long timeout) {
        // A timeout of zero or less goes through post, so it may run synchronously on the UI
        // thread instead of being queued; positive timeouts go to the main-looper handler.
        if (timeout <= 0) {
            post(runnable);
        } else {
            getHandler().postDelayed(runnable, timeout);
        }
    }

    public void removeCallbacks(final Runnable runnable) {
        // Only callbacks posted through getHandler are removed; runnables sent via post or
        // runOnUiThread, including postDelayed calls with a timeout of zero or less, are not on
        // this handler.
        getHandler().removeCallbacks(runnable);
    }

    public void removeCallbacks(final Runnable runnable, final Object o) {
        getHandler().removeCallbacks(runnable, o);
    }

    public void showButtonResetAnalyticsData(final View view) {
        // Shows the view only while the analytics reset window is open, the same time condition
        // that resetAnalyticsData checks.
        if (System.currentTimeMillis() < AdConfig.analyticsResetDeadline) {
            setVisibility(view, View.VISIBLE);
        } else {
            setVisibility(view, View.GONE);
        }
    }

    private final boolean IS_FRAGMENT = false;
    /**
     * Guards the lazy creation in getHandler; final and assigned in the constructor, so it exists
     * before any call.
     */
    private final Object mLock;
    /**
     * Tracked ad containers keyed by class name and hashCode; a ConcurrentHashMap, so the
     * lifecycle walks tolerate puts made meanwhile.
     */
    private final Map<String, ViewGroup> viewMap = new ConcurrentHashMap<>();
    /**
     * Created lazily by prepareAdInstance and, in the code here, always an AdDisplayWrapper, which
     * every cast relies on.
     */
    protected AdDisplay adDisplay;
    /**
     * Points to the RewardedVideoManager singleton once loadRewardedVideo has run, and is nulled
     * in onDestroy.
     */
    protected RewardedManager rewardedVideoManager;
    private volatile Handler mMainHandler;
    /**
     * Set when the activity object is constructed, before onCreate; allowShowAdBackPress measures
     * the per-class remote timeout from it.
     */
    public long mStartTime = System.currentTimeMillis();
}
