/*
 * Loads native ads from one ad network at a time and hands the stored ads out, one per call, into
 * view containers. loadNativeAdsManager picks the network at adRecyclerIndex and then advances the
 * index. The network comes from the display's own network manager when it has one, otherwise from
 * the shared AdNetworkManager. Only ADM leads to a request: an AdLoader built for up to maxRequest
 * ads. Every other outcome ends in notifyAdFailed. Items kept through putAdItem go into mAdItems,
 * populateNativeAdsManager cycles through them with adPosition, and onDestroy releases each item
 * before clearing the list.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AdBridge;
import unnamed.AdBridgeDestroyer;
import unnamed.AdConfig;
import unnamed.AdDisplay;
import unnamed.AdDisplayWrapper;
import unnamed.AdLayoutConfig;
import unnamed.AdLog;
import unnamed.AdNetwork;
import unnamed.AdNetworkManager;
import unnamed.AdRequestFactory;
import unnamed.AdSdkHelper;
import unnamed.DefaultsHolder;
import unnamed.NativeAdBinder;

public class NativeAdRecyclerActivity extends FlexAdActivity {

    /**
     * One listener object is reused by every load. Its three fields are overwritten on each call,
     * so it carries the display, priority network and caller listener of the latest call only.
     */
    private final k internalAdListener = new k(this);

    public interface AdRecyclerListener {
        void onAdsLoaded();

        void onAdError(String message);
    }

    /**
     * The synchronizedList wrapper locks each single add, get, size and clear call on the list.
     */
    final List<Object> mAdItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index of the next network to ask for. It is only ever incremented in this class, so each
     * attempt on a valid network moves the next call on to the following network.
     */
    int adRecyclerIndex;
    /**
     * Computed once while it is zero or below, then kept at no less than 1.
     */
    int adNetCount = 0;
    /**
     * Read cursor for populateNativeAdsManager. It grows by one per populate attempt and is taken
     * modulo the list size, so the stored ads are reused in turn.
     */
    int adPosition;

    AdLoader adLoader;
    /**
     * Holds the count from the most recent call that passed the request-blocked check.
     */
    int maxRequest;

    /**
     * Logs when logging is enabled and forwards to the listener only when it is not null.
     */
    public static void onNativeAdsLoaded(NativeAdRecyclerActivity activity,
                                         @Nullable AdRecyclerListener listener) {
        if (AdConfig.logEnabled) {
            AdLog.info("NativeAdRecyclerActivity, Ad loaded: forNativeAd");
        }
        if (null != listener) {
            listener.onAdsLoaded();
        }
    }

    public static void onNativeAdFailed(NativeAdRecyclerActivity activity,
                                        @Nullable AdRecyclerListener listener,
                                        final String message) {
        notifyAdFailed(listener, message);
    }

    /**
     * Uses the inherited adDisplay and sets no priority network.
     */
    public final void loadNativeAdsManager(final int maxRequest, @Nullable AdRecyclerListener listener) {
        loadNativeAdsManager(this.adDisplay, maxRequest, null, listener);
    }

    public final void loadNativeAdsManager(final int maxRequest, @Nullable AdNetwork adNetPriority,
                                           @Nullable AdRecyclerListener listener) {
        loadNativeAdsManager(this.adDisplay, maxRequest, adNetPriority, listener);
    }

    /**
     * The checks run in a fixed order: blocked request, null display, invalid network, maxRequest
     * below 1, priority match, then the ADM checks. Each failure sends exactly one error and
     * returns.
     */
    public final void loadNativeAdsManager(final AdDisplay adDisplay, final int maxRequest,
                                           @Nullable AdNetwork adNetPriority,
                                           @Nullable AdRecyclerListener listener) {
        // This check runs before maxRequest is stored, so a blocked call leaves the previous value
        // in place.
        if (AdConfig.isAdRequestBlocked(this)) {
            notifyAdFailed(listener, "Invalid ad request.");
            return;
        }
        this.maxRequest = maxRequest;
        if (adDisplay != null) {
            AdNetworkManager.getInstance().attach(this);
            // The network count and the network choice below both use the display's manager when
            // it is set, and the shared instance otherwise.
            if (adNetCount <= 0) {
                adNetCount = ((AdDisplayWrapper) adDisplay).networkManager == null ?
                        AdNetworkManager.getInstance().getNetworkCount(false) :
                        ((AdNetworkManager) ((AdDisplayWrapper) adDisplay).networkManager).getNetworkCount(false);
            }
            // Example: a manager that reports 0 networks still gives a count of 1.
            adNetCount = adNetCount <= 0 ? 1: adNetCount;
            final AdNetwork net = ((AdDisplayWrapper) adDisplay).networkManager == null ?
                    AdNetworkManager.getInstance().getNetwork(adRecyclerIndex, false) :
                    ((AdNetworkManager) ((AdDisplayWrapper) adDisplay).networkManager).getNetwork(adRecyclerIndex, false);

            if (AdNetwork.isValid(net)) {
                // A value of 0 fails here for any network. The upper limit of 5 is enforced only
                // in the ADM branch.
                if (maxRequest < 1) {
                    notifyAdFailed(listener, "maxRequest must be greater than 0 and less than 6");
                    return;
                }

                // When the current network is the priority one it is skipped. The index still
                // advances, so the next call tries the following network. The error goes through
                // internalAdListener instead of straight to the caller.
                if (null != adNetPriority && adNetPriority == net) {
                    internalAdListener.c = adDisplay;
                    internalAdListener.b = adNetPriority;
                    internalAdListener.a = listener;
                    // The index is advanced before the request, so a failing network does not
                    // block the next attempt.
                    adRecyclerIndex++;
                    notifyAdFailed(internalAdListener, net.name() + ": ad ignored");
                } else {
                    internalAdListener.c = adDisplay;
                    internalAdListener.b = adNetPriority;
                    internalAdListener.a = listener;
                    adRecyclerIndex++;
                    if (AdConfig.logEnabled) {
                        AdLog.info("NativeAdRecyclerActivity, Ad is loading [net: " + net.name() +
                                ", type: NativeAdRecycler]");
                    }
                    // Only ADM is requested. Any other valid network reports "not supported".
                    if (net == AdNetwork.ADM) {
                        k adListener = internalAdListener;
                        final Context context = this;
                        // A null or empty unit id fails before the SDK is touched.
                        if (TextUtils.isEmpty(AdConfig.nativeUnitId)) {
                            notifyAdFailed(adListener, "ADM (forUnifiedNativeAd): The Context or " +
                                    "ViewGroup or Ad Unit Id must not be null");
                            return;
                        } else if (!AdSdkHelper.isUnitIdEnabled(AdConfig.nativeUnitId)) {
                            notifyAdFailed(adListener, "ADM (forUnifiedNativeAd): UnitId "
                                    + "is not used");
                            return;
                        }
                        // Allowed range is 1 to 5. For example, 6 fails here, while 5 goes to
                        // loadAds with a count of 5.
                        if (maxRequest < 1 || maxRequest > 5) {
                            notifyAdFailed(adListener, "ADM (forUnifiedNativeAd): maxRequest "
                                    + "must be greater than 0 and less than 6");
                            return;
                        }
                        // A loader that is still loading makes the call return silently with no
                        // callback. A finished loader is replaced by a new one.
                        if (adLoader != null) {
                            if (adLoader.isLoading()) {
                                if (AdConfig.logEnabled) {
                                    AdLog.info("Ad is loading or loaded [net: ADM, type: "
                                            + "forNativeAd]");
                                }
                                return;
                            }
                        }
                        try {
                            adLoader = new AdLoader.Builder(context,
                                    AdConfig.nativeUnitId)
                                    .forNativeAd(new j(this, adListener))
                                    .withAdListener(new i(this, adListener))
                                    .build();
                            // A single ad uses loadAd. Larger counts use loadAds with the count.
                            if (maxRequest == 1) {
                                adLoader.loadAd(AdRequestFactory.create());
                            } else {
                                adLoader.loadAds(AdRequestFactory.create(), maxRequest);
                            }
                        } catch (Throwable e) {
                            // Errors thrown while building the loader or starting the load reach
                            // the listener as an ad error.
                            notifyAdFailed(adListener, "ADM (forNativeAd): " + e.getMessage());
                        }
                    } else {
                        notifyAdFailed(internalAdListener, net.name() + ": not supported");
                    }
                }
            } else {
                notifyAdFailed(listener, net.name() + " not found.");
            }
        } else {
            notifyAdFailed(listener, "BaseAdDisplay must be not null");
        }
    }

    /**
     * Shared error path: it logs when enabled, then calls onAdError if a listener is given.
     */
    public static void notifyAdFailed(@Nullable AdRecyclerListener listener,
                                      final String message) {
        if (AdConfig.logEnabled) {
            AdLog.error("NativeAdRecyclerActivity, Ad Failed: " + message);
        }
        if (null != listener) {
            listener.onAdError(message);
        }
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getNativeAdSize() {
        return mAdItems.size();
    }

    /**
     * The loader reference is dropped first. Each stored item is then destroyed according to its
     * type. For the custom NativeAdView this means releasing and clearing its media player.
     */
    @Override
    public void onDestroy() {
        adLoader = null;
        final List<Object> mAdItems = this.mAdItems;
        int pos = DefaultsHolder.value;
        if (!(mAdItems == null || mAdItems.isEmpty())) {
            for (final Object adObject : mAdItems) {
                try {
                    if (adObject instanceof NativeAdView) {
                        ((NativeAdView) adObject).destroy();
                    } else if (adObject instanceof AdView) {
                        ((AdView) adObject).destroy();
                    } else if (adObject instanceof AdManagerAdView) {
                        ((AdManagerAdView) adObject).destroy();
                    } else if (adObject instanceof androidx.appcompat.mad.widget.NativeAdView) {
                        final androidx.appcompat.mad.widget.NativeAdView nativeAdView =
                                ((androidx.appcompat.mad.widget.NativeAdView) adObject);
                        // A failure in release is ignored, and the player is set to null either
                        // way.
                        if (nativeAdView.mediaView != null && nativeAdView.mediaView.player != null) {
                            try {
                                nativeAdView.mediaView.player.release();
                            } catch (Throwable ignored) {
                            }
                            nativeAdView.mediaView.player = null;
                        }
                    }
                    // Both bridge hooks get every item after the type-specific cleanup. Each
                    // item's errors are swallowed, so one failing item does not stop the rest.
                    if (AdBridgeDestroyer.AdBridge != null) {
                        AdBridgeDestroyer.AdBridge.adDestroy(adObject);
                    }
                    if (AdBridge.AdBridge != null) {
                        AdBridge.AdBridge.adDestroy(adObject);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // Clearing makes getNativeAdSize return 0 after destroy.
        mAdItems.clear();
        super.onDestroy();
    }

    /**
     * A null item is refused with false. Otherwise the list's add result is returned, and any
     * exception also gives false.
     */
    public boolean putAdItem(Object adItem) {
        try {
            if (adItem != null) {
                return this.mAdItems.add(adItem);
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Returns false when no ad is stored, when adPosition is negative, or when populating throws.
     * Example: with 3 items and adPosition 4 it uses index 1, and adPosition becomes 5.
     */
    public final boolean populateNativeAdsManager(@NonNull ViewGroup adContainer, @Nullable NativeAdBinder binder,
                                                  @Nullable AdLayoutConfig adLayoutConfig) {
        Object adItem = null;
        if (!this.mAdItems.isEmpty() && adPosition > -1) {
            try {
                // The increment happens before get, so the cursor advances even if the lookup
                // throws.
                adItem = mAdItems.get(adPosition++ % mAdItems.size());
            } catch (Throwable ignore) {
            }
        }
        if (adItem != null) {
            try {
                // Success is whatever AdConfig.populateNativeAd reports.
                return AdConfig.populateNativeAd(this, adContainer, binder,
                        adLayoutConfig, adItem);
            } catch (Throwable e) {
                if (AdConfig.logEnabled) {
                    AdLog.error("populateNativeAdsManager: " + e.getMessage());
                }
            }
        }
        return false;
    }
}
