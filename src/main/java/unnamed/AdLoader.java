/*
 * Loads one banner or native ad into container by trying the sources of order in turn. For ADM
 * entries loadNext requests a BANNER-size AdView from AdMob, and for the rest an in-house
 * NativeAdController. It moves to the next index on each failure, and when the list runs out it
 * reports an error through the request's callback and listener. On success, onLoaded hands the ad
 * to the request's callback when there is one. Otherwise it renders the ad into container with
 * NativeAdLoader.show and options.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.ads.NativeAdController;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;

/**
 * The splash's AdDisplay, and the base of the banner/native loaders: loadNext tries the sources of order in turn
 * (AdMob as a network banner, then an in-house ad of nativeType) and ends in the request's callback, which then
 * renders the ad, or renders it into container itself.
 */
public class AdLoader extends AdDisplay {
    /**
     * This must be set before loadNext, since every outcome reads request.builder.
     */
    public AdRequest request;
    public final List<AdType> order;
    public final ViewGroup container;
    public final int nativeType;
    public NativeAdOptions options;
    private Handler handler;

    /**
     * With no order and no container, loadNext fails at once; this form serves the inherited
     * interstitial loading.
     */
    public AdLoader(Activity activity) {
        this(activity, null, null, 0);
    }

    public AdLoader(Context context, List<AdType> order, ViewGroup container, int nativeType) {
        super(context);
        this.order = order;
        this.container = container;
        this.nativeType = nativeType;
    }

    public Handler getHandler() {
        // The handler is created lazily on the main looper, once per loader.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public void loadNext(final int index) {
        Context context = contextRef.get();
        if (context == null || container == null || order == null || index >= order.size()) {
            DisplayUtil.reportError(AdType.NONE, container, "AdLoader => No ad to show.", request.builder.callback);
            if (request.builder.listener != null) request.builder.listener.onAdFailed("No ad to show.");
            return;
        }
        if (order.get(index) == AdType.ADM) {
            final AdView adView = new AdView(context);
            // nativeType 1 selects the smart banner unit; any other value selects the native unit.
            adView.setAdUnitId(nativeType == 1 ? AdConfig.smartBannerId : AdConfig.nativeId);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    onLoaded(AdType.ADM, adView);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // The failed view is destroyed before the next source is tried.
                    adView.destroy();
                    loadNext(index + 1);
                }
            });
            adView.loadAd(AdConfig.newAdRequest());
        } else {
            final NativeAdController controller = new NativeAdController(context);
            controller.listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The in-house ad is passed on as the controller's details, not as the
                    // controller itself.
                    onLoaded(AdType.MAD, controller.details);
                }

                @Override
                public void onAdFailed(String message) {
                    loadNext(index + 1);
                }
            };
            controller.load();
        }
    }

    private void onLoaded(AdType type, Object adData) {
        Context context = contextRef.get();
        // A callback takes over rendering. Without one, the ad is rendered here, and nothing
        // happens if the context is gone.
        if (request.builder.callback != null) {
            request.builder.callback.onAdShown(type, container, adData);
        } else if (context != null) {
            NativeAdLoader.show(context, container, options, adData, nativeType, request.builder.listener);
            if (request.builder.listener != null) request.builder.listener.onAdLoaded();
        }
    }
}
