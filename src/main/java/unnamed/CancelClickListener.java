package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

/**
 * Cancel of the store dialog that replaces the exit dialog: the user was leaving, so the app
 * closes.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
