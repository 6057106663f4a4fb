/*
 * Runs when the user picks an item in the countdown dialog: it stores the choice, applies it to
 * the settings tab, and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** Saves the chosen countdown: "off" for the first option, else the label ("3s"...). */
public final class CountdownChoiceListener implements DialogInterface.OnClickListener {
    public final MySettingTabView tab;

    public CountdownChoiceListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the picked index; for example, 2 stores countdownOptions[2], while index 0
        // never reads the array.
        String value = which == 0 ? "off" : tab.countdownOptions[which];
        // The value is saved first, then shown on the tab.
        PrefsUtil.setCountdown(tab.activity, value);
        MySettingTabView.applyCountdown(tab, value);
        dialog.dismiss();
    }
}
