package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** Saves the chosen frame rate: "auto" for the first option, else the label ("60FPS"...). */
public final class FpsChoiceListener implements DialogInterface.OnClickListener {
    public final MySettingTabView tab;

    public FpsChoiceListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = which == 0 ? "auto" : tab.fpsOptions[which];
        PrefsUtil.setFps(tab.activity, value);
        MySettingTabView.applyFps(tab, value);
        tab.updateEstimate();
        dialog.dismiss();
    }
}
