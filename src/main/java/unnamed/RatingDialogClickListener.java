package unnamed;

import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

/**
 * Rating dialog: btn_exit leaves the app; btn_ok sends 4 or 5 stars to the store page and a lower
 * rating to the feedback e-mail.
 */
public final class RatingDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final WeakAlertDialog dialog;

    public RatingDialogClickListener(MainActivity activity, WeakAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        WeakAlertDialog.dismiss(dialog);
        if (view.getId() == R.id.btn_exit) {
            activity.finish();
        } else if (view.getId() == R.id.btn_ok) {
            if (activity.ratingValue >= 4f) {
                activity.openUrl("market://details?id=" + activity.getPackageName());
            } else if (activity.ratingValue > 0f) {
                activity.sendFeedbackEmail();
            }
        }
    }
}
