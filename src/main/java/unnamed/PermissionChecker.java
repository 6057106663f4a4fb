package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay (draw over other apps) permission.
 */
public final class PermissionChecker {
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the overlay-permission settings for result 8008 when the permission is missing and
     * returns true; false when there is nothing to ask or the screen cannot be opened.
     */
    public static boolean requestIfNeeded(Activity activity) {
        if (canDrawOverlays(activity)) {
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 8008);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
