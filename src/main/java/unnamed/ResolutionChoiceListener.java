/*
 * Handles a tap in the resolution dialog. The tapped label is saved, shown in the tab's resolution
 * text and used for a new size estimate, and then the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** Saves the chosen video resolution ("1080P"...) and shows it with the new estimate. */
public final class ResolutionChoiceListener implements DialogInterface.OnClickListener {
    public final MySettingTabView tab;

    public ResolutionChoiceListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes resolutionOptions, so the dialog must list those labels in the same order.
        String value = tab.resolutionOptions[which];
        PrefsUtil.setResolution(tab.activity, value);
        tab.resolutionText.setText(value);
        tab.updateEstimate();
        dialog.dismiss();
    }
}
