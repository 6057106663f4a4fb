/*
 * Handles the "Open from" dialog of AudioPickerActivity: the mp_open_file view starts
 * OptionPickerActivity with MEDIA_TYPES 3 for result 1004, any other view starts an audio pick for
 * result 1003, and the dialog is dismissed after either, whether or not an activity started.
 */
package unnamed;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.mediapicker.activity.AudioPickerActivity;
import androidx.appsupport.mediapicker.activity.OptionPickerActivity;

import com.obtedor.screenrecorder.videoeditor.R;

/**
 * The "Open from" dialog of AudioPickerActivity: the system's audio picker (request 1003, or a content chooser when
 * none answers) or the file chooser (request 1004); then the dialog closes.
 */
public class OpenOptionClickListener implements View.OnClickListener {
    public final AudioPickerActivity activity;
    public final WeakAlertDialog dialog;

    public OpenOptionClickListener(AudioPickerActivity activity, WeakAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mp_open_file) {
            activity.startActivityForResult(new Intent(activity, OptionPickerActivity.class)
                    .putExtra("MEDIA_TYPES", 3), 1004);
        } else {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1003);
            } catch (Throwable throwable) {
                try {
                    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 1003);
                } catch (Throwable ignored) {
                }
            }
        }
        WeakAlertDialog.dismiss(dialog);
    }
}
