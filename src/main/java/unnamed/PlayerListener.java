/*
 * Handles player errors by showing a warning that the codec is not supported. Its OK button only
 * closes the dialog; every dismissal goes to ErrorDismissListener, which gets the activity.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.SimpleVideoActivity;

/**
 * A playback error shows the codec warning, whose dismissal closes the player.
 */
public final class PlayerListener implements Player.EventListener {
    public final SimpleVideoActivity activity;

    public PlayerListener(SimpleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // An activity that is null, finishing or destroyed cannot host a dialog, so the error is
        // dropped.
        if (PermissionState.isActivityInvalid(activity)) {
            return;
        }
        // show() can still throw if the window goes away between the check and the call; that case
        // is ignored.
        try {
            new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_warning).setMessage(R.string.toast_codec_not_supported)
                    .setNegativeButton(R.string.dialog_button_ok, null).setOnDismissListener(new ErrorDismissListener(activity)).show();
        } catch (Throwable ignored) {
        }
    }
}
