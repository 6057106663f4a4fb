/*
 * Exercises RecorderService through its start commands: the idle control bar posted as a
 * foreground notification, the exit action, a start with no projection consent, and the shake
 * detector that turns two strong accelerometer readings into a stop request. Each command is an
 * intent whose action is the package prefix plus a command name, delivered with
 * ServiceController.startCommand. withShakeDetector prepares the preference, sensor and system
 * feature before the service is created. tearDown clears the shared static recording flag.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The control bar, a start that gets no projection, and shake-to-stop. */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceBarTest {
    private static final String PREFIX = "com.obtedor.screenrecorder.videoeditor.";

    @After
    public void tearDown() {
        // Tests raise this static flag by hand, and left true it would leak into the next test.
        RecorderService.isRecording = false;
    }

    private static Intent action(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), RecorderService.class).setAction(PREFIX + name);
    }

    @Test
    public void theControlBarGoesForegroundAndExitStopsTheService() {
        ServiceController<RecorderService> controller = withShakeDetector();
        RecorderService service = controller.get();
        // The bar is expected as the foreground notification with id 2 and the ongoing flag, on a
        // channel named bundle_channel_id.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification bar = shadowOf(service).getLastForegroundNotification();
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("bundle_channel_id"));

        // Start id 2 follows the START_SHAKE_DETECTOR command that withShakeDetector delivered
        // with id 1.
        controller.withIntent(action("STOP_FOREGROUND")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // the stopped service lets go of the sensor
        controller.destroy();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // The detector is the listener registered with the sensor manager, so after destroy it
        // must no longer be one.
        assertFalse(shadowOf(sensors).hasListener(service.shakeDetector));
    }

    /** Without a consent no projection is made: nothing records and no stop/pause bar is posted. */
    @Test
    public void aStartWithoutConsentKeepsTheIdleBar() {
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class).create();
        RecorderService service = controller.get();
        // The intent carries neither the result code nor the projection data, so there is no
        // consent to build a projection from.
        controller.withIntent(action("SCREEN_RECORDING_START")).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(RecorderService.isRecording);
        assertNull(service.mediaRecorder);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification still showing must be ongoing; with no notification at all, the loop
        // passes too.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
    }

    /** The setting on and an accelerometer present: START_SHAKE_DETECTOR gives the service its detector. */
    private static ServiceController<RecorderService> withShakeDetector() {
        // Preference file and key for shake-to-stop as this test expects the service to read them.
        RuntimeEnvironment.getApplication().getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("pref_shake_stop_recording", true).commit();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager gets an accelerometer for getDefaultSensor to return, and the
        // package manager reports the accelerometer feature.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class).create();
        controller.withIntent(action("START_SHAKE_DETECTOR")).startCommand(0, 1);
        return controller;
    }

    @Test
    public void twoHardJoltsStopARunningRecording() {
        RecorderService service = withShakeDetector().get();
        assertNotNull(service.shakeDetector.accelerometer);
        // The stop is expected for a running recording, so the flag is raised by hand without a
        // real recording.
        RecorderService.isRecording = true;

        // 30 on the x axis and 0 on the others is well above the roughly 9.8 of gravity alone, and
        // two such readings are fed to the detector back to back.
        float[] jolt = {30F, 0F, 0F};
        Sensor sensor = service.shakeDetector.accelerometer;
        service.shakeDetector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(jolt).build());
        service.shakeDetector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(jolt).build());

        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(stop);
        assertEquals(PREFIX + "SCREEN_RECORDING_STOP", stop.getAction());
    }

    @Test
    public void turnedOffInTheSettingsAResumedRecordingIgnoresAShake() {
        ServiceController<RecorderService> controller = withShakeDetector();
        // The setting is switched off after the detector was started, then STOP_SHAKE_DETECTOR and
        // a RESUME for a running recording follow; the resume must not bring the detector back.
        RuntimeEnvironment.getApplication().getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("pref_shake_stop_recording", false).commit();
        controller.withIntent(action("STOP_SHAKE_DETECTOR")).startCommand(0, 2);
        RecorderService.isRecording = true;
        controller.withIntent(action("SCREEN_RECORDING_RESUME")).startCommand(0, 3);

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Readings of 40 go through the sensor manager to whatever listeners are registered; with
        // none, no service is started.
        for (int i = 0; i < 2; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{40f, 0f, 0f}).build());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
