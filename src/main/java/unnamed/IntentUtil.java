package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Store and web links. The store page address is a setting (system property "mad.store.url" or this field), so
 * the in-house ads' store-page check can be pointed at a local server.
 */
public final class IntentUtil {
    public static String storeUrl = System.getProperty("mad.store.url", "https://play.google.com/store/apps/details?id=");
    public static final String[] preferredEmailClients = { "com.google.android.gm" };

    public static String getAppUrl(String packageName) {
        return storeUrl + packageName;
    }

    /** A market:// link, or the store's web page for it when no store app takes it. */
    public static void openMarketLink(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openWebLink(context, getAppUrl(Uri.parse(url).getQueryParameter("id")));
        }
    }

    public static void openWebLink(Context context, String url) {
        if (url == null) return; // no link in the ad config
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openStorePage(Context context, String packageName) {
        openMarketLink(context, "market://details?id=" + packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** {first install time, last update time} of the package, zeros when it is not installed. */
    public static long[] getInstallTimes(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return new long[] { info.firstInstallTime, info.lastUpdateTime };
        } catch (PackageManager.NameNotFoundException e) {
            return new long[2];
        }
    }
}
