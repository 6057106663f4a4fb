/*
 * Handles a tap in the quality choice dialog. It stores the tapped index under pref_quality, lets
 * the settings tab apply it, refreshes the size estimate and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** Saves the chosen video quality (0 auto, 1 high, 2 medium, 3 low) and updates the estimate. */
public final class QualityChoiceListener implements DialogInterface.OnClickListener {
    public final MySettingTabView tab;

    public QualityChoiceListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored as given, so the dialog's items must be in the same order as the 0
        // to 3 codes.
        tab.activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putInt("pref_quality", which).apply();
        MySettingTabView.applyQuality(tab, which);
        tab.updateEstimate();
        dialog.dismiss();
    }
}
