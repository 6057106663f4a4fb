package unnamed;

import android.media.MediaRecorder;

import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

/**
 * A recorder error ends the recording: what was written is kept, the recorder and projection are
 * released and the idle bar comes back.
 */
public final class ErrorListener implements MediaRecorder.OnErrorListener {
    public final RecorderService service;

    public ErrorListener(RecorderService service) {
        this.service = service;
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        service.finishRecording();
        service.startForegroundNotification();
    }
}
