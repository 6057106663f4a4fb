/*
 * Passes the settings tab's feedback tap on to the activity that hosts the tab.
 */
package unnamed;

import android.view.View;

import com.obtedor.screenrecorder.videoeditor.activity.SuperActivity;
import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;

/** The About dialog's feedback button: opens the feedback e-mail. */
public final class FeedbackClickListener implements View.OnClickListener {
    public final MySettingTabView tab;

    public FeedbackClickListener(MySettingTabView tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        // The tab's activity may be of any type. Only a SuperActivity can send the e-mail;
        // otherwise the tap does nothing.
        if (tab.activity instanceof SuperActivity) {
            ((SuperActivity) tab.activity).sendFeedbackEmail();
        }
    }
}
