package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public final class PreferenceHelper {
    /** Counts the saved recordings. */
    public static void onRecordSaved(Context context) {
        int count = PrefsUtil.prefs(context).getInt("pref_record_count", 0);
        PrefsUtil.prefs(context).edit().putInt("pref_record_count", count + 1).apply();
    }

    public static boolean hasCameraPermission(Context context) {
        return PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.CAMERA});
    }

    /** Asks for the camera with request code 6005, as the settings tab does. */
    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6005);
    }
}
