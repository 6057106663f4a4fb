package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

import java.io.File;

/**
 * Confirms the multi-delete below API 30: deletes the selected video files, then the tab drops
 * them from its list and its delete button works again.
 */
public final class VideoDeleteListener implements DialogInterface.OnClickListener {
    public final MyVideoTabView tabView;

    public VideoDeleteListener(MyVideoTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (tabView.adapter != null) {
            for (String path : tabView.adapter.selectedKeys) {
                new File(path).delete();
            }
            tabView.onDataChanged();
        }
        tabView.deleteEnabled = true;
    }
}
