/*
 * Loads one interstitial for a context, and loads it again after it closes, trying ad sources in
 * the configured interstitial order. The private load walks that list by index. ADM entries use
 * Google's InterstitialAd API and every other entry uses an in-house NativeAdController. Each load
 * failure moves on to the next index, and when the list runs out the listener gets onAdFailed. A
 * loaded ad is stored in the AdManager, whose onAdShown and onAdClosed track the showing state and
 * end the pending show request. After the ad closes, loading restarts from the first source so
 * another interstitial is ready.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appsupport.madnetwork.ads.NativeAdController;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

/**
 * An activity's ads: its interstitial (loaded in the interstitial priority order, AdMob then the in-house network by
 * default, and loaded again once it closes) and the native priority order its banner/native loaders use.
 */
public class AdDisplay {
    /**
     * The context is held weakly so the display does not keep an activity alive; once it is
     * collected, the next load step ends in failure.
     */
    public final WeakReference<Context> contextRef;
    public final AdManager manager = new AdManager();
    private final Random random = new Random();

    public AdDisplay(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public AdManager getManager() {
        return manager;
    }

    /**
     * Returns the same manager as getManager.
     */
    public AdManager getAdData() {
        return manager;
    }

    public List<AdType> getDisplayConfig() {
        return AdPriorityManager.getInstance().getNativeOrder(contextRef.get());
    }

    /** An interstitial is loaded and the chance of ratePercent in 100 comes up (100 = always). */
    public boolean hasAdFor(int ratePercent, int adTypeId) {
        // nextInt(100) yields 0 to 99, so a rate of 100 always passes, 0 never passes, and 30
        // passes for 30 of the 100 values.
        return manager.ad != null && random.nextInt(100) < ratePercent;
    }

    public void load(Activity activity, AdListener listener) {
        load(AdPriorityManager.getInstance().getInterstitialOrder(activity), 0, listener);
    }

    private void load(final List<AdType> order, final int index, final AdListener listener) {
        final Context context = contextRef.get();
        // This is also where the chain ends: the index is past the last source, or the context is
        // gone.
        if (context == null || index >= order.size()) {
            if (listener != null) listener.onAdFailed("No interstitial ad.");
            return;
        }
        if (order.get(index) == AdType.ADM) {
            InterstitialAd.load(context, AdConfig.interstitialId, AdConfig.newAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loaded) {
                    // Both references point at the loaded ad; manager.ad is the one hasAdFor
                    // checks.
                    manager.interstitialAd = loaded;
                    manager.ad = loaded;
                    loaded.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            manager.onAdShown(AdType.ADM);
                            if (listener != null) listener.onAdShown();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            manager.onAdClosed(AdType.ADM);
                            if (listener != null) listener.onAdClosed();
                            // Loading restarts at the first source, not the next one, after
                            // onAdClosed has cleared the old ad.
                            load(order, 0, listener);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                            // A show failure is logged and ends the pending request with onFailed
                            // and then onDismissed; no new load starts here.
                            manager.eventListener.reportError(AdType.ADM, error.getMessage());
                            manager.eventListener.reportFailed(AdType.ADM);
                        }
                    });
                    if (listener != null) listener.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    load(order, index + 1, listener);
                }
            });
        } else {
            final NativeAdController controller = new NativeAdController(context);
            controller.listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    manager.madInterstitial = controller;
                    manager.ad = controller;
                    if (listener != null) listener.onAdLoaded();
                }

                @Override
                public void onAdFailed(String message) {
                    // Falls through to the next source as the AdMob branch does; this listener
                    // also passes shown and closed events to the manager and the caller.
                    load(order, index + 1, listener);
                }

                @Override
                public void onAdShown() {
                    manager.onAdShown(AdType.MAD);
                    if (listener != null) listener.onAdShown();
                }

                @Override
                public void onAdClosed() {
                    manager.onAdClosed(AdType.MAD);
                    if (listener != null) listener.onAdClosed();
                    load(order, 0, listener);
                }
            };
            controller.load();
        }
    }
}
