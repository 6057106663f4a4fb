package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Collections;

public final class DisplayUtil {
    public static void log(String message) {
        Log.d("AdSupport", message);
    }

    public static void reportError(AdType type, ViewGroup view, String message, AdCallback callback) {
        if (AdConfig.adLog) log(message);
        if (callback != null) callback.onAdError(type, view, message);
    }

    /** An in-house ad into an ad slot's template layer (see showNativeAd). */
    public static void bindTemplate(Activity activity, ViewGroup view, boolean fromCache, NativeAdOptions options, AdCallback callback) {
        showNativeAd(activity, view, 3, fromCache, options, callback);
    }

    /**
     * An in-house ad of nativeType (1 banner, 2 native banner, 3 native) into view; the ad list loader serves its
     * cached list while it is fresh (fromCache names that).
     */
    public static void showNativeAd(Activity activity, ViewGroup view, int nativeType, boolean fromCache, NativeAdOptions options, AdCallback callback) {
        if (EventBusHelper.isInvalidRequest(activity) || view == null) {
            reportError(AdType.NONE, view, "DisplayUtil => Invalid ad request.", callback);
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.callback = callback;
        AdLoader loader = new AdLoader(activity, Collections.singletonList(AdType.MAD), view, nativeType);
        loader.request = new AdRequest(builder);
        loader.options = options;
        loader.getHandler().post(new LoadTask(loader));
    }

    /** The real screen size in pixels. */
    public static android.util.Size getScreenSize(android.content.Context context) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new android.util.Size(metrics.widthPixels, metrics.heightPixels);
    }

    /** The video resolution setting ("720P" gives 720, the same key as PrefsUtil.getResolution). */
    public static int getVideoResolution(android.content.Context context) {
        String value = context.getSharedPreferences("screen-record_preferences", android.content.Context.MODE_PRIVATE)
                .getString("pref_resolution", "1080P").replaceAll("\\D", "");
        return value.isEmpty() ? 1080 : Integer.parseInt(value);
    }

    /** The long side of a video whose short side is res, at the screen's aspect ratio. */
    public static int getScaledDimension(int res, android.util.Size screen) {
        int shortSide = Math.min(screen.getWidth(), screen.getHeight());
        return shortSide <= 0 ? res : Math.round((float) res * Math.max(screen.getWidth(), screen.getHeight()) / shortSide);
    }
}
