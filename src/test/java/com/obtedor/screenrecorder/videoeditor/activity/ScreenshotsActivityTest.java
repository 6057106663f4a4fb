/*
 * Drives ScreenshotsActivity through a full take-screenshot run: storage permissions, the capture
 * consent answered through ShadowMediaProjectionManager, a frame saved as a file, a row in tbl_sc,
 * a File posted on the EventBus, and the popup whose share and delete buttons close the screen.
 * Further tests cover the popup preference turned off, a refused consent and refused permissions.
 * Each test registers the instance on the default EventBus so onFile collects posted files.
 * startAndAnswer has to run before frameArrives, because frameArrives expects the virtual display
 * and ImageReader that the granted consent creates.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import screencapture.ShadowMediaProjectionManager;
import unnamed.DensityUtils;
import unnamed.ScreenshotDatabase;
import unnamed.StorageConstants;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every File posted on the default EventBus while this instance is registered; JUnit
     * makes a new instance per test, so the list starts empty each time.
     */
    private final List<File> posted = new ArrayList<>();

    @Before
    public void setUp() {
        // as on a phone, DCIM lies in the external storage (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Registering here and unregistering in tearDown keeps one test's subscriber from
        // receiving another test's posts; register needs the @Subscribe method onFile to find a
        // handler.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFile(File file) {
        posted.add(file);
    }

    private static Intent take() {
        // The take-screenshot action selects the activity's capture path; every test except the
        // permission one starts through this intent.
        return new Intent(RuntimeEnvironment.getApplication(), ScreenshotsActivity.class)
                .setAction(ScreenshotsActivity.ACTION_TAKE_SCREENSHOT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the activity with the storage permissions granted and answers the capture consent. */
    private ScreenshotsActivity startAndAnswer(boolean allow) {
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        ScreenshotsActivity activity = Robolectric.buildActivity(ScreenshotsActivity.class, take()).setup().get();
        // The first activity started for result must be the consent screen, and answer feeds the
        // allow or refuse result back into the activity.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShadowMediaProjectionManager.CONSENT, consent.intent.getComponent());
        ShadowMediaProjectionManager.answer(activity, consent.intent, allow);
        // Running main-looper tasks due within 500 ms lets the work that follows the consent
        // result finish before the activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * The capture is set up for real (consent, projection, ImageReader on a virtual display of the screen's size).
     * Robolectric gives an ImageReader no pixel planes (and its native mode spins in acquireLatestImage), so the
     * frame copy of onFrame is left out: the frame is handed on as onFrame hands it, after releasing the capture.
     */
    private static void frameArrives(ScreenshotsActivity activity) throws InterruptedException {
        assertNotNull(activity.virtualDisplay);
        assertTrue(ShadowMediaProjectionManager.isCapturing());
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(activity);
        // The ImageReader is expected to match the display metrics exactly, for example 1080 by
        // 1920 on a screen of that size.
        assertEquals(metrics.widthPixels, activity.imageReader.getWidth());
        assertEquals(metrics.heightPixels, activity.imageReader.getHeight());
        // The frame is a blank bitmap of the screen's size, because no pixels can be read from the
        // reader here.
        Bitmap frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        activity.releaseCapture();
        activity.onScreenshotSaved(activity.saveBitmap(frame));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScreenshotLandsAsAFileInTheDatabaseAndInTheTab() throws Exception {
        ScreenshotsActivity activity = startAndAnswer(true);
        frameArrives(activity);

        File file = activity.screenshotFile;
        assertNotNull(file);
        assertEquals(StorageDirs.getDirectory(app, StorageConstants.SCREENSHOT_DIR), file.getParentFile());
        assertTrue(file.getName().startsWith("Screenshot_") && file.length() > 0);
        assertFalse(ShadowMediaProjectionManager.isCapturing());

        // The query matches the file path exactly and expects one row, so a missing insert or a
        // duplicate insert fails the count.
        try (Cursor cursor = ScreenshotDatabase.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT file_path FROM tbl_sc WHERE file_path = ?", new String[]{file.getPath()})) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, posted.size());
        assertEquals(file, posted.get(0));

        // the popup: share offers the file, closing the popup closes the screen
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser that wraps the send intent, and the file is carried as its
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Idling runs the queued dismissal, after which the popup is hidden and the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFromThePopupRemovesTheFile() throws Exception {
        ScreenshotsActivity activity = startAndAnswer(true);
        frameArrives(activity);
        File file = activity.screenshotFile;
        Dialog popup = ShadowDialog.getLatestDialog();

        popup.findViewById(R.id.btn_delete).performClick();
        // Delete opens a confirmation AlertDialog, so the latest dialog is now that one rather
        // than the popup; its positive button removes the file.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(popup.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePopupSettingTheScreenClosesOnceSaved() throws Exception {
        // commit writes synchronously, so the preference is off before the activity reads it
        // during setup.
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_popup_after_take_sc", false).commit();
        ScreenshotsActivity activity = startAndAnswer(true);
        frameArrives(activity);
        assertTrue(activity.screenshotFile.exists());
        // No dialog at all was shown, and the activity finishes straight after saving.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedConsentTakesNothing() {
        ScreenshotsActivity activity = startAndAnswer(false);
        assertTrue(activity.isFinishing());
        // With the consent refused, the reader is never created and no File is posted.
        assertNull(activity.imageReader);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void aRefusedStoragePermissionClosesTheScreenWithoutAConsent() {
        // Without granted permissions the activity asks for them under request code 6003, and both
        // are answered as denied.
        ScreenshotsActivity activity = Robolectric.buildActivity(ScreenshotsActivity.class, take()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6003, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        ShadowActivity.IntentForResult started;
        // Drains every activity started for result and checks that none of them is the consent
        // screen.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertFalse(ShadowMediaProjectionManager.CONSENT.equals(started.intent.getComponent()));
        }
    }
}
