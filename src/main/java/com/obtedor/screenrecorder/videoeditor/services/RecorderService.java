/*
 * Records the screen to an MP4 file as a foreground service, driven by action strings in the
 * intents it receives. A start builds a MediaRecorder, feeds it through a MediaProjection virtual
 * display and swaps the idle notification for one with pause, resume and stop buttons. Elapsed
 * time is kept as recordStartTime plus finishedSegmentsDuration and posted as a RecordingEvent
 * every 900 ms. Every stop path (notification, shake, projection end, destroy) goes through
 * finishRecording, which stops the recorder, starts TranslucentActivity with the file path,
 * releases the projection, cancels the timer, unregisters the shake sensor and later posts a
 * zeroed event. Pause, resume and stop act only after a successful start has set the static
 * isRecording flag.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdConfig;
import unnamed.DisplayUtil;
import unnamed.ErrorListener;
import unnamed.EventBusHelper;
import unnamed.FileNameUtil;
import unnamed.FormatUtil;
import unnamed.InfoListener;
import unnamed.PermissionUtil;
import unnamed.PrefsUtil;
import unnamed.RecordingEvent;
import unnamed.ShakeDetector;
import unnamed.ShakeListener;
import unnamed.StorageConstants;
import unnamed.StorageDirs;
import unnamed.ToastUtil;

/**
 * The ShakeDetector built below is handed this service as its listener, so a detected shake
 * arrives in onShake.
 */
public class RecorderService extends Service implements ShakeListener {

    /**
     * Cancelled and set to null on pause, stop and a failed start, because a cancelled Timer
     * cannot schedule again and startTimer only makes a new one when this is null.
     */
    public Timer timer;
    /**
     * Made when the service is constructed, so it posts to that thread's looper; finishRecording
     * uses it for the delayed reset.
     */
    public final Handler handler = new Handler();

    /**
     * Fetched lazily and null-checked in each method that needs it, so whichever of them runs
     * first fills it in.
     */
    public NotificationManager notificationManager;

    /**
     * The recorder writes to outputPath, and the virtual display draws into the recorder's input
     * surface. It is set back to null after every release so the next start builds a new one.
     */
    public MediaRecorder mediaRecorder;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;

    /**
     * Result data and code from the user's consent screen, taken from the start intent extras; the
     * code defaults to -1 when the extra is missing.
     */
    public Intent projectionData = null;
    public int projectionResultCode;
    /**
     * Set on each start before isHardwareEncoderAvailable runs, because that method reads its
     * width and height.
     */
    public Size videoSize;
    public String outputPath;
    public ShakeDetector shakeDetector;
    public int displayRotation = Surface.ROTATION_0;
    /**
     * The same id is used for startForeground and for notify, so each update replaces the one
     * foreground notification instead of adding another.
     */
    public int notificationId = 2;
    /**
     * Start of the current running segment in wall-clock ms. It is reset on every resume, so total
     * elapsed time is now - recordStartTime + finishedSegmentsDuration.
     */
    public long recordStartTime;
    /**
     * Sum of the segments that ended at a pause. It grows on pause and is zeroed on each new
     * start.
     */
    public long finishedSegmentsDuration = 0;
    /**
     * Static, so every component in the process reads the same state; isNotPaused is false only
     * between a pause and the next resume.
     */
    public static boolean isRecording = false;
    public static boolean isNotPaused = true;

    /**
     * Synchronized on the service, like startForegroundNotification, so the two do not post over
     * each other.
     */
    public final synchronized void updateNotification(Notification notification) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(notificationId, notification);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Going to the foreground as soon as the service is created lets it keep running when
        // started as a foreground service.
        startForegroundNotification();
    }

    /**
     * Posts the idle bar under notificationId, which also replaces a recording notification after
     * a stop. Any failure is swallowed, leaving the earlier notification as it was.
     */
    public final synchronized void startForegroundNotification() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (notificationManager != null) {
                NotificationCompat.Builder builder = buildNotificationBar();
                startForeground(notificationId, builder.build());
            }
        } catch (Throwable ex) {
            // ignored
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; the service then only puts its idle
        // notification back.
        if (intent == null) {
            startForegroundNotification();
            return START_STICKY;
        }

        String action = intent.getAction();
        if (FormatUtil.isEmpty(action)) {
            startForegroundNotification();
            return START_STICKY;
        }

        // An action not matched by any case falls through to START_STICKY with nothing changed.
        switch (action) {
            case "com.obtedor.screenrecorder.videoeditor.START_FOREGROUND":
                startForegroundNotification();
                break;

            case "com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_START":
                // A second start while recording is ignored, so the running recorder and file are
                // untouched.
                if (!isRecording) {
                    // The name holds the local time to the second, formatted in the US locale so
                    // the digits stay ASCII on any device language.
                    String fileName = FileNameUtil.concat("Recorded_",
                            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), ".mp4");
                    File file = new File(StorageDirs.getDirectory(RecorderService.this, StorageConstants.RECORD_FOLDER), fileName);
                    outputPath = file.getPath();

                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                    // Without a window manager or display the rotation is taken as 0, which keeps
                    // the default orientation branch below portrait.
                    int rotation = display != null ? display.getRotation() : Surface.ROTATION_0;
                    displayRotation = rotation;

                    int width = DisplayUtil.getVideoResolution(RecorderService.this);

                    // The height passed on below is the resolution scaled to the screen's aspect
                    // ratio, not the raw display height, and the bit-rate estimate further down
                    // uses the same adjusted value.
                    int height = DisplayUtil.getScaledDimension(width, DisplayUtil.getScreenSize(RecorderService.this));

                    SharedPreferences userPreference = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                    int orientation = userPreference != null ?
                            userPreference.getInt("pref_orientation", 0) : 0;

                    // Orientation 1 keeps width by height, 2 swaps them, and any other value
                    // follows the rotation. Example: width 720, height 1280, preference 0 and
                    // ROTATION_90 give Size(1280, 720).
                    switch (orientation) {
                        case 1:
                            videoSize = new Size(width, height);
                            break;

                        case 2:
                            videoSize = new Size(height, width);
                            break;

                        default:
                            videoSize = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180 ?
                                    new Size(width, height) : new Size(height, width);
                            break;
                    }

                    projectionData = intent.getParcelableExtra("extra_data_result");
                    projectionResultCode = intent.getIntExtra("extra_intent_result", -1);

                    boolean isAudioEnabled = false;
                    try {
                        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // The projection needs the result code and data from the user's consent
                        // screen. When either is missing or invalid, no projection is created,
                        // nothing is recorded and the idle notification stays.
                        mediaProjection = projectionManager != null ? projectionManager.getMediaProjection(projectionResultCode, projectionData) : null;
                        // A null projection skips the whole recorder setup, so isRecording stays
                        // false and the break below keeps the idle notification.
                        if (mediaProjection != null) {
                            // A recorder left over from an earlier start is reused; the error
                            // paths release it and set it to null.
                            if (mediaRecorder == null)
                                mediaRecorder = new MediaRecorder();
                            mediaRecorder.setOnErrorListener(new ErrorListener(RecorderService.this));
                            mediaRecorder.setOnInfoListener(new InfoListener(RecorderService.this));

                            // Sound is recorded only when the preference is on and RECORD_AUDIO is
                            // granted; the audio encoder below is set under the same flag.
                            isAudioEnabled = PrefsUtil.isRecordAudioEnabled(RecorderService.this)
                                    && PermissionUtil.hasPermissions(RecorderService.this, new String[]{Manifest.permission.RECORD_AUDIO});
                            // MediaRecorder needs its sources set before setOutputFormat, and the
                            // format before the output file, size and encoders, so these calls
                            // keep that order.
                            if (isAudioEnabled)
                                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            mediaRecorder.setOutputFile(outputPath);
                            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                            // HEVC is used when a hardware HEVC encoder exists on Android N or
                            // later, DEFAULT when it exists below N, H264 when only a hardware AVC
                            // encoder exists, and DEFAULT otherwise.
                            mediaRecorder.setVideoEncoder(isHardwareEncoderAvailable(MediaFormat.MIMETYPE_VIDEO_HEVC) ?
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MediaRecorder.VideoEncoder.HEVC : MediaRecorder.VideoEncoder.DEFAULT :
                                    isHardwareEncoderAvailable(MediaFormat.MIMETYPE_VIDEO_AVC) ? MediaRecorder.VideoEncoder.H264 : MediaRecorder.VideoEncoder.DEFAULT);
                            if (isAudioEnabled)
                                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                            int frameRate = PrefsUtil.getFrameRate(RecorderService.this);
                            int displayWidth = DisplayUtil.getVideoResolution(RecorderService.this);
                            // Raw rate is width times scaled height times frame rate, then a
                            // quarter of it. If the helpers returned 720 and 1280 at 30 fps: 720 ×
                            // 1280 × 30 = 27,648,000, times 0.25 = 6,912,000 bits per second.
                            final float bitRate = (float) displayWidth * DisplayUtil.getScaledDimension(displayWidth,
                                    DisplayUtil.getScreenSize(RecorderService.this)) * frameRate;
                            float coefficient = 0.25F;
                            float value = bitRate * coefficient;

                            SharedPreferences userPreference1 = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                            int quality = userPreference1 != null ?
                                    userPreference1.getInt("pref_quality", 0) : 0;

                            // Quality 1 raises the rate by half and 3 divides it by 1.5; other
                            // values keep it. From 6,912,000 that gives 10,368,000 or 4,608,000.
                            switch (quality) {
                                case 1:
                                    value = value * 1.5F;
                                    break;

                                case 3:
                                    value = value / 1.5F;
                                    break;

                                default:
                                    break;
                            }

                            // With sound on, 96 × 1024 = 98,304 is added, so 6,912,000 becomes
                            // 7,010,304. The float is truncated to an int here.
                            final int totalBitRate = PrefsUtil.isRecordAudioEnabled(RecorderService.this)
                                    && PermissionUtil.hasPermissions(RecorderService.this, new String[]{Manifest.permission.RECORD_AUDIO}) ?
                                    (int) (value + 96 * 1024) : (int) value;
                            mediaRecorder.setVideoEncodingBitRate(totalBitRate);

                            mediaRecorder.setVideoFrameRate(PrefsUtil.getFrameRate(RecorderService.this));
                            // prepare must come before getSurface, because the input surface of a
                            // SURFACE video source exists only after prepare.
                            mediaRecorder.prepare();

                            // The callback is registered before the virtual display is made, so an
                            // early end of the projection still reaches finishRecording.
                            projectionCallback = new ProjectionCallback();
                            mediaProjection.registerCallback(projectionCallback, null);

                            int densityDpi = getResources().getDisplayMetrics().densityDpi;

                            // The display has the same size as the video, so frames fill the
                            // encoder surface, and AUTO_MIRROR makes it show the default display's
                            // content.
                            virtualDisplay = mediaProjection.createVirtualDisplay(
                                    "screen-recorder",
                                    videoSize.getWidth(),
                                    videoSize.getHeight(),
                                    densityDpi,
                                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                    mediaRecorder.getSurface(),
                                    null,
                                    null
                            );

                            try {
                                // start can throw even after a good prepare; the catch then undoes
                                // everything set up above.
                                mediaRecorder.start();
                                isRecording = true;
                                isNotPaused = true;
                                // Start of the first segment; together with the zeroed total the
                                // first timer tick reports 0 elapsed.
                                recordStartTime = System.currentTimeMillis();
                                finishedSegmentsDuration = 0;
                                startTimer();
                            } catch (Throwable ex) {
                                isRecording = false;
                                isNotPaused = true;

                                // The timer is cancelled first so no tick runs while the recorder
                                // and projection are released.
                                try {
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                } catch (Throwable ignored) {
                                }

                                releaseRecorder();
                                releaseProjection();
                                startForegroundNotification();
                                ToastUtil.show(RecorderService.this, R.string.toast_record_error);
                            }
                        }
                    } catch (Throwable ex) {
                        isRecording = false;
                        isNotPaused = true;
                        releaseRecorder();
                        releaseProjection();
                        startForegroundNotification();
                        ToastUtil.show(RecorderService.this, R.string.toast_record_error);
                    }

                    // Only a recording that started gets the recording controls; a failed start
                    // keeps the idle notification posted by the error paths.
                    if (!isRecording)
                        break;
                    updateNotification(buildRecordingNotification(true).build());

                    SharedPreferences shakePreference = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                    // A missing preference reads as off, so shake-to-stop is opt-in.
                    boolean enabled = shakePreference != null ? shakePreference.getBoolean("pref_shake_stop_recording", false) : false;
                    // The detector is created lazily when the preference is on and dropped when the
                    // settings turn it off (STOP_SHAKE_DETECTOR); registerShakeSensor does nothing while it is null.
                    if (enabled && shakeDetector == null)
                        shakeDetector = new ShakeDetector(RecorderService.this, RecorderService.this);
                    registerShakeSensor();
                }
                break;

            case "com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_PAUSE":
                // Below Android O, pause, resume and stop are refused with a toast until the
                // minimum recording time has passed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!isMinRecordTimeReached()) {
                        ToastUtil.show(RecorderService.this, R.string.toast_record_time);
                        break;
                    }
                }

                int sdkInt = Build.VERSION.SDK_INT;
                // MediaRecorder.pause and resume exist only from Android N, so on older versions
                // this branch is skipped, and the notification is still rebuilt below.
                if (isRecording && sdkInt >= Build.VERSION_CODES.N) {
                    try {
                        mediaRecorder.pause();
                        isNotPaused = false;
                        // Closes the running segment. Example: a start at 0 and a pause at 8,000
                        // ms make the total 8,000.
                        finishedSegmentsDuration += System.currentTimeMillis() - recordStartTime;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Throwable ignored) {
                    }
                    // With the sensor off during a pause, a shake cannot stop the paused
                    // recording.
                    unregisterShakeSensor();
                }

                // false shows the resume button and hides pause.
                updateNotification(buildRecordingNotification(false).build());
                break;

            case "com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_RESUME":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!isMinRecordTimeReached()) {
                        ToastUtil.show(RecorderService.this, R.string.toast_record_time);
                        break;
                    }
                }

                int sdkInt1 = Build.VERSION.SDK_INT;
                if (isRecording && sdkInt1 >= Build.VERSION_CODES.N) {
                    try {
                        mediaRecorder.resume();
                        isNotPaused = true;
                        // A new segment starts here. Time spent paused is not counted, because
                        // finishedSegmentsDuration already holds the earlier segments.
                        recordStartTime = System.currentTimeMillis();
                        startTimer();
                    } catch (Throwable ignored) {
                    }
                    registerShakeSensor();
                }

                updateNotification(buildRecordingNotification(true).build());
                break;

            case "com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_STOP":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!isMinRecordTimeReached()) {
                        ToastUtil.show(RecorderService.this, R.string.toast_record_time);
                        break;
                    }
                }

                // Does the full stop even when nothing is recording; the idle bar then replaces
                // the recording notification.
                finishRecording();

                startForegroundNotification();
                break;

            case "com.obtedor.screenrecorder.videoeditor.STOP_FOREGROUND":
                // The floating recorder, screenshot and camera services are switched off before
                // this service leaves.
                FloatingRecorderService.setServiceVisible(RecorderService.this, false);
                FloatingScreenshotService.toggleService(RecorderService.this, false);
                FloatingCameraService.toggle(RecorderService.this, false);

                try {
                    // stopForeground(true) also removes the notification; the destroy that follows
                    // stopSelf runs finishRecording.
                    stopForeground(true);
                    stopSelf();
                } catch (Throwable ex) {
                    // ignored
                }
                break;

            case "com.obtedor.screenrecorder.videoeditor.START_SHAKE_DETECTOR":
                SharedPreferences userPreference1 = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                boolean enabled1 = userPreference1 != null ? userPreference1.getBoolean("pref_shake_stop_recording", false) : false;
                if (enabled1 && shakeDetector == null)
                    shakeDetector = new ShakeDetector(RecorderService.this, RecorderService.this);
                // Registering does nothing when the preference is off and no detector exists.
                registerShakeSensor();
                break;

            case "com.obtedor.screenrecorder.videoeditor.STOP_SHAKE_DETECTOR":
                unregisterShakeSensor();
                // Dropping the detector means only a later start or START_SHAKE_DETECTOR with the
                // preference on makes a new one.
                shakeDetector = null;
                break;
        }

        return START_STICKY;
    }

    /**
     * The minimum time comes from AdConfig with a default of 5000 ms, and negative values fall
     * back to 5000. It is compared against recordStartTime and finishedSegmentsDuration.
     */
    public final boolean isMinRecordTimeReached() {
        // Elapsed time counts the running segment plus stored ones. Example: 3,000 ms running plus
        // 2,500 stored is 5,500, which meets the 5,000 default.
        long minRecordTimeMl = AdConfig.getLong(this, 5000, "MIN_RECORD_TIME");
        if (minRecordTimeMl < 0)
            minRecordTimeMl = 5000L;
        return System.currentTimeMillis() - recordStartTime + finishedSegmentsDuration >=
                minRecordTimeMl;
    }

    /**
     * Registers only when the detector has an accelerometer and the device reports the
     * accelerometer feature. The isRegistered flag stops a second registration, which would make
     * repeat calls on start and resume stack up.
     */
    public final void registerShakeSensor() {
        ShakeDetector detector = shakeDetector;
        if (detector != null) {
            boolean supported = false;
            try {
                PackageManager packageManager = detector.context.getPackageManager();
                if (detector.accelerometer != null
                        && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
                    supported = true;
            } catch (Throwable ignored) {
            }
            if (supported) {
                SensorManager sensorManager = detector.sensorManager;
                if (sensorManager != null) {
                    Sensor accelerometer = detector.accelerometer;
                    if (accelerometer != null && !detector.isRegistered) {
                        try {
                            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                            detector.isRegistered = true;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    public final void unregisterShakeSensor() {
        ShakeDetector detector = shakeDetector;
        if (detector != null) {
            SensorManager sensorManager = detector.sensorManager;
            // Only a registered detector is removed, and the flag is cleared so a later register
            // works again.
            if (sensorManager != null && detector.isRegistered) {
                try {
                    sensorManager.unregisterListener(detector);
                    detector.isRegistered = false;
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * A shake stops and saves the recording the way the stop button does.
     */
    @Override
    public final void onShake() {
        // Stopping through a STOP intent runs the same branch as the stop button, including the
        // pre-O minimum-time check.
        if (isRecording)
            startService(new Intent(this, RecorderService.class)
                    .setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_STOP"));
    }

    @Override
    public final void onDestroy() {
        // An exit while recording or with the shake detector on releases the recorder, the
        // projection, the timer and the sensor.
        finishRecording();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; clients talk to the service only through start intents.
        return null;
    }

    /**
     * Asks the platform for an encoder that can handle this MIME type at the current videoSize. It
     * returns false when none is found and treats the platform's own "OMX.google" codecs as
     * software.
     */
    public final boolean isHardwareEncoderAvailable(String videoMime) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String codec = list.findEncoderForFormat(MediaFormat.createVideoFormat(videoMime,
                videoSize.getWidth(), videoSize.getHeight()));

        if (codec == null)
            return false;

        return !codec.startsWith("OMX.google");
    }

    /**
     * Called when the projection ends from outside this service. releaseProjection unregisters it
     * before its own stop call, so that stop does not come back here.
     */
    public final class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public final void onStop() {
            // Saves what was recorded and puts the idle bar back, as a stop from the notification
            // does.
            finishRecording();
            startForegroundNotification();
        }
    }

    /**
     * Releases a recorder left prepared or failed by a start that did not go through, so the next
     * start builds a fresh one.
     */
    public final void releaseRecorder() {
        try {
            if (mediaRecorder != null)
                mediaRecorder.release();
        } catch (Throwable ignored) {
        }
        mediaRecorder = null;
    }

    public final void releaseProjection() {
        try {
            // The display is released before the projection stops, since the projection is what
            // backs it.
            if (virtualDisplay != null)
                virtualDisplay.release();

            if (mediaProjection != null) {
                // A start that failed before registering the callback has none to unregister.
                if (projectionCallback != null)
                    mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Throwable ex) {
            // ignored
        }
    }

    /**
     * Ticks start at once and repeat every 900 ms. Each resume adds a new task on a new timer, as
     * pause cancels the old one.
     */
    public final void startTimer() {
        try {
            if (timer == null)
                timer = new Timer("my-timer");
            timer.scheduleAtFixedRate(new RecordingTimerTask(), 0L, 900L);
        } catch (Throwable ex) {
            // ignored
        }
    }

    /**
     * Runs on the timer thread; while recording it posts both time values, and after recording
     * ends it posts the zeroed event instead.
     */
    public final class RecordingTimerTask extends TimerTask {

        @Override
        public final synchronized void run() {
            if (isRecording)
                EventBusHelper.post(new RecordingEvent(recordStartTime, finishedSegmentsDuration));
            else
                resetRunnable.run();
        }
    }

    /**
     * Anonymous object with no members of its own.
     */
    public final Object lock = new Object() {
    };
    /**
     * Set on each successful setup; releaseProjection checks it for null before unregistering.
     */
    public ProjectionCallback projectionCallback;

    public final Runnable finishRunnable = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(finishRunnable);

            isRecording = false;
            isNotPaused = true;

            try {
                Intent intent = new Intent(RecorderService.this, TranslucentActivity.class);
                intent.setAction("com.obtedor.screenrecorder.videoeditor.RECORD_OK");
                intent.putExtra("extra_data_result", outputPath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Throwable ex) {
                // ignored
            }
        }
    };

    /**
     * One shared instance is used both by the timer task and by the delayed post in
     * finishRecording.
     */
    public final ResetRunnable resetRunnable = new ResetRunnable();

    /**
     * Does nothing unless recording. The result screen opens only when stop succeeds, because
     * startActivity comes after it inside the same try.
     */
    public final void stopRecording() {
        if (isRecording) {
            try {
                if (mediaRecorder != null) {
                    // MediaRecorder.stop throws when no valid data was written, for example right
                    // after start; the catch swallows that and release still runs.
                    mediaRecorder.stop();

                    try {
                        Intent intent = new Intent(this, TranslucentActivity.class);
                        intent.setAction("com.obtedor.screenrecorder.videoeditor.RECORD_OK");
                        intent.putExtra("extra_data_result", outputPath);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable ex) {
                        // ignored
                    }
                }
            } catch (Throwable ex) {
                // ignored
            } finally {
                // The recorder is released and set to null on every path, so the next start always
                // creates a new one.
                try {
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                } catch (Throwable ignored) {
                    mediaRecorder = null;
                }
            }

            releaseProjection();

            // The flags are cleared last, after the recorder and projection are gone.
            isRecording = false;
            isNotPaused = true;
        }
    }

    /**
     * Works when idle too: stopRecording then does nothing and only the timer, sensor and reset
     * steps run. Errors are swallowed so callers such as onDestroy go on.
     */
    public final void finishRecording() {
        try {
            stopRecording();
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Throwable ignored) {
            }
            unregisterShakeSensor();

            // The zeroed event goes out 200 ms later on the handler, after the timer has been
            // cancelled above.
            handler.postDelayed(resetRunnable, 200L);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Every service action uses request code 3; because the actions differ, the intents are not
     * equal and each button gets its own PendingIntent. FLAG_IMMUTABLE is added from Android M,
     * where it exists.
     */
    public final PendingIntent buildServicePendingIntent(String action) {
        return PendingIntent.getService(RecorderService.this, 3,
                new Intent(RecorderService.this, RecorderService.class).
                        setPackage("com.obtedor.screenrecorder.videoeditor").
                        setAction(action),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The request code and action both set which PendingIntent is reused. Both notifications use
     * SHOW_DIALOG_TOOLS with code 3, so they share one.
     */
    public final PendingIntent buildActivityPendingIntent(String action, int requestCode, Class targetClazz) {
        return PendingIntent.getActivity(RecorderService.this, requestCode,
                new Intent(RecorderService.this, targetClazz).
                        setAction(action).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Channels exist only from Android O. The lookup creates the channel once and does not change
     * an existing one, which keeps user changes to it.
     */
    public static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            if (notificationManager.getNotificationChannel("bundle_channel_id") == null) {
                NotificationChannel mChannel = new NotificationChannel("bundle_channel_id", "VideoRecorder", NotificationManager.IMPORTANCE_LOW);
                mChannel.setSound(null, null);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public final NotificationCompat.Builder buildNotificationBar() {
        boolean shouldShowLightIcons = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        // True on Android N and later, and below N only when the text-color test is false. True
        // picks layout_notification_bar, otherwise the _dark layout.
        final boolean isNotificationDark = !shouldShowLightIcons && isDarkNotificationTheme(RecorderService.this) ?
                false : true;

        RemoteViews remoteView = new RemoteViews("com.obtedor.screenrecorder.videoeditor",
                isNotificationDark ? R.layout.layout_notification_bar : R.layout.layout_notification_bar_dark);

        // The shared layout holds both panels; the idle bar shows notification_view and hides
        // record_view.
        remoteView.setViewVisibility(R.id.notification_view, View.VISIBLE);
        remoteView.setViewVisibility(R.id.record_view, View.GONE);
        remoteView.setOnClickPendingIntent(R.id.btn_record,
                buildActivityPendingIntent("com.obtedor.screenrecorder.videoeditor.RECORDER", 1, TranslucentActivity.class));
        remoteView.setOnClickPendingIntent(R.id.btn_screenshot,
                buildActivityPendingIntent("com.obtedor.screenrecorder.videoeditor.TAKE_SCREENSHOT", 2, ScreenshotsActivity.class));
        remoteView.setOnClickPendingIntent(R.id.btn_video_setting,
                buildActivityPendingIntent("com.obtedor.screenrecorder.videoeditor.SHOW_DIALOG_TOOLS", 3, TranslucentActivity.class));
        remoteView.setOnClickPendingIntent(R.id.btn_home,
                buildActivityPendingIntent("com.obtedor.screenrecorder.videoeditor.OPEN_APP", 4, MainActivity.class));
        remoteView.setOnClickPendingIntent(R.id.btn_exit,
                buildServicePendingIntent("com.obtedor.screenrecorder.videoeditor.STOP_FOREGROUND"));


        NotificationCompat.Builder builder = new NotificationCompat.Builder(RecorderService.this,
                "bundle_channel_id");
        builder.setSmallIcon(R.drawable.ic_noti_logo);
        builder.setColor(Color.RED);
        builder.setCustomContentView(remoteView);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Ongoing and not auto-cancelled, so the user cannot swipe away the foreground
        // notification.
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        // The channel is created before the builder is posted, so the notification has a channel
        // to go to on Android O and later.
        createChannel(notificationManager);
        return builder;
    }

    /**
     * The parameter hides the static field: true means running, so pause is shown, and false shows
     * resume. Below Android N both buttons stay hidden.
     */
    public final NotificationCompat.Builder buildRecordingNotification(boolean isRecording) {
        boolean shouldShowLightIcons = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        final boolean isNotificationDark = !shouldShowLightIcons && isDarkNotificationTheme(RecorderService.this) ?
                false : true;

        RemoteViews remoteView = new RemoteViews("com.obtedor.screenrecorder.videoeditor",
                isNotificationDark ? R.layout.layout_notification_bar : R.layout.layout_notification_bar_dark);

        remoteView.setViewVisibility(R.id.notification_view, View.GONE);
        remoteView.setViewVisibility(R.id.record_view, View.VISIBLE);

        remoteView.setViewVisibility(R.id.btn_pause, isRecording &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        remoteView.setViewVisibility(R.id.btn_resume, !isRecording &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        remoteView.setOnClickPendingIntent(R.id.btn_pause,
                buildServicePendingIntent("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_PAUSE"));
        remoteView.setOnClickPendingIntent(R.id.btn_resume,
                buildServicePendingIntent("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_RESUME"));
        remoteView.setOnClickPendingIntent(R.id.btn_stop,
                buildServicePendingIntent("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_STOP"));
        remoteView.setOnClickPendingIntent(R.id.btn_video_setting2,
                buildActivityPendingIntent("com.obtedor.screenrecorder.videoeditor.SHOW_DIALOG_TOOLS", 3, TranslucentActivity.class));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RecorderService.this,
                "bundle_channel_id");

        builder.setSmallIcon(R.drawable.ic_noti_logo);
        builder.setColor(Color.RED);
        builder.setCustomContentView(remoteView);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Unlike the idle bar this one is not set ongoing and is auto-cancelled.
        builder.setAutoCancel(true);

        createChannel(notificationManager);
        return builder;
    }

    // The notification text is considered light when it is far enough from black.
    public static boolean isDarkNotificationTheme(Context context) {
        try {
            // OR-ing with BLACK forces the alpha to 0xFF, so only the red, green and blue parts
            // are compared.
            int color = Color.BLACK | getNotificationTextColor(context);
            int diffRed = (Color.red(Color.BLACK) - Color.red(color));
            int diffGreen = (Color.green(Color.BLACK) - Color.green(color));
            int diffBlue = (Color.blue(Color.BLACK) - Color.blue(color));
            // Example: white gives √(3 × 255²) ≈ 441.7 and returns true; gray 0x50 per channel
            // gives √(3 × 80²) ≈ 138.6 and returns false.
            return Math.sqrt((diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue)) >= 180d;
        } catch (Throwable ex) {
            // Any failure, such as a missing content view, counts as a light theme.
            return false;
        }
    }

    /**
     * Builds an empty notification and inflates its default content layout to read the system text
     * color; it is called only below Android N.
     */
    public static int getNotificationTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
        Notification notification = builder.build();
        int layoutId = notification.contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        View title = viewGroup.findViewById(android.R.id.title);
        // The system title view is used when present; otherwise the whole tree is searched.
        if (title instanceof TextView)
            return ((TextView) title).getCurrentTextColor();
        else {
            int currentColor = 0;
            LinkedList<ViewGroup> views = new LinkedList<>();
            views.add(viewGroup);
            // Breadth-first walk: child groups join the back of the queue and each text view's
            // color is read.
            while (views.size() > 0) {
                ViewGroup v = views.getFirst();
                for (int c = 0; c < v.getChildCount(); c++) {
                    View child = v.getChildAt(c);
                    if (child instanceof ViewGroup) {
                        views.add((ViewGroup) child);
                    } else if (child instanceof TextView) {
                        int color = ((TextView) child).getCurrentTextColor();
                        // White is skipped and the last other color found wins; 0 is returned when
                        // there is none.
                        if (color != Color.WHITE)
                            currentColor = color;
                    }
                }
                views.remove(v);
            }
            return currentColor;
        }
    }
}
