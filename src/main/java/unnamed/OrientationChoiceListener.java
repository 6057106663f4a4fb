/*
 * Single-choice listener: the tapped index is stored as pref_orientation, applied to the settings
 * tab, and the dialog is closed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** Saves the chosen orientation (0 auto, 1 portrait, 2 landscape). */
public final class OrientationChoiceListener implements DialogInterface.OnClickListener {
    public final MySettingTabView tab;

    public OrientationChoiceListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is saved unchanged, so the dialog's item order must match the values 0 auto, 1
        // portrait, 2 landscape.
        tab.activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putInt("pref_orientation", which).apply();
        MySettingTabView.applyOrientation(tab, which);
        dialog.dismiss();
    }
}
