/*
 * Tests the settings tab, which is tab 3 of the main screen opened with the MAIN_SETTINGS action,
 * and what other screens and services read back from it. setUp grants the required, camera and
 * audio permissions, allows overlays and registers a back camera with a 1080p profile before any
 * tab opens. openTab builds a fresh main screen, polls until the tab's estimate text exists, then
 * drains started activities and services so that each test sees only what its own taps start.
 * Helpers tap a view, pick a dialog option by its label and take the next started activity. The
 * tests check stored preferences, the overlay-permission flow, switch syncing with the tools
 * dialog, and link intents.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.PermissionActivity;
import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;
import com.obtedor.screenrecorder.videoeditor.services.FloatingCameraService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

import unnamed.AdHelper;
import unnamed.DelayedTask;
import unnamed.DisplayUtil;
import unnamed.EventBusHelper;
import unnamed.PrefsUtil;
import unnamed.SwitchEvent;

@RunWith(RobolectricTestRunner.class)
public class MySettingTabViewTest {
    /**
     * Each intent action the tests send is built from this prefix plus the action name.
     */
    private static final String PREFIX = "com.obtedor.screenrecorder.videoeditor.";

    private Application app;
    /**
     * Set by every openTab call; the overlay test uses it to read and deliver activity results.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Overlays are allowed by default so the floating switches can start their services; the
        // overlay test turns this off again.
        ShadowSettings.setCanDrawOverlays(true);
        // a back camera with a 1080p profile: the resolution list goes up to 1080P
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The profile is registered under camera id 0, the id given to the back camera above.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_1080P, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 48000, 2));
    }

    private MySettingTabView openTab() throws InterruptedException {
        // A new MainActivity is built on each call, so a second call reloads the tab from the
        // stored preferences.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(PREFIX + "MAIN_SETTINGS")).setup().get();
        MySettingTabView tab = (MySettingTabView) main.tabViews.get(3);
        // Polls up to 1500 times at 10 ms, about 15 s, idling the main looper each round so work
        // posted by the tab's load can run.
        for (int i = 0; i < 1500 && tab.estimateText == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(tab.estimateText);
        // Clears what startup launched so nextActivity and the service checks only see later
        // starts.
        shadowOf(app).clearNextStartedActivities();
        while (shadowOf(app).getNextStartedService() != null) ;
        return tab;
    }

    private static void tap(MySettingTabView tab, int id) {
        tab.findViewById(id).performClick();
        // Idling runs the work the click posted, so the dialog or intent exists when the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the setting's dialog and picks the option with this label. */
    private static void choose(MySettingTabView tab, int button, String label) {
        tap(tab, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Compares each item's text with the label and clicks the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks with the row view built by the adapter, passing i as both position and
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // Picking an option must close the dialog.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // Reached only when no item's text equals the label, so a missing option fails the test by
        // name.
        throw new AssertionError(label + " is not offered");
    }

    private Intent nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails here if nothing was started, rather than later with a null intent.
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void eachChoiceIsReadBackByTheRecorderAndTheCountdown() throws Exception {
        MySettingTabView tab = openTab();

        // Each choice goes through the real dialog, so both the shown text and the stored value
        // come from the tab's own handlers.
        choose(tab, R.id.btn_resolution, "720P");
        choose(tab, R.id.btn_fps, "60FPS");
        choose(tab, R.id.btn_quality, app.getString(R.string.text_quality_low));
        choose(tab, R.id.btn_orientation, app.getString(R.string.text_orientation_landscape));
        choose(tab, R.id.btn_countdown, "5s");

        assertEquals("720P", tab.resolutionText.getText().toString());
        assertEquals("60FPS", tab.fpsText.getText().toString());
        assertEquals(app.getString(R.string.text_quality_low), tab.qualityText.getText().toString());
        assertEquals(app.getString(R.string.text_orientation_landscape), tab.orientationText.getText().toString());
        assertEquals("5s", tab.countdownText.getText().toString());

        // what RecorderService reads for the video size, frame rate, bit rate and orientation
        assertEquals(720, DisplayUtil.getVideoResolution(app));
        // The frame rate is stored as the number 60, not as the label text.
        assertEquals(60, PrefsUtil.getFrameRate(app));
        // The test expects Low quality stored as index 3 and Landscape as index 2 in the
        // preferences.
        assertEquals(3, PrefsUtil.prefs(app).getInt("pref_quality", 0));
        assertEquals(2, PrefsUtil.prefs(app).getInt("pref_orientation", 0));
        // the recording screen counts down what the tab chose
        TranslucentActivity translucent = Robolectric.buildActivity(TranslucentActivity.class,
                new Intent(PREFIX + "OPEN_APP")).create().get();
        // TranslucentActivity reads the stored countdown when it is created with OPEN_APP.
        assertEquals(5, translucent.countdownSeconds);

        // a reloaded tab shows the stored choices and its dialogs open on them
        MySettingTabView again = openTab();
        // A new tab instance shows the stored choice, which proves it was persisted.
        assertEquals("720P", again.resolutionText.getText().toString());
        assertEquals(3, again.qualityIndex);
        assertEquals(2, again.orientationIndex);
        tap(again, R.id.btn_fps);
        // The FPS dialog opens with row 1, the stored 60FPS, checked.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void theInfoRowsShowTheSaveFolderFreeSpaceAndAnEstimateThatFollowsTheResolution() throws Exception {
        // 1 GiB free of 4 GiB
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are 1048576 total blocks and 262144 free and available blocks. At the
        // shadow's 4096-byte block size that is 4294967296 bytes in total and 1073741824 free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);
        MySettingTabView tab = openTab();

        // The save location row shows the parent of the default output directory.
        assertEquals(unnamed.StorageDirs.getOutputDir(app, unnamed.StorageConstants.defaultDir).getParent(),
                ((TextView) tab.findViewById(R.id.text_save_location)).getText().toString());
        // The disk row formats the free size first and the total second into text_disk_info.
        assertEquals(app.getString(R.string.text_disk_info, unnamed.FormatUtil.formatSize(1073741824L),
                unnamed.FormatUtil.formatSize(4294967296L)), tab.freeSpaceText.getText().toString());
        // The estimate at the starting resolution, wrapped in parentheses.
        String at1080 = tab.estimateText.getText().toString();
        assertTrue(at1080.startsWith("(") && at1080.endsWith(")"));

        choose(tab, R.id.btn_resolution, "360P");
        String at360 = tab.estimateText.getText().toString();
        // The estimate is recomputed when the resolution changes, and again below when the quality
        // changes.
        assertNotEquals(at1080, at360);
        choose(tab, R.id.btn_quality, app.getString(R.string.text_quality_high));
        assertNotEquals(at360, tab.estimateText.getText().toString());
    }

    @Test
    public void theOverlayPanelAsksForThePermissionAndHidesWhenItComesBack() throws Exception {
        // Overrides setUp, so the tab opens without the overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        MySettingTabView tab = openTab();
        assertEquals(View.VISIBLE, tab.childPermission.getVisibility());

        // a floating tool cannot be turned on without the permission: it is asked for instead
        tab.screenCaptureSwitch.performClick();
        // The switch stays off and its preference is not written while the permission is missing.
        assertFalse(tab.screenCaptureSwitch.isChecked());
        assertFalse(PrefsUtil.isFloatingScreenshotEnabled(app));
        // The request is started for a result from the main screen and goes to the system overlay
        // settings for this package.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        assertEquals(8008, request.requestCode);

        tap(tab, R.id.btn_allow);
        // The allow button sends the same request with the same code.
        assertEquals(8008, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The panel stays shown while the permission is still missing.
        assertEquals(View.VISIBLE, tab.childPermission.getVisibility());

        ShadowSettings.setCanDrawOverlays(true);
        // Grants the permission first, then delivers the result for the earlier request; after
        // idling, the panel is hidden.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tab.childPermission.getVisibility());
    }

    @Test
    public void theSwitchesAreReadByTheToolsDialogTheOverlaysAndTheRecorder() throws Exception {
        MySettingTabView tab = openTab();

        // Each floating switch starts its service at once, in the order camera, screenshot,
        // recorder.
        tab.cameraSwitch.performClick();
        assertEquals(FloatingCameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tab.screenCaptureSwitch.performClick();
        assertEquals(FloatingScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tab.recorderSwitch.performClick();
        assertEquals(FloatingRecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // These four switches are only flipped here; their effects are checked below.
        tab.findViewById(R.id.switch_show_touch).performClick();
        tab.findViewById(R.id.switch_shake).performClick();
        tab.findViewById(R.id.switch_hide_floating).performClick();
        tab.findViewById(R.id.switch_popup_sc).performClick();
        // Audio recording starts on, so the one click turns it off.
        assertTrue(tab.recordAudioSwitch.isChecked());
        tab.recordAudioSwitch.performClick();

        // the quick-tools dialog shows the camera, screenshot and touch switches as the tab set them
        TranslucentActivity tools = Robolectric.buildActivity(TranslucentActivity.class,
                new Intent(PREFIX + "SHOW_DIALOG_TOOLS")).setup().get();
        // The tools dialog is built after the clicks, so its switches reflect the stored states.
        assertTrue(tools.cameraSwitch.isChecked());
        assertTrue(tools.screenshotSwitch.isChecked());
        assertTrue(((CompoundButton) tools.toolsDialog.findViewById(R.id.switch_show_touch)).isChecked());
        // the main screen brings the floating recorder back at the next start
        assertTrue(PrefsUtil.isFloatingRecorderEnabled(app));
        // the recorder leaves the microphone out
        assertFalse(PrefsUtil.isRecordAudioEnabled(app));

        // the recorder arms the shake detector
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class).create();
        // Sends START_SHAKE_DETECTOR with start id 1; the detector exists because the shake switch
        // was turned on above.
        recorder.withIntent(new Intent(app, RecorderService.class).setAction(PREFIX + "START_SHAKE_DETECTOR")).startCommand(0, 1);
        assertNotNull(recorder.get().shakeDetector);

        // a recording start hides the running floating recorder
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingRecorderService.class);
        // Makes the floating recorder appear as running, the state the task checks before stopping
        // it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Runs the task directly on this thread with RESULT_OK and the arguments 11 and 0 as
        // given, so its stopService is recorded at once.
        new DelayedTask(tools, new Intent(), Activity.RESULT_OK, 11, 0).run();
        assertEquals(FloatingRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a saved screenshot closes its screen at once instead of popping up
        ScreenshotsActivity screenshots = Robolectric.buildActivity(ScreenshotsActivity.class,
                new Intent(PREFIX + "TAKE_SCREENSHOT")).setup().get();
        // An empty file in the cache directory serves as the saved screenshot passed to the
        // callback.
        File shot = new File(app.getCacheDir(), "shot.png");
        assertTrue(shot.createNewFile());
        screenshots.onScreenshotSaved(shot);
        assertTrue(screenshots.isFinishing());
    }

    @Test
    public void theSwitchesFollowTheToolsDialogOverTheEventBus() throws Exception {
        MySettingTabView tab = openTab();
        TranslucentActivity tools = Robolectric.buildActivity(TranslucentActivity.class,
                new Intent(PREFIX + "SHOW_DIALOG_TOOLS")).setup().get();

        // A click in the tools dialog checks the tab's switch, and a click in the tab checks the
        // dialog's switch, both over the EventBus.
        tools.cameraSwitch.performClick();
        assertTrue(tab.cameraSwitch.isChecked());
        tab.screenCaptureSwitch.performClick();
        assertTrue(tools.screenshotSwitch.isChecked());

        // the floating bubble dropped on the trash turns the switch off without writing the pref again
        tab.recorderSwitch.performClick();
        assertTrue(PrefsUtil.isFloatingRecorderEnabled(app));
        // An event for id 3 with false unchecks the recorder switch but leaves its stored
        // preference true.
        EventBusHelper.post(new SwitchEvent(3, false));
        assertFalse(tab.recorderSwitch.isChecked());
        assertTrue(PrefsUtil.isFloatingRecorderEnabled(app));
        // an event that changes nothing leaves the next tap of the user saved
        tab.recorderSwitch.performClick();
        EventBusHelper.post(new SwitchEvent(3, true));
        // The click at 416 checked the switch again and the event at 417 matched that state. This
        // click therefore unchecks it and must store false.
        tab.recorderSwitch.performClick();
        assertFalse(PrefsUtil.isFloatingRecorderEnabled(app));
    }

    @Test
    public void eachLinkOpensItsIntentWithItsData() throws Exception {
        MySettingTabView tab = openTab();
        String pkg = app.getPackageName();

        tap(tab, R.id.btn_feedback);
        // Feedback targets the mail package with the publisher address as data, as the EMAIL
        // extra, and a subject that starts with the app name and "(".
        Intent mail = nextActivity();
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals(app.getString(R.string.text_publisher_mail), mail.getDataString());
        assertArrayEquals(new String[]{app.getString(R.string.text_publisher_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name) + "("));

        tap(tab, R.id.btn_share);
        // Share opens a chooser around an ACTION_SEND plain-text intent whose text ends with the
        // store details query for this package.
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));

        tap(tab, R.id.btn_rate);
        Intent rate = nextActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market details URI for this package.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        // with no ad config stored, the privacy link is the app's shipped page
        AdHelper.loadConfigFromContext(app);
        tap(tab, R.id.btn_policy);
        Intent policy = nextActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(app.getString(R.string.PRIVACY_URL), policy.getDataString());

        tap(tab, R.id.btn_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog shows the version string the test expects, and its own feedback button
        // starts the same mail intent.
        assertEquals("2.0.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.btnFeedback).performClick();
        assertEquals("com.google.android.gm", nextActivity().getComponent().getPackageName());
    }
}
