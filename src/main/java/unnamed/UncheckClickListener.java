/*
 * Resets the selection state of whichever tab view is passed. It then restores the main screen's
 * normal chrome: count zero, multi-check button shown, toolbar hidden and a white status bar.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

/**
 * Confirms "uncheck": clears the tab's selection and leaves multi-select mode.
 */
public final class UncheckClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final View tabView;

    public UncheckClickListener(MainActivity activity, View tabView) {
        this.activity = activity;
        this.tabView = tabView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Views of any other type skip the reset but still get the main-screen changes below.
        if (tabView instanceof MyScreenshotTabView) {
            MyScreenshotTabView tab = (MyScreenshotTabView) tabView;
            // The selection is cleared only when the adapter exists; multi-check mode is left
            // either way.
            if (tab.adapter != null) {
                tab.adapter.selected.clear();
            }
            tab.setShowMultiCheck(false);
        } else if (tabView instanceof MyVideoTabView) {
            MyVideoTabView tab = (MyVideoTabView) tabView;
            if (tab.adapter != null) {
                tab.adapter.selectedKeys.clear();
            }
            tab.setShowMultiCheck(false);
        }
        // Setting the count to 0 keeps the activity's counter in step with the emptied selection.
        activity.updateCount(0);
        activity.multiCheckButton.setVisibility(View.VISIBLE);
        activity.toolbar.setVisibility(View.GONE);
        activity.getWindow().setStatusBarColor(Color.WHITE);
    }
}
