package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

/**
 * The screen has nothing else to show once its dialog closes: type 0 (the "recording saved"
 * dialog) closes it, type 1 (the tools dialog) too unless a countdown is running.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final TranslucentActivity activity;
    public final int type;

    public DismissListener(TranslucentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (type == 0) {
            activity.finish();
        } else if (!TranslucentActivity.counting) {
            activity.finishIfNoAction();
        }
    }
}
