package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

/** Renders a loaded ad (a network ad view, or an in-house ad's details) into a container. */
public final class NativeAdLoader {
    public static void load(Activity activity, ViewGroup parentView, NativeAdOptions options, Object adData) {
        show(activity, parentView, options, adData, 3, null);
    }

    /**
     * An in-house ad goes into options.madNativeLayout (a NativeAdView layout), or the library's layout of nativeType;
     * with reuseViews a NativeAdView already in the container is bound again instead.
     */
    public static void show(Context context, ViewGroup parentView, NativeAdOptions options, Object adData, int nativeType, AdListener listener) {
        if (parentView == null || adData == null) return;
        View view;
        if (adData instanceof NativeMAdDetails) {
            NativeMAdDetails details = (NativeMAdDetails) adData;
            View current = parentView.getChildCount() > 0 ? parentView.getChildAt(0) : null;
            if (options != null && options.reuseViews && current instanceof NativeAdView) {
                AdHelper.bindNativeAd((NativeAdView) current, details, listener);
                return;
            }
            if (options != null && options.madNativeLayout != 0) {
                NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(options.madNativeLayout, parentView, false);
                AdHelper.bindNativeAd(adView, details, listener);
                view = adView;
            } else {
                view = AdHelper.createNativeAdView(context, details, nativeType, listener);
            }
        } else if (adData instanceof View) {
            view = (View) adData;
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        } else return;
        if (view == null) return;
        parentView.removeAllViews();
        parentView.addView(view);
    }
}
