/*
 * Drives TranslucentActivity through the actions it is started with: recording after
 * screen-capture consent, with or without a countdown, refused consent, a second record request
 * during a countdown, the saved-file dialog and the tools dialog. Consent goes through
 * ShadowMediaProjectionManager, which names the consent component and delivers the answer. Started
 * services and activities are read back from the shadow application's queues. Settings are written
 * to, and checked in, the "screen-record_preferences" shared preferences.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import screencapture.ShadowMediaProjectionManager;
import unnamed.EventBusHelper;
import unnamed.SwitchEvent;

@RunWith(RobolectricTestRunner.class)
public class TranslucentActivityTest {
    /**
     * Intent actions are matched as this prefix plus a short name such as SCREEN_RECORDING_START.
     */
    private static final String P = "com.obtedor.screenrecorder.videoeditor.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both flags are static and outlive a single test, so each test starts idle: not recording
        // and with no countdown running.
        RecorderService.isRecording = false;
        TranslucentActivity.counting = false;
        // These permissions are granted up front so the tests reach the consent step directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.RECORD_AUDIO);
    }

    private void countdown(String value) {
        // commit() writes synchronously, so the value is in place before the activity under test
        // reads it.
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_countdown", value).commit();
    }

    private TranslucentActivity open(Intent intent) {
        return Robolectric.buildActivity(TranslucentActivity.class, intent).setup().get();
    }

    /**
     * Drains the started-service queue until an intent with the prefixed action turns up. Intents
     * passed over are consumed and lost, and null means none matched.
     */
    private Intent nextServiceWith(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if ((P + action).equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void recordActionOfTheNotificationStartsARecordingAfterConsentAndCountdown() {
        countdown("3s");
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class).create();
        // The notification's custom content view is inflated into a throwaway FrameLayout so its
        // record button can be clicked. The click starts TranslucentActivity, which is then built
        // from that recorded intent.
        recorder.get().startForegroundNotification();
        shadowOf(recorder.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.btn_record).performClick();

        TranslucentActivity activity = open(shadowOf(app).getNextStartedActivity());
        // The activity asks for consent with startActivityForResult, and the request must target
        // the consent component ShadowMediaProjectionManager names.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShadowMediaProjectionManager.CONSENT, consent.getComponent());
        ShadowMediaProjectionManager.answer(activity, consent, true);

        // shown collects each distinct digit the countdown displays, starting with the first one.
        StringBuilder shown = new StringBuilder(activity.countdownText.getText());
        int steps = 0;
        // Each step advances 100 ms of simulated time, for at most 60 steps or 6 s, while the
        // counting flag stays set. No start request may appear before the countdown ends.
        while (TranslucentActivity.counting && steps++ < 60) {
            assertNull(nextServiceWith("SCREEN_RECORDING_START"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String text = activity.countdownText.getText().toString();
            // A reading is appended only when its first character differs from the last one kept,
            // so readings 3, 3, 2, 2, 1 give "321".
            if (shown.charAt(shown.length() - 1) != text.charAt(0)) shown.append(text);
        }
        // The pattern accepts "321" or "31", with the middle digit optional.
        assertTrue(shown.toString(), shown.toString().matches("32?1"));
        assertFalse(TranslucentActivity.counting);
        assertTrue(activity.isFinishing());

        // The start intent is delivered by hand to the service built earlier, since Robolectric
        // only records started services.
        Intent start = nextServiceWith("SCREEN_RECORDING_START");
        recorder.withIntent(start).startCommand(0, 1);
        assertTrue(RecorderService.isRecording);
        assertTrue(ShadowMediaProjectionManager.isCapturing());
        recorder.withIntent(new Intent(app, RecorderService.class).setAction(P + "SCREEN_RECORDING_STOP")).startCommand(0, 2);
    }

    @Test
    public void withoutCountdownTheRecordingStartsAtOnce() {
        // "off" disables the countdown, so consent leads straight to finishing and the start
        // request.
        countdown("off");
        TranslucentActivity activity = open(new Intent(app, TranslucentActivity.class).setAction(P + "RECORDER"));
        ShadowMediaProjectionManager.answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, true);
        assertFalse(TranslucentActivity.counting);
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent start = nextServiceWith("SCREEN_RECORDING_START");
        // The start request carries the consent answer: the result code under extra_intent_result
        // and the returned data intent under extra_data_result.
        assertEquals(android.app.Activity.RESULT_OK, start.getIntExtra("extra_intent_result", 0));
        assertTrue(start.getParcelableExtra("extra_data_result") instanceof Intent);
    }

    @Test
    public void refusedConsentGivesItsToastAndRecordsNothing() {
        countdown("off");
        TranslucentActivity activity = open(new Intent(app, TranslucentActivity.class).setAction(P + "RECORDER"));
        ShadowMediaProjectionManager.answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A refusal shows the denied toast, finishes the activity and sends no start request.
        assertEquals(app.getString(R.string.toast_screen_recording_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(nextServiceWith("SCREEN_RECORDING_START"));
    }

    @Test
    public void aSecondRecordWhileCountingIsRefused() {
        // Setting the flag by hand stands for a countdown already running. The new record request
        // is turned away with the recording toast, and no consent is asked.
        TranslucentActivity.counting = true;
        TranslucentActivity activity = open(new Intent(app, TranslucentActivity.class).setAction(P + "RECORDER"));
        assertEquals(app.getString(R.string.toast_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void savedDialogShowsTheRecordedFile() throws Exception {
        // The file is created empty; the second half of the test, with a path that has no file,
        // shows that the file must exist.
        File video = new File(app.getExternalFilesDir(null), "Recorded_20260101_120000.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        TranslucentActivity activity = open(new Intent(app, TranslucentActivity.class).setAction(P + "RECORD_OK")
                .putExtra("extra_data_result", video.getPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Play hands the same path on to SimpleVideoActivity in the extra_data_result extra.
        dialog.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("extra_data_result"));

        dialog.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        TranslucentActivity gone = open(new Intent(app, TranslucentActivity.class).setAction(P + "RECORD_OK")
                .putExtra("extra_data_result", new File(video.getParent(), "missing.mp4").getPath()));
        // A path with no file behind it finishes the activity straight away.
        assertTrue(gone.isFinishing());
    }

    @Test
    public void toolsDialogTogglesTheToolsAndFollowsTheSettingsTab() {
        // The tools dialog is opened with overlay drawing allowed and the camera permission
        // granted.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TranslucentActivity activity = open(new Intent(app, TranslucentActivity.class).setAction(P + "SHOW_DIALOG_TOOLS"));
        assertTrue(activity.toolsDialog.isShowing());
        // Tapping the show-touch button checks its switch and stores pref_show_touches as true.
        activity.toolsDialog.findViewById(R.id.btn_show_touch).performClick();
        assertTrue(((CompoundButton) activity.toolsDialog.findViewById(R.id.switch_show_touch)).isChecked());
        assertTrue(app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_show_touches", false));

        // the settings tab turns the floating screenshot button and the camera on
        EventBusHelper.post(new SwitchEvent(2, true));
        // Type 2 drives the screenshot switch and type 1 the camera switch, as the checks below
        // show. The main looper is idled so the dialog can apply both events.
        EventBusHelper.post(new SwitchEvent(1, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.screenshotSwitch.isChecked());
        assertTrue(activity.cameraSwitch.isChecked());
        assertTrue(app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_show_camera", false));
        assertTrue(unnamed.PrefsUtil.isFloatingScreenshotEnabled(app));
        // the screenshot button flies in from the dialog's screenshot icon
        Intent shot;
        while ((shot = shadowOf(app).getNextStartedService()) != null && !"SHOW_FLOATING_SCREENSHOT".equals(shot.getAction())) ;
        int[] icon = new int[2];
        activity.toolsDialog.findViewById(R.id.img_screenshot).getLocationOnScreen(icon);
        assertArrayEquals(icon, shot.getIntArrayExtra("location"));

        // Closing the dialog finishes the activity once the main looper has run.
        activity.toolsDialog.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
