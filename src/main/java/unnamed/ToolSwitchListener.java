/*
 * One change listener serves several switches and dispatches on the button id. The screenshot
 * switch acts only while the overlay permission is held. It then saves the preference, starts or
 * stops the floating service at the on-screen position of the screenshot icon, and posts a
 * SwitchEvent of type 2.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/**
 * Switches of the tools dialog: floating camera, floating screenshot button (needs the overlay
 * permission) and show touches.
 */
public final class ToolSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TranslucentActivity activity;
    public final View screenshotImage;

    public ToolSwitchListener(TranslucentActivity activity, View screenshotImage) {
        this.activity = activity;
        this.screenshotImage = screenshotImage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = button.getId();
        if (id == R.id.switch_camera) {
            activity.onCameraSwitchChanged(button, isChecked);
        } else if (id == R.id.switch_sc) {
            if (PermissionChecker.canDrawOverlays(activity)) {
                PrefsUtil.setFloatingScreenshotEnabled(activity, isChecked);
                // Index 0 receives x and index 1 receives y, in screen pixels.
                int[] location = new int[2];
                screenshotImage.getLocationOnScreen(location);
                FloatingScreenshotService.toggleService(activity, isChecked, location);
                screenshotImage.setSelected(isChecked);
                EventBusHelper.post(new SwitchEvent(2, isChecked));
            } else if (isChecked) {
                button.setChecked(false);
                PermissionChecker.requestIfNeeded(activity);
            }
        } else if (id == R.id.switch_show_touch) {
            PrefsUtil.prefs(activity).edit().putBoolean("pref_show_touches", isChecked).apply();
        }
    }
}
