/*
 * Shows a dialog after a permission was refused for good. Cancel only closes it, and the settings
 * button opens this app's details page in system settings, where the user can grant the
 * permission. The class has one static entry point and cannot be instantiated.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;

/** Tells the user a permission was denied for good and offers the app's system settings page. */
public final class PermissionDeniedHandler {
    private PermissionDeniedHandler() {
    }

    public static void handle(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_permission_denied)
                .setMessage(R.string.dialog_message_permission_denied)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_settings, (dialog, which) -> {
                    // A settings screen that cannot be started is ignored, so the tap never
                    // crashes the app.
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    } catch (Throwable ignored) {
                    }
                }).show();
    }
}
