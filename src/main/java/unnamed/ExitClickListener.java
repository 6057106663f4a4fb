/*
 * One click handler serves both exit-dialog buttons. It closes the dialog first, then finishes
 * MainActivity only for btn_exit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

/**
 * Exit dialog: btn_exit leaves the app, btn_close keeps it open.
 */
public final class ExitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Runs for every button, so btn_close needs no branch of its own. Any other id also only
        // closes the dialog.
        WeakAlertDialog.dismiss(activity.exitDialog);
        if (view.getId() == R.id.btn_exit) {
            activity.finish();
        }
    }
}
