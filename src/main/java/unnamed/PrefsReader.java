package unnamed;

import android.content.Context;

public final class PrefsReader {
    public static String getString(Context context, String key, String defValue) {
        return AdConfig.readString(context, key, defValue);
    }

    /** The time the app was installed, 0 when unknown; release mode starts 20 minutes after it. */
    public static long readLastTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable e) {
            return 0L;
        }
    }
}
