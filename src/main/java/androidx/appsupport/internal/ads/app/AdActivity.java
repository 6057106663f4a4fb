/*
 * Base activity that loads ads into its layouts, shows full-screen ads through an AdManager, and
 * keeps the banner and native ad views it hosts in step with its own lifecycle. An AdDisplay, made
 * lazily by initAds or by any of the three load methods, owns that manager. When no AdDisplay
 * exists, the show methods call the callback's dismissal directly so the caller's flow goes on.
 * Each load method builds an AdRequest, may register the target container in viewGroups, and posts
 * a LoadTask to the loader's handler, so loading happens after the call returns. onResume, onPause
 * and onDestroy then walk the registered containers to resume, pause or destroy the ad view each
 * one holds.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.ads.NativeAdController;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.AdLoadArgs;
import unnamed.AdRequestParams;
import unnamed.AdType;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.DisplayUtil;
import unnamed.EventBusHelper;
import unnamed.ListenerUtil;
import unnamed.ListUtil;
import unnamed.LoadTask;
import unnamed.ResultCallback;
import unnamed.AdDisplay;
import unnamed.AdManager;
import unnamed.BannerLoader;
import unnamed.ConfigLoader;
import unnamed.ListenerLoader;
import unnamed.AdLoader;
import unnamed.AdListener;
import unnamed.NativeAdOptions;

public class AdActivity extends BaseActivity {

    /**
     * Registered ad containers keyed by "<simple class name>:<container hash code>". Filled by
     * registerContainer, read by onResume and onPause, and emptied in onDestroy. Its iterators
     * don't throw if a registration happens during a walk.
     */
    public final ConcurrentHashMap viewGroups;

    /**
     * Null until initAds or a load method creates it; every method that reaches the AdManager
     * checks it first.
     */
    public AdDisplay adDisplay;

    public AdActivity() {
        viewGroups = new ConcurrentHashMap<>();
    }

    /**
     * Ignores null containers and swallows every error, so a failed registration only means the
     * lifecycle handlers skip that container. For a container with hash code 12345 in MainActivity
     * the key is "MainActivity:12345". Registering the same container again overwrites its entry
     * rather than adding a second one.
     */
    public final void registerContainer(ViewGroup container) {
        if (container == null) return;
        try {
            StringBuilder builder = new StringBuilder();
            String tag = "clz_tag:";
            // Falls back to the "clz_tag:" prefix if looking up the class name throws.
            try {
                tag = getClass().getSimpleName() + ":";
            } catch (Throwable ignored) {}
            viewGroups.put(builder.append(tag).append(container.hashCode()).toString(), container);
        } catch (Throwable ignored) {}
    }

    /**
     * Shows a full-screen interstitial, trying the ADM ad first and the MAD ad after it. Each type
     * is tried only when ListUtil.contains accepts it against adTypes.
     */
    public final void showInterstitialAd(ResultCallback callback) {
        AdType showingType = AdType.NONE;
        AdType madType = AdType.MAD;
        List adTypes = Collections.singletonList(madType);
        if (adDisplay != null) {
            AdManager manager = adDisplay.getManager();
            // Goes on only when the manager's show state isn't blocked and an ad exists: either an
            // ADM interstitial object or a MAD interstitial that reports ready. Otherwise it drops
            // to the shown-then-dismissed callback below with type NONE.
            if (!EventBusHelper.isBlocked(manager.getShowState(this))
                    && (manager.interstitialAd != null
                    || (manager.madInterstitial != null && manager.madInterstitial.isReady()))) {
                // Handed to the manager before any show attempt; failures below go through
                // manager.onShowFailed, not through this callback directly.
                manager.callback = callback;
                AdType admType = AdType.ADM;
                boolean attempted = false;
                if (manager.interstitialAd != null && ListUtil.contains(adTypes, admType)) {
                    boolean mediated;
                    // The adapter name comes from the interstitial's ResponseInfo. Any error in
                    // the lookup counts as not mediated, so the ad is shown normally.
                    try {
                        InterstitialAd interstitialAd = manager.interstitialAd;
                        String adapterClassName = null;
                        ResponseInfo responseInfo;
                        if (interstitialAd != null) {
                            responseInfo = interstitialAd.getResponseInfo();
                        } else {
                            responseInfo = null;
                        }
                        if (responseInfo != null) {
                            adapterClassName = responseInfo.getMediationAdapterClassName();
                        }
                        mediated = adapterClassName != null && (adapterClassName.equals(FacebookAdapter.class.getName())
                                || adapterClassName.equals(FacebookMediationAdapter.class.getName())
                                || adapterClassName.equals(UnityAdapter.class.getName())
                                || adapterClassName.equals(UnityMediationAdapter.class.getName()));
                    } catch (Throwable e) {
                        mediated = false;
                    }
                    // Interstitials served through the Facebook or Unity adapters are not shown from here
                    if (!mediated) {
                        // Marks ADM as tried, so the MAD fallback is skipped even if the ADM show
                        // throws. A throw is reported against ADM and ends in onShowFailed.
                        attempted = true;
                        try {
                            manager.interstitialAd.show(this);
                        } catch (Throwable e) {
                            manager.eventListener.reportError(admType, e.getMessage());
                            manager.eventListener.reportFailed(admType);
                            manager.onShowFailed();
                        }
                    }
                }
                // Reached when there is no ADM interstitial, ADM isn't allowed, or the ad came
                // through a Facebook or Unity adapter. A MAD ad that is missing, not ready or not
                // allowed is reported as a failure under type NONE.
                if (!attempted) {
                    NativeAdController madInterstitial = manager.madInterstitial;
                    if (madInterstitial == null || !madInterstitial.isReady() || !ListUtil.contains(adTypes, madType)) {
                        manager.eventListener.reportError(showingType, "The interstitial ad wasn't ready yet");
                        manager.eventListener.reportFailed(showingType);
                        manager.onShowFailed();
                    } else {
                        try {
                            manager.madInterstitial.show();
                        } catch (Throwable e) {
                            manager.eventListener.reportError(madType, e.getMessage());
                            manager.eventListener.reportFailed(madType);
                            manager.onShowFailed();
                        }
                    }
                }
                // Returning here keeps the dismissal below from firing once a show was attempted.
                return;
            }
            // No eligible ad: the callback gets onShown and then onDismissed(NONE). Here these
            // calls are not guarded, unlike the null-display branch, where callback errors are
            // swallowed.
            if (callback != null) {
                callback.onShown();
                callback.onDismissed(showingType);
            }
        } else {
            if (callback != null) {
                try {
                    callback.onShown();
                    callback.onDismissed(showingType);
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Passes the show flag to the manager. Without an AdDisplay the callback sees onShown and then
     * onDismissed(NONE), and any exception it throws is ignored.
     */
    public final void showAdWithCallback(ResultCallback callback, boolean show) {
        if (adDisplay != null)
            adDisplay.getManager().showAd(this, callback, show);
        else {
            if (callback != null) {
                try {
                    AdType type = AdType.NONE;
                    callback.onShown();
                    callback.onDismissed(type);
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Shows when at least AdConfig.adIntervalMs has passed since the last ad, and otherwise asks
     * hasAdFor with the configured rate and type id. With an interval of 30000 ms and the last ad
     * 40000 ms ago, show is true. A lastShowTime of 0 means no ad yet, so only hasAdFor decides.
     */
    public final void showAdOrFallback(ResultCallback callback) {
        boolean show = false;
        if (adDisplay != null) {
            AdManager manager = adDisplay.getManager();
            show = manager.lastShowTime > 0L
                    && System.currentTimeMillis() - manager.lastShowTime >= AdConfig.adIntervalMs;
        }
        if (!show) show = adDisplay != null && adDisplay.hasAdFor(AdConfig.ratePercent, AdConfig.adTypeId);
        showAdWithCallback(callback, show);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before initAds, so subclasses can set things up before the AdDisplay
        // starts loading.
        onAdsReady();
        initAds();
    }

    public void onAdsReady() {}

    public void initAds() {
        // Reuses an AdDisplay that a load method already made; load is called either way.
        if (adDisplay == null) adDisplay = new AdDisplay(this);
        adDisplay.load(this, null);
    }

    /**
     * Shows an ad and then finishes the activity through FinishCallback. The delay adds to the
     * required gap: with adIntervalMs 30000 and delay 5000, the last ad must be at least 35000 ms
     * old. If it isn't, or no ad has been shown, onDismissed runs at once and the activity
     * finishes straight away.
     */
    public final void showAdAfterDelay(int delay) {
        AdType showingType = AdType.NONE;
        FinishCallback callback = new FinishCallback((CleverAdActivity) this);
        if (adDisplay != null) {
            AdManager manager = adDisplay.getManager();
            boolean result = manager.lastShowTime > 0L
                    && System.currentTimeMillis() - manager.lastShowTime >= AdConfig.adIntervalMs + delay;
            if (result) {
                manager.showAd(this, callback, true);
            } else {
                callback.onDismissed(showingType);
            }
        } else {
            try {
                callback.onDismissed(showingType);
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (adDisplay != null) adDisplay.getManager();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) adDisplay.getManager();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Only the first child of each container is inspected, so an ad view must be the
        // container's first child to be resumed. Each container has its own try, so one failing
        // view doesn't stop the loop.
        if (adDisplay != null && viewGroups != null) {
            try {
                for (Object key : viewGroups.keySet()) {
                    ViewGroup group = (ViewGroup) viewGroups.get(key);
                    if (group == null) continue;
                    if (group.getChildCount() > 0) {
                        try {
                            View view = group.getChildAt(0);
                            if (view instanceof AdView) {
                                ((AdView) view).resume();
                            } else if (view instanceof AdManagerAdView) {
                                ((AdManagerAdView) view).resume();
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable e) {
                // Logged only when AdConfig.adLog is on.
                if (AdConfig.adLog) DisplayUtil.log(new StringBuilder("Error while resume ad: ").append(e.getMessage()).toString());
            }
            adDisplay.getManager().getClass();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Same walk as onResume. It pauses banners, then stops playback in any in-house native
        // ad's media view.
        if (adDisplay != null && viewGroups != null) {
            try {
                for (Object key : viewGroups.keySet()) {
                    ViewGroup group = (ViewGroup) viewGroups.get(key);
                    if (group == null) continue;
                    if (group.getChildCount() > 0) {
                        try {
                            View view = group.getChildAt(0);
                            if (view instanceof AdView) {
                                ((AdView) view).pause();
                            } else if (view instanceof AdManagerAdView) {
                                ((AdManagerAdView) view).pause();
                            }
                        } catch (Throwable ignored) {}
                    }
                    // A separate try, so a failure while pausing a banner doesn't skip the video
                    // check. setPlayWhenReady(false) pauses the player without releasing it.
                    if (group.getChildCount() > 0) {
                        try {
                            View view = group.getChildAt(0);
                            if (view instanceof NativeAdView) {
                                MediaView mediaView = ((NativeAdView) view).mediaView;
                                if (mediaView != null) {
                                    SimpleExoPlayer player = mediaView.player;
                                    if (player != null && player.isPlaying()) player.setPlayWhenReady(false);
                                }
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable e) {
                if (AdConfig.adLog) DisplayUtil.log(new StringBuilder("Error while pause ad: ").append(e.getMessage()).toString());
            }
            adDisplay.getManager().getClass();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Hands each registered container to AdHelper.destroyAdViews, then clears the map so the
        // destroyed views aren't held.
        if (adDisplay != null && viewGroups != null) {
            try {
                for (Object key : viewGroups.keySet()) {
                    ViewGroup group = (ViewGroup) viewGroups.get(key);
                    if (group == null) continue;
                    AdHelper.destroyAdViews(group);
                }
                viewGroups.clear();
            } catch (Throwable e) {
                if (AdConfig.adLog) DisplayUtil.log(new StringBuilder("Error while destroy ad: ").append(e.getMessage()).toString());}
        }
        super.onDestroy();
    }

    @SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
    public final boolean isAdAvailable(int ratePercent, int adTypeId) {
        return adDisplay != null && adDisplay.hasAdFor(ratePercent, adTypeId);
    }

    /**
     * Looks up the container by id and loads into it with a request that has neither listener nor
     * callback. A null result from findViewById is not rejected here.
     */
    public final void loadAdIntoView(int rootId) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.listener = null;
        builder.callback = null;
        AdRequest adRequest = new AdRequest(builder);
        ViewGroup view = findViewById(rootId);
        loadAdWithConfig(view, adRequest);
    }

    /**
     * Loads a banner with no listener or callback. Steps run in order: request check, container
     * registration, AdDisplay creation, then the loader is posted.
     */
    public final void loadBannerAd(ViewGroup view) {
        AdType type = AdType.NONE;
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.listener = null;
        builder.callback = null;
        AdRequest request = new AdRequest(builder);
        // An invalid request is reported through DisplayUtil.reportError and stops before any
        // container is registered or AdDisplay created.
        if (EventBusHelper.isInvalidRequest(this)) {
            DisplayUtil.reportError(type, view, "AdActivity => Invalid ad request.", builder.callback);
            return;
        }
        if (!ListenerUtil.isValid(builder.listener)) registerContainer(view);
        if (adDisplay == null) adDisplay = new AdDisplay(this);
        if (adDisplay != null) {
            // Uses the context the AdDisplay holds, and falls back to the target view's context
            // when that reference is empty.
            Context context = adDisplay.contextRef.get();
            if (context == null && view != null) context = view.getContext();
            AdLoader loader = new BannerLoader(context, adDisplay.getDisplayConfig(), view);
            loader.request = request;
            // Posting a LoadTask on the loader's own handler means the load runs after this method
            // returns.
            loader.getHandler().post(new LoadTask(loader));
        } else {
            DisplayUtil.reportError(type, view, "AdActivity => AdDisplay is null.", builder.callback);
        }
    }

    /**
     * Same flow as loadBannerAd, but with a ListenerLoader and the caller's listener and callback.
     * Errors before loading go to that callback.
     */
    public final void loadAdWithListener(ViewGroup view, AdListener listener, AdCallback callback) {
        AdType type = AdType.NONE;
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.listener = listener;
        builder.callback = callback;
        AdRequest request = new AdRequest(builder);
        if (EventBusHelper.isInvalidRequest(this)) {
            DisplayUtil.reportError(type, view, "AdActivity => Invalid ad request.", builder.callback);
            return;
        }
        // A container is registered only when ListenerUtil.isValid rejects the listener;
        // containers with a valid listener stay out of the lifecycle handling.
        if (!ListenerUtil.isValid(builder.listener)) registerContainer(view);
        if (adDisplay == null) adDisplay = new AdDisplay(this);
        if (adDisplay != null) {
            Context context = adDisplay.contextRef.get();
            if (context == null && view != null) context = view.getContext();
            AdLoader loader = new ListenerLoader(context, adDisplay.getDisplayConfig(), view);
            loader.request = request;
            loader.getHandler().post(new LoadTask(loader));
        } else DisplayUtil.reportError(type, view, "AdActivity => AdDisplay is null.", builder.callback);
    }

    /**
     * Same flow with a ConfigLoader and a prebuilt request. The request must be non-null, since
     * its builder is read before any check.
     */
    public final void loadAdWithConfig(ViewGroup view, AdRequest request) {
        AdType type = AdType.NONE;
        if (EventBusHelper.isInvalidRequest(this)) {
            DisplayUtil.reportError(type, view, "AdActivity => Invalid ad request.", request.builder.callback);
            return;
        }
        if (!ListenerUtil.isValid(request.builder.listener)) registerContainer(view);
        if (adDisplay == null) adDisplay = new AdDisplay(this);
        if (adDisplay != null) {
            Context context = adDisplay.contextRef.get();
            if (context == null && view != null) context = view.getContext();
            AdLoader loader = new ConfigLoader(context, adDisplay.getDisplayConfig(), view);
            loader.request = request;
            loader.getHandler().post(new LoadTask(loader));
        } else
            DisplayUtil.reportError(type, view, "AdActivity => AdDisplay is null.", request.builder.callback);
    }

    /**
     * A delay of zero or less goes to runOnUiThread, which runs at once when already on the main
     * thread. Positive delays go to a Handler on the main looper.
     */
    public final void postDelayed(Runnable runnable, long delay) {
        if (delay <= 0) runOnUiThread(runnable);
        else {
            // Double-checked creation under lock, so callers racing here make only one handler.
            if (mainHandler == null) {
                synchronized (lock) {
                    if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * An ad slot: the shimmer goes after the default timeout, an in-house ad from the cache goes into the template
     * layer when args.preload, and the network ad (or the in-house one) into the monetize layer.
     */
    public final void loadAdIntoLayout(FrameAdLayout adLayout, AdLoadArgs args, AdCallback callback) {
        if (adLayout == null) return;
        adLayout.setDefaultShimmerTimeout();
        if (args != null && args.preload) DisplayUtil.bindTemplate(this, adLayout.getTemplateView(), true, null, null);
        loadAd(adLayout.getMonetizeView(), new AdRequestParams(), callback);
    }

    /**
     * Shortcut for loadAdIntoLayout with preload set and no callback.
     */
    public final void showAd(FrameAdLayout adLayout) {
        AdLoadArgs args = new AdLoadArgs();
        args.preload = true;
        loadAdIntoLayout(adLayout, args, null);
    }

    /** With a callback the loaded ad goes to it to render; without one it is rendered into view. */
    public final void loadAd(ViewGroup view, AdRequestParams params, AdCallback callback) {
        loadAdWithListener(view, null, callback);
    }

    /** The callback renders the ad into the caller's own layout. */
    public final void displayCustomNativeAdToView(ViewGroup view, NativeAdOptions options, AdCallback callback) {
        loadAdWithListener(view, null, callback);
    }

    /**
     * Made lazily by postDelayed; lock guards its creation.
     */
    public Handler mainHandler;
    public final Object lock = new Object();
}
