package unnamed;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.mediapicker.activity.MediaPickerActivity;

import com.obtedor.screenrecorder.videoeditor.R;

/**
 * The "Open from" dialog of MediaPickerActivity: the skip box toggles; a source opens, and stays the picker's
 * choice for later taps only when the box is checked.
 */
public class OptionClickListener implements View.OnClickListener {
    public final MediaPickerActivity activity;
    public final CheckedTextView checkBox;
    public final WeakAlertDialog dialog;

    public OptionClickListener(MediaPickerActivity activity, CheckedTextView checkBox, WeakAlertDialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mp_skip) {
            checkBox.setChecked(!checkBox.isChecked());
            return;
        }
        activity.pickerMode = v.getId();
        activity.openSourcePicker();
        activity.pickerMode = checkBox.isChecked() ? activity.pickerMode : 0;
        WeakAlertDialog.dismiss(dialog);
    }
}
