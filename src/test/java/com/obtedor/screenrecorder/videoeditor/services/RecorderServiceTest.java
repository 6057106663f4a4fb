/*
 * Runs RecorderService through real recording cycles: a granted start, pause, resume and stop with
 * the saved file handed to TranslucentActivity, a revoked projection, a start that cannot create
 * its folder, a refused consent, and a shake stop. Commands are intents delivered through the one
 * ServiceController made in setUp, each followed by idling the main looper. RecordingEvent ticks
 * from the default EventBus are queued by onTick and read with timed polls. tearDown stops any
 * recording a test left running.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import screencapture.ShadowMediaProjectionManager;
import unnamed.RecordingEvent;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    private static final String P = "com.obtedor.screenrecorder.videoeditor.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * POSTING delivers each event on the thread that posts it, which may not be the test thread,
     * so a thread-safe blocking queue lets the test wait for a tick with a timed poll.
     */
    private final LinkedBlockingQueue<RecordingEvent> ticks = new LinkedBlockingQueue<>();
    private ServiceController<RecorderService> controller;
    private RecorderService service;

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTick(RecordingEvent event) {
        ticks.add(event);
    }

    @Before
    public void setUp() {
        RecorderService.isRecording = false;
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(RecorderService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Ends a recording a test left running so the static flags and the capture do not carry
        // into the next test.
        if (RecorderService.isRecording) send("SCREEN_RECORDING_STOP");
    }

    /**
     * Every command here reuses start id 1; the looper idle lets main-thread work finish before
     * the caller checks.
     */
    private void send(String action) {
        controller.withIntent(new Intent(app, RecorderService.class).setAction(P + action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startRecording() {
        // Consent as the service expects it: the projection data from the shadow's grant() and
        // RESULT_OK as the result code.
        controller.withIntent(new Intent(app, RecorderService.class).setAction(P + "SCREEN_RECORDING_START")
                .putExtra("extra_data_result", ShadowMediaProjectionManager.grant())
                .putExtra("extra_intent_result", Activity.RESULT_OK)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shownNotification() {
        // Prefers a notification posted through the manager under id 2 and falls back to the last
        // foreground one; its RemoteViews are inflated so button visibility can be read.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        if (n == null) n = shadowOf(service).getLastForegroundNotification();
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void controlBarOffersItsActionsAndExitStopsTheService() {
        send("START_FOREGROUND");
        View bar = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.notification_view).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.record_view).getVisibility());
        // Paired by index: clicking buttons[i] must start an activity whose action is the prefix
        // plus actions[i], e.g. btn_screenshot leads to TAKE_SCREENSHOT.
        int[] buttons = {R.id.btn_record, R.id.btn_screenshot, R.id.btn_video_setting, R.id.btn_home};
        String[] actions = {"RECORDER", "TAKE_SCREENSHOT", "SHOW_DIALOG_TOOLS", "OPEN_APP"};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            assertEquals(P + actions[i], nextActivity().getAction());
        }
        bar.findViewById(R.id.btn_exit).performClick();
        // Robolectric only records a started service, so the STOP_FOREGROUND intent sent by exit
        // is delivered by the test itself with start id 2.
        Intent exit = shadowOf(app).getNextStartedService();
        assertEquals(P + "STOP_FOREGROUND", exit.getAction());
        controller.withIntent(exit).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recordsTicksPausesResumesAndSavesTheFile() throws Exception {
        // Settings the recorder is expected to honour; the checks below read 60 fps and a 720
        // height back from the shadow MediaRecorder.
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_resolution", "720P").putString("pref_fps", "60FPS").putInt("pref_orientation", 2).commit();
        startRecording();
        assertTrue(RecorderService.isRecording);
        assertTrue(ShadowMediaProjectionManager.isCapturing());
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(60, recorder.getVideoFrameRate());
        assertEquals(720, recorder.getVideoHeight()); // landscape: the short side is the height
        assertTrue(recorder.getVideoWidth() > 720);
        // Same object, not merely equal: the virtual display must draw straight into the
        // recorder's input surface.
        assertTrue(service.virtualDisplay.getSurface() == service.mediaRecorder.getSurface());
        File file = new File(service.outputPath);
        // Expected name: Recorded_, eight digits, an underscore, six digits, then .mp4; the file
        // must already exist while recording.
        assertTrue(file.getName().matches("Recorded_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(file.exists());
        assertEquals(View.VISIBLE, shownNotification().findViewById(R.id.btn_pause).getVisibility());

        // Waits up to 15 seconds; the first tick must carry the service's start time and zero
        // elapsed time.
        RecordingEvent tick = ticks.poll(15, TimeUnit.SECONDS);
        assertEquals(service.recordStartTime, tick.startTime);
        assertEquals(0, tick.elapsedTime);

        // Lets some time pass so the segment closed by the pause has a positive length.
        Thread.sleep(50);
        send("SCREEN_RECORDING_PAUSE");
        assertFalse(RecorderService.isNotPaused);
        assertTrue(service.finishedSegmentsDuration > 0);
        View paused = shownNotification();
        assertEquals(View.GONE, paused.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.VISIBLE, paused.findViewById(R.id.btn_resume).getVisibility());

        send("SCREEN_RECORDING_RESUME");
        assertTrue(RecorderService.isNotPaused);
        // Drops ticks from before the resume, so the next one shows the resumed timer, whose
        // elapsed time starts at the length of the finished segments.
        ticks.clear();
        tick = ticks.poll(15, TimeUnit.SECONDS);
        assertEquals(service.finishedSegmentsDuration, tick.elapsedTime);

        send("SCREEN_RECORDING_STOP");
        assertFalse(RecorderService.isRecording);
        assertFalse(ShadowMediaProjectionManager.isCapturing());
        assertNull(service.mediaRecorder);
        Intent saved = nextActivity();
        assertEquals(P + "RECORD_OK", saved.getAction());
        assertEquals(TranslucentActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(file.getPath(), saved.getStringExtra("extra_data_result"));
        assertEquals(View.VISIBLE, shownNotification().findViewById(R.id.notification_view).getVisibility());
        // Runs main-thread tasks delayed up to 300 ms, then drains ticks until one with start and
        // elapsed time both 0 appears or the queue stays empty for 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        boolean zero = false;
        for (RecordingEvent e; (e = ticks.poll(5, TimeUnit.SECONDS)) != null && !zero; )
            zero = e.startTime == 0 && e.elapsedTime == 0;
        assertTrue(zero);

        startRecording(); // the next recording does not carry the paused time over
        assertEquals(0, service.finishedSegmentsDuration);
    }

    @Test
    public void revokedProjectionSavesAndRestoresTheControlBar() {
        startRecording();
        // The shadow revokes the projection as the system would; after the idle, the service is
        // expected to save as on a normal stop.
        ShadowMediaProjectionManager.revoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RecorderService.isRecording);
        assertEquals(P + "RECORD_OK", nextActivity().getAction());
        assertEquals(View.VISIBLE, shownNotification().findViewById(R.id.notification_view).getVisibility());
    }

    @Test
    public void failedStartReleasesTheRecorderKeepsTheIdleBarAndTheNextStartWorks() throws Exception {
        // A plain file takes the record folder's place so the service cannot create its output
        // folder; deleteTree first clears a folder left from earlier runs, and finally removes the
        // file so the next start can write.
        File folder = new File(StorageDirs.getBaseDir(app), "record");
        deleteTree(folder);
        try {
            assertTrue(folder.createNewFile()); // the record folder cannot be written
            startRecording();
        } finally {
            folder.delete();
        }
        assertFalse(RecorderService.isRecording);
        assertNull(service.mediaRecorder);
        assertFalse(ShadowMediaProjectionManager.isCapturing());
        assertEquals(app.getString(R.string.toast_record_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shownNotification().findViewById(R.id.notification_view).getVisibility());

        startRecording();
        assertTrue(RecorderService.isRecording);
    }

    @Test
    public void refusedOrMissingConsentRecordsNothing() {
        controller.withIntent(new Intent(app, RecorderService.class).setAction(P + "SCREEN_RECORDING_START")
                .putExtra("extra_intent_result", Activity.RESULT_CANCELED)).startCommand(0, 1);
        assertFalse(RecorderService.isRecording);
        assertNull(service.mediaRecorder);
    }

    @Test
    public void shakeStopsTheRecording() {
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_shake_stop_recording", true).commit();
        // The preference, the accelerometer feature and a registered accelerometer are all set
        // before the recording starts, so the detector is in place.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        startRecording();
        // Two readings of 40 on the x axis reach the registered listeners; the resulting stop is
        // delivered by hand with start id 3.
        for (int i = 0; i < 2; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{40f, 0f, 0f}).build());
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        assertEquals(P + "SCREEN_RECORDING_STOP", stop.getAction());
        controller.withIntent(stop).startCommand(0, 3);
        assertFalse(RecorderService.isRecording);
        assertEquals(P + "RECORD_OK", nextActivity().getAction());
    }

    private static void deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // each directory is emptied before its own delete.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
