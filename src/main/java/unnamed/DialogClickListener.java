/*
 * One listener serves both dialogs of TranslucentActivity, and type chooses the branch. The
 * constructor sorts target by its runtime type, so only one of dialog and touchSwitch is set. The
 * tools branch needs the switch and the saved-recording branch needs the dialog. The recording
 * path comes from the activity when a button is clicked.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.content.FileProvider;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.CutVideoActivity;
import com.obtedor.screenrecorder.videoeditor.activity.DeleteTranslucentFileClickListener;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SimpleVideoActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Clicks of TranslucentActivity's dialogs. Type 3, the "recording saved" dialog: play, edit,
 * share, delete (after a confirmation), home and close. Type 4, the tools dialog: each row toggles
 * its switch, close dismisses.
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Type 4 takes the tools branch; every other value, not only 3, falls to the saved-recording
     * actions.
     */
    public final int type;
    public final WeakAlertDialog dialog;
    public final CompoundButton touchSwitch;
    public final TranslucentActivity activity;

    public DialogClickListener(int type, Object target, TranslucentActivity activity) {
        this.type = type;
        // A target that is neither type leaves both fields null.
        this.dialog = target instanceof WeakAlertDialog ? (WeakAlertDialog) target : null;
        this.touchSwitch = target instanceof CompoundButton ? (CompoundButton) target : null;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Ids the tools dialog does not list do nothing. The return keeps tools clicks from
        // reaching the video actions below.
        if (type == 4) {
            if (id == R.id.btn_camera) {
                // The camera and screenshot switches belong to the activity; only the touch switch
                // comes in through the constructor.
                activity.cameraSwitch.toggle();
            } else if (id == R.id.btn_screenshot) {
                activity.screenshotSwitch.toggle();
            } else if (id == R.id.btn_show_touch) {
                touchSwitch.toggle();
            } else if (id == R.id.img_close) {
                // The tools dialog is closed through the activity's field, because this.dialog is
                // null for this type.
                WeakAlertDialog.dismiss(activity.toolsDialog);
            }
            return;
        }
        // This is read on each click, so it follows the activity's current result.
        String path = activity.resultPath;
        // Play leaves the dialog open, while edit, home and close dismiss it.
        if (id == R.id.img_cover || id == R.id.btn_play) {
            activity.startActivity(new Intent(activity, SimpleVideoActivity.class).putExtra("extra_data_result", path));
        } else if (id == R.id.btn_edit) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            // CutVideoActivity takes a list under "output", so the one path is wrapped in a list
            // of one.
            activity.startActivity(new Intent(activity, CutVideoActivity.class).putStringArrayListExtra("output", paths));
            WeakAlertDialog.dismiss(dialog);
        } else if (id == R.id.btn_share) {
            try {
                File file = new File(path);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file);
                // The read grant lets the chosen app open the content URI.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share_via)));
            } catch (Throwable e) {
                ToastUtil.show(activity, R.string.toast_error);
            }
        } else if (id == R.id.btn_delete) {
            // Nothing is deleted until the user confirms. The positive button hands the activity
            // and a callback that wraps this listener to DeleteTranslucentFileClickListener.
            new WeakAlertDialog.Builder(activity).setTitle(R.string.dialog_title_warning)
                    .setMessage(R.string.dialog_message_delete_file)
                    .setNegativeButton(R.string.mp_button_cancel, null)
                    .setPositiveButton(R.string.dialog_button_delete, new DeleteTranslucentFileClickListener(activity,
                            new TranslucentActivity.TranslucentDeleteDialogCallback(this))).show();
        } else if (id == R.id.btn_home) {
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            WeakAlertDialog.dismiss(dialog);
        } else if (id == R.id.img_close) {
            WeakAlertDialog.dismiss(dialog);
        }
    }
}
