package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

public final class PermissionUtils {
    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionUtil.hasPermissions(context, permissions);
    }

    /**
     * Whether the system dialog may still be shown for these permissions: they were never asked for (the picker
     * marks an answered request under FormatUtil.toKey("p" + permissions) in the default preferences), or the
     * system wants a rationale for one of them.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        StringBuilder builder = new StringBuilder("p");
        for (String permission : permissions) {
            builder.append(permission);
        }
        if (!PreferenceManager.getDefaultSharedPreferences(activity).contains(FormatUtil.toKey(builder.toString()))) {
            return true;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
