package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * The ad library's settings: static fields filled by AdHelper.loadConfigFromContext, and the store they are read
 * from (SharedPreferences "ad-support_preferences", every value a string; the remote config and the library write it
 * through putString). A key the store lacks is read from the app's string resource of the same name, if any.
 */
public final class AdConfig {
    public static final String PREFS_NAME = "ad-support_preferences";

    public static boolean requestConsent, admobLimit, openAdUnlimited, firstAdCache, adRelease, adLog, adLimit;
    public static String publisherId, appId, interstitialId, nativeId, nativeBannerId, smartBannerId, rewardedId, appOpenId;
    public static String idleTime, privacyUrl, storeUrl, feedback;
    public static int impressions, interstitialRate = 100, interstitialLevel, interstitialThreshold, interstitialMaxClick, maxRewarded, appTimeout;
    /** Open ad on resume: the least time away (ms); adReleaseTime: the time from which release mode is on. */
    public static long openAdTimeout = 30_000L, adTimeout = 10_000L, adReleaseTime;
    public static boolean nonPersonalizedAds, analyticsEnabled;
    /** The interstitial interval gate, and the chance (percent) and ad type showAdOrFallback asks for. */
    public static long adIntervalMs = 30_000L;
    public static int ratePercent = 100, adTypeId = 3;

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        String value = context == null ? null : prefs(context).getString(key, null);
        int res = value != null || context == null ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (res != 0) value = context.getString(res);
        return value == null ? defValue : value;
    }

    /** A Google ad request; after a non-personalised consent it carries the AdMob adapter's "npa" extra. */
    public static com.google.android.gms.ads.AdRequest newAdRequest() {
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public static String getString(Context context, String key, String defValue) {
        return readString(context, key, defValue);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        String value = readString(context, key, null);
        return value == null ? defValue : Boolean.parseBoolean(value.trim());
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, key, defValue);
    }

    public static int readNumber(Context context, int defValue, String key) {
        return (int) getLong(context, defValue, key);
    }

    public static long getLong(Context context, long defValue, String key) {
        return EventBusHelper.parseLong(readString(context, key, null), defValue);
    }

    public static boolean isConsentEnabled() {
        return requestConsent;
    }

    public static boolean isActivityInvalid(Activity activity) {
        return PermissionState.isActivityInvalid(activity);
    }

    public static SimpleExoPlayer createPlayer(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }

    /** Free bytes of the external storage, 0 when it is not mounted. */
    public static long getAvailableBytes() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0L;
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
