package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;

import java.io.File;

/**
 * Confirms the multi-delete below API 30: deletes the selected screenshot files, then the tab drops
 * them from its list.
 */
public final class ScreenshotDeleteListener implements DialogInterface.OnClickListener {
    public final MyScreenshotTabView tabView;

    public ScreenshotDeleteListener(MyScreenshotTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (tabView.adapter == null) {
            return;
        }
        for (String path : tabView.adapter.selected) {
            new File(path).delete();
        }
        tabView.onDataChanged();
    }
}
