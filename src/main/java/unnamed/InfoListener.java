package unnamed;

import android.media.MediaRecorder;

import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

/**
 * Ends the recording when the recorder reports that a duration or file-size limit was reached.
 */
public final class InfoListener implements MediaRecorder.OnInfoListener {
    public final RecorderService service;

    public InfoListener(RecorderService service) {
        this.service = service;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            service.finishRecording();
            service.startForegroundNotification();
        }
    }
}
