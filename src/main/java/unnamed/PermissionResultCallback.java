package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

/**
 * Result of MainActivity's permissionLauncher: when the user came back with the required
 * permissions granted, the main screen opens.
 */
public final class PermissionResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public final int type;

    public PermissionResultCallback(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK && activity.hasRequiredPermission()) {
            activity.onPermissionGranted(6003);
        }
    }
}
