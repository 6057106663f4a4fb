package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.tabview.MyMediaTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

/**
 * Result of the system's delete consent (API 30+): once the user allowed it, the current tab
 * drops the deleted items; the video tab's delete button works again either way.
 */
public final class DeleteResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public DeleteResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        View tabView = activity.getTabView(activity.currentTab);
        if (result != null && result.getResultCode() == Activity.RESULT_OK && tabView instanceof MyMediaTabView) {
            ((MyMediaTabView) tabView).onDataChanged();
        }
        if (tabView instanceof MyVideoTabView) {
            ((MyVideoTabView) tabView).deleteEnabled = true;
        }
    }
}
