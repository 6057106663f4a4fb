/*
 * Cuts a time range out of a video file without re-encoding. onCreate takes the first path from
 * the "output" string list extra and reads its duration. It wires the two time steppers so each
 * keeps the other's bound at least minGapMs away, and it previews the file in an ExoPlayer whose
 * PollingHandler ticks move the seek bar marker while playing. The cut button hands the range to
 * cutVideo on a worker thread. The outcome is posted back to the main looper, which either opens
 * the new file in SimpleVideoActivity or passes the failure to CutErrorCallback. startMs and endMs
 * form the one range that the steppers, the playback loop and the cut all read.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.widget.MediaSeekBarView;
import com.obtedor.screenrecorder.videoeditor.widget.MediaThumbView;
import com.obtedor.screenrecorder.videoeditor.widget.MediaTimeView;
import com.obtedor.screenrecorder.videoeditor.widget.VideoSeekBarView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AdHelper;
import unnamed.StorageConstants;
import unnamed.StorageDirs;

/**
 * The video cutter: previews the picked video (extra "output", one path), lets the user choose a
 * range with the seek bar or the two time steppers, and writes that range to a new file in the
 * record folder with MediaExtractor and MediaMuxer (no re-encoding).
 */
public class CutVideoActivity extends PermissionActivity implements MediaSeekBarView.DurationListener, View.OnClickListener {

    public String videoPath;
    public long durationMs;
    /**
     * Minimum range length; onCreate lowers it to the whole duration when the video is shorter
     * than 1000 ms.
     */
    public long minGapMs = 1000L;
    public long startMs;
    public long endMs;
    /**
     * When true, onRangeChanged leaves the player and marker where they are.
     */
    public boolean seekDisabled;

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public ImageView playButton;
    public VideoSeekBarView seekBar;
    public MediaTimeView startTimeView;
    public MediaTimeView endTimeView;
    public TextView durationView;
    /** The cut button; it is also the screen's done button, enabled while the selection is valid. */
    public TextView cutButton;
    public View doneButton;
    public Dialog progressDialog;
    /**
     * Every tick goes to the tickListener that onCreate sets.
     */
    public final PollingHandler pollingHandler = new PollingHandler();

    /** Told when a cut fails (CutErrorCallback puts the screen back). */
    public static abstract class CutVideoCallback {
        public abstract void onCutError();
    }

    /** Ticks of pollingHandler while playing: moves the marker and stops at the end of the range. */
    public final class CutVideoProgressCallback implements PollingHandler.TickListener {
        public void onProgress() {
            if (player == null) {
                return;
            }
            long position = player.getCurrentPosition();
            // Playback loops inside the range. With a range of 2000 to 5000 ms, a tick at 5030 ms
            // pauses, seeks to 2000 and puts the marker at 2000.
            if (position >= endMs) {
                player.setPlayWhenReady(false);
                player.seekTo(startMs);
                position = startMs;
                updatePlayState();
            }
            seekBar.setPositionMs(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first path is used. A missing or empty list leaves videoPath null and
        // durationMs 0, which ends the screen below.
        ArrayList<String> paths = getIntent() != null ? getIntent().getStringArrayListExtra("output") : null;
        videoPath = paths != null && !paths.isEmpty() ? paths.get(0) : null;
        if (videoPath != null && new File(videoPath).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                // The duration comes back in milliseconds as a string. A missing value makes
                // parseLong throw, which is swallowed, so durationMs stays 0 and the screen
                // finishes.
                durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Throwable ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        }
        if (durationMs <= 0) {
            Toast.makeText(this, R.string.toast_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_cut_video);
        minGapMs = Math.min(minGapMs, durationMs);
        startMs = 0;
        endMs = durationMs;

        ((TextView) findViewById(R.id.text_title)).setText(new File(videoPath).getName());
        findViewById(R.id.img_back).setOnClickListener(this);
        playerView = findViewById(R.id.player_view);
        playButton = findViewById(R.id.img_play);
        playButton.setOnClickListener(this);
        durationView = findViewById(R.id.text_duration);
        cutButton = findViewById(R.id.btn_cut);
        doneButton = cutButton;
        cutButton.setOnClickListener(this);

        MediaThumbView thumbView = findViewById(R.id.thumb_view);
        thumbView.setVideoPath(videoPath);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMinDurationMs(minGapMs);
        seekBar.setTotalDurationMs(durationMs);
        seekBar.setOnDurationListener(this);

        startTimeView = findViewById(R.id.text_start_time);
        endTimeView = findViewById(R.id.text_end_time);
        startTimeView.setMinDurationMs(0);
        // With a 10000 ms video and a 1000 ms gap, the start stepper spans 0 to 9000 and the end
        // stepper spans 1000 to 10000.
        startTimeView.setMaxDurationMs(endMs - minGapMs);
        startTimeView.setDurationMs(startMs);
        endTimeView.setMinDurationMs(startMs + minGapMs);
        endTimeView.setMaxDurationMs(durationMs);
        endTimeView.setDurationMs(endMs);
        // Each stepper moves the other's limit when it changes, so the two bounds can never come
        // closer than minGapMs.
        startTimeView.setOnVideoTimeChanged(new MediaTimeView.TimeChangeListener() {
            @Override
            public void onChanged(View view, long ms) {
                startMs = ms;
                seekBar.setDurationStartMs(ms);
                endTimeView.setMinDurationMs(ms + minGapMs);
                onRangeChanged(ms);
            }
        });
        endTimeView.setOnVideoTimeChanged(new MediaTimeView.TimeChangeListener() {
            @Override
            public void onChanged(View view, long ms) {
                endMs = ms;
                seekBar.setDurationEndMs(ms);
                startTimeView.setMaxDurationMs(ms - minGapMs);
                onRangeChanged(ms);
            }
        });
        // Shows the length of the current range.
        durationView.setText(AdHelper.formatSecondsTenths(endMs - startMs));
        // The whole video is selected at first, so the length equals durationMs and the button
        // starts disabled until a bound moves.
        doneButton.setEnabled(isSelectionValid());

        // The tick listener is set before the player exists, so the updatePlayState call at the
        // end can start ticks safely.
        pollingHandler.tickListener = new CutVideoProgressCallback();
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    updatePlayState();
                }
            });
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
            player.prepare();
        } catch (Throwable t) {
            // If the player cannot be built, it stays null. Every later use checks for null, so
            // the range can still be chosen and cut without a preview.
            player = null;
        }
        updatePlayState();
    }

    /** A stepper moved a bound: pause there and refresh the length and the done button. */
    public final void onRangeChanged(long ms) {
        durationView.setText(AdHelper.formatSecondsTenths(endMs - startMs));
        if (!seekDisabled && player != null) {
            player.setPlayWhenReady(false);
            // Seeking to the moved bound shows that frame in the preview.
            player.seekTo(ms);
            seekBar.setPositionMs(ms);
        }
        updatePlayState();
        doneButton.setEnabled(isSelectionValid());
    }

    /** At least the minimum gap long and shorter than the whole video (else there is nothing to cut). */
    public boolean isSelectionValid() {
        long length = endMs - startMs;
        // For a 10000 ms video, 0 to 10000 fails because the length is not below 10000, while 2000
        // to 10000 passes.
        return startMs >= 0 && endMs <= durationMs && length >= minGapMs && length < durationMs;
    }

    /** Shows play or pause and ticks the position marker only while playing. */
    public void updatePlayState() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            playButton.setImageResource(playing ? R.drawable.ic_cut_pause : R.drawable.ic_cut_play);
        }
        // running mirrors the play state. Message 0 is sent to start ticking and removed to drop a
        // pending tick.
        pollingHandler.running = playing;
        if (playing) {
            pollingHandler.sendEmptyMessage(0);
        } else {
            pollingHandler.removeMessages(0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.img_play) {
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                } else {
                    long position = player.getCurrentPosition();
                    // Playing from outside the range, as after the loop reached the end, restarts
                    // from startMs.
                    if (position < startMs || position >= endMs) {
                        player.seekTo(startMs);
                    }
                    player.setPlayWhenReady(true);
                }
            }
            updatePlayState();
        } else if (id == R.id.btn_cut && isSelectionValid()) {
            startCut();
        }
    }

    public final void startCut() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // The button is disabled so a second tap cannot start a second cut while the first one
        // runs.
        cutButton.setEnabled(false);
        cutButton.setText(R.string.text_cutting);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 48, 0, 48);
        // The dialog cannot be cancelled, so it stays up until onCutDone dismisses it.
        progressDialog = new AlertDialog.Builder(this).setTitle(R.string.text_cutting).setView(progressBar)
                .setCancelable(false).show();
        File dir = StorageDirs.getDirectory(this, StorageConstants.RECORD_FOLDER);
        final File output = new File(dir, "Cut_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // The path and range are copied into finals on the main thread, so later stepper changes
        // cannot reach the worker.
        final String input = videoPath;
        final long fromMs = startMs;
        final long toMs = endMs;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    // Any Throwable counts as a failure, and the partly written output file is
                    // deleted.
                    done = cutVideo(input, output.getPath(), fromMs, toMs);
                } catch (Throwable t) {
                    done = false;
                }
                if (!done) {
                    output.delete();
                }
                final boolean ok = done;
                // The outcome is handled on the main looper because the views and dialog may only
                // be touched there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            onCutDone(output);
                        } else {
                            new CutErrorCallback(CutVideoActivity.this).onCutError();
                        }
                    }
                });
            }
        }).start();
    }

    public final void onCutDone(File output) {
        // The screen may have closed while the cut ran; then nothing is shown and no activity is
        // started.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The scan registers the new file with the media store so other apps can list it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{output.getPath()}, new String[]{"video/mp4"}, null);
        Toast.makeText(this, getString(R.string.toast_cut_saved, output.getPath()), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, SimpleVideoActivity.class).putExtra("extra_data_result", output.getPath()));
        finish();
    }

    /**
     * Copies the samples of the audio and video tracks between fromMs and toMs into a new MP4,
     * starting at the key frame at or before fromMs. Returns whether any sample was written.
     */
    public static boolean cutVideo(String input, String output, long fromMs, long toMs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(input);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track to its muxer track. Tracks that are neither audio nor
            // video keep -1, are never selected and are never written.
            int[] trackMap = new int[trackCount];
            // The buffer is at least 1 MiB and is raised to the largest KEY_MAX_INPUT_SIZE, so
            // readSampleData can hold any sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                trackMap[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(input);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    // MediaMuxer accepts the orientation hint only before start(), so it is set
                    // here to keep the source's rotation.
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } catch (Throwable ignored) {
            } finally {
                retriever.release();
            }
            long fromUs = fromMs * 1000L;
            long toUs = toMs * 1000L;
            // Starting at the previous sync sample means the first video sample written is a key
            // frame. If fromMs is 2500 and key frames sit at 0 and 2000 ms, copying starts at
            // 2000.
            extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Times are shifted by the first sample read, so the output starts at 0. A first
            // sample at 2000000 us is written at 0, and one at 2033000 us at 33000.
            long baseUs = -1;
            int written = 0;
            while (true) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Once every track is unselected, getSampleTrackIndex returns -1 and the loop
                // ends.
                if (timeUs > toUs) {
                    // This track is past the range; the others may still have samples in it.
                    extractor.unselectTrack(track);
                    continue;
                }
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                if (baseUs < 0) {
                    baseUs = timeUs;
                }
                // Samples earlier than the first one read are skipped, so no negative timestamp
                // reaches the muxer.
                if (timeUs >= baseUs && trackMap[track] >= 0) {
                    info.presentationTimeUs = timeUs - baseUs;
                    // The extractor's sync flag is turned into the muxer's key frame flag, so key
                    // frames stay marked in the output.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(trackMap[track], buffer, info);
                    written++;
                }
                extractor.advance();
            }
            return written > 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // stop() runs only after a successful start(), and release() still runs if
                    // stop() throws.
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Leaving the screen pauses playback, and updatePlayState then stops the ticks.
            player.setPlayWhenReady(false);
        }
        updatePlayState();
    }

    @Override
    public void onDestroy() {
        // Ticks are stopped before the player is released, so no pending tick runs against a
        // released player.
        pollingHandler.running = false;
        pollingHandler.removeMessages(0);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
