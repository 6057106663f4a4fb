/*
 * Ends one player activity whenever its dialog is dismissed, whether by a button, the back key or
 * code.
 */
package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.activity.SimpleVideoActivity;

/**
 * Closes the player once its error dialog is gone.
 */
public final class ErrorDismissListener implements DialogInterface.OnDismissListener {
    public final SimpleVideoActivity activity;

    public ErrorDismissListener(SimpleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The same activity is finished on every dismissal.
        activity.finish();
    }
}
