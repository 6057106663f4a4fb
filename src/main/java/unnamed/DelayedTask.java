/*
 * Sends the consent intent and result code to RecorderService as a foreground start, and first
 * hides the floating bubble if the user chose that.
 */
package unnamed;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

/**
 * Hands the screen-capture consent to RecorderService, which starts recording.
 */
public final class DelayedTask implements Runnable {
    public final TranslucentActivity activity;
    public final Intent data;
    public final int resultCode;
    public final int type;
    public final int flags;

    public DelayedTask(TranslucentActivity activity, Intent data, int resultCode, int type, int flags) {
        this.activity = activity;
        this.data = data;
        this.resultCode = resultCode;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // "Hide floating while recording": TranslucentActivity shows the bubble again on RECORD_OK.
        if (PrefsUtil.prefs(activity).getBoolean("pref_hide_when_record", false)) {
            FloatingRecorderService.setServiceVisible(activity, false);
        }
        Intent intent = new Intent(activity, RecorderService.class);
        // RecorderService is started with this action and the two extras below; their names must
        // match what the service looks for.
        intent.setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_START");
        intent.putExtra("extra_data_result", data);
        intent.putExtra("extra_intent_result", resultCode);
        // On API 26 and later this starts a foreground service, which must call startForeground
        // soon after; on older versions ContextCompat uses a plain startService.
        ContextCompat.startForegroundService(activity, intent);
    }
}
