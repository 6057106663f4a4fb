/*
 * Robolectric tests of the main screen. They cover the storage-permission gate, the launch actions
 * that pick a tab, multi-select share and delete on the videos tab, and the exit flow with its ad,
 * rating and promo dialogs. They also cover the remote config answer and the services started at
 * launch. setUp clears the static promoConfig, turns off the overlay permission, puts external
 * storage at the parent of the public DCIM folder and starts a ConfigServer on a temporary JSON
 * file; tearDown stops it. Tests rewrite that file through config(), build answers with update,
 * promo and answer, and pump the main looper until the loaded result shows its dialog.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;
import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import server.ConfigServer;
import unnamed.PrefsUtil;
import unnamed.StorageConstants;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package prefix shared by the launch actions, the file provider authority and the update
     * link.
     */
    private static final String PREFIX = "com.obtedor.screenrecorder.videoeditor.";

    private Application app;
    private ConfigServer configServer;
    private File configFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // promoConfig is static and outlives an activity, so a config left by one test would
        // otherwise reach the next.
        MainActivity.promoConfig = null;
        ShadowSettings.setCanDrawOverlays(false);
        // as on a phone, the public folders (DCIM) sit in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        configFile = File.createTempFile("config", ".json");
        // The default answer has status 0 and no data, unlike the status 1 answers built by
        // answer().
        config("{\"status\":0}");
        // Later config() calls rewrite the same file, and the tests expect the next load to read
        // the new text.
        configServer = ConfigServer.configure(configFile);
    }

    @After
    public void tearDown() {
        configServer.stop();
        configFile.delete();
    }

    private void config(String data) throws Exception {
        Files.write(configFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the update object; promo_interval is always 0. For example, update(17, true, 0) gives
     * version_code 17, force_update true and request_ttl 0, with the app's own package_name.
     */
    private static String update(int versionCode, boolean force, long ttl) {
        return "{\"version_code\":" + versionCode + ",\"title\":\"New version\",\"message\":\"Faster recording\","
                + "\"link\":\"market://details?id=" + PREFIX + "x\",\"package_name\":\"com.obtedor.screenrecorder.videoeditor\","
                + "\"force_update\":" + force + ",\"promo_interval\":0,\"request_ttl\":" + ttl + "}";
    }

    private static String promo(String title) {
        return "{\"title\":\"" + title + "\",\"publisher\":\"Example\",\"body\":\"Nice app\",\"icon_url\":\"\","
                + "\"cover_url\":\"\",\"link\":\"market://details?id=com.example.promo\",\"package_name\":\"com.example.promo\"}";
    }

    /**
     * Each argument is inserted as raw JSON, so passing "null" leaves that part empty. For
     * example, answer("null", "null", promo("Exit Pick")) carries only an exit promo.
     */
    private static String answer(String update, String promo, String exitPromo) {
        return "{\"status\":1,\"data\":{\"update\":" + update + ",\"promo\":" + promo + ",\"exit_promo\":" + exitPromo + "}}";
    }

    private void grantStorage() {
        // Grants exactly the list the permission gate itself checks.
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
    }

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the background config load has posted its result and it ran. */
    private Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Runs the main looper until the exit ad's load has reported. */
    private static void awaitExitAd(MainActivity main) throws InterruptedException {
        // Same 15 s budget; the assertion turns a load that never reports into a test failure.
        for (int i = 0; i < 600 && main.exitAdLoading; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(main.exitAdLoading);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the dialog has no view with that id.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void thePermissionGateHoldsTheMainViewUntilTheStoragePermissionIsGranted() {
        MainActivity main = start(new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, main.permissionView.getVisibility());
        assertEquals(View.GONE, main.mainView.getVisibility());
        assertEquals(View.GONE, main.multiCheckButton.getVisibility());

        // OK asks the system for the required permissions with request code 6003
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(6003, shadowOf(main).getLastRequestedPermission().requestCode);

        grantStorage();
        String[] perms = PermissionActivity.getRequiredPermissions();
        // A new int array holds zeros, and 0 is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        int[] results = new int[perms.length];
        main.onRequestPermissionsResult(6003, perms, results);
        assertEquals(View.VISIBLE, main.mainView.getVisibility());
        assertEquals(View.GONE, main.permissionView.getVisibility());
        assertEquals(View.VISIBLE, main.multiCheckButton.getVisibility());
        // no overlay permission yet and the guide not skipped: the guide opens
        assertEquals(GuidelineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedPermissionKeepsTheGateAndASkippedGuideIsNotShown() {
        // Mode 0 is MODE_PRIVATE. The skip flag is written before launch so the activity reads it
        // from the start.
        app.getSharedPreferences("screen-record_preferences", 0).edit().putBoolean("pref_skip_guideline", true).commit();
        MainActivity main = start(new Intent(app, MainActivity.class));
        String[] perms = PermissionActivity.getRequiredPermissions();
        int[] refused = new int[perms.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(6003, perms, refused);
        assertEquals(View.VISIBLE, main.permissionView.getVisibility());
        assertEquals(View.GONE, main.mainView.getVisibility());

        // Once the permissions are held, OK opens the main view at once, with no new permission
        // result.
        grantStorage();
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, main.mainView.getVisibility());
        Intent next;
        // Drains every started activity and checks that none of them is the guide.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(GuidelineActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void theLaunchActionsPickThePageAlsoOnANewIntent() {
        grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction(PREFIX + "MAIN_SETTINGS")).setup();
        MainActivity main = controller.get();
        // MAIN_SETTINGS selects page 3 and the settings item; the multi-select button is shown
        // only on page 0.
        assertEquals(3, main.viewPager.getCurrentItem());
        assertEquals(R.id.action_nav_settings, main.bottomNavigation.getSelectedItemId());
        assertEquals(View.GONE, main.multiCheckButton.getVisibility());

        // A new intent to the same instance switches pages again; OPEN_APP returns to page 0.
        controller.newIntent(new Intent(app, MainActivity.class).setAction(PREFIX + "OPEN_APP"));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(R.id.action_nav_camera, main.bottomNavigation.getSelectedItemId());
        assertEquals(View.VISIBLE, main.multiCheckButton.getVisibility());

        // Picking a navigation item moves the pager, and a later MAIN_SETTINGS intent still takes
        // it to page 3.
        main.bottomNavigation.setSelectedItemId(R.id.action_nav_sc);
        assertEquals(1, main.viewPager.getCurrentItem());
        controller.newIntent(new Intent(app, MainActivity.class).setAction(PREFIX + "MAIN_SETTINGS"));
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    /**
     * Writes rec0.mp4 and rec1.mp4 into the recordings folder and stores them in the caller's
     * array, so tests can delete them later. It then waits for the videos tab's adapter, enters
     * multi-select and selects both rows.
     */
    private MainActivity mainWithTwoVideos(File[] videos) throws Exception {
        grantStorage();
        File dir = StorageDirs.getDirectory(app, StorageConstants.RECORD_FOLDER);
        for (int i = 0; i < videos.length; i++) {
            videos[i] = new File(dir, "rec" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(videos[i])) {
                out.write(new byte[] { 1, 2, 3 });
            }
        }
        MainActivity main = start(new Intent(app, MainActivity.class));
        MyVideoTabView tab = (MyVideoTabView) main.getTabView(0);
        // The adapter is null until the folder scan has delivered its list.
        for (int i = 0; i < 600 && tab.adapter == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, tab.adapter.getItemCount());
        main.multiCheckButton.performClick();
        tab.onItemClick(0);
        tab.onItemClick(1);
        return main;
    }

    @Test
    public void twoSelectedVideosAreSharedThroughTheFileProvider() throws Exception {
        MainActivity main = mainWithTwoVideos(new File[2]);
        assertEquals(View.VISIBLE, main.toolbar.getVisibility());
        assertEquals("2", main.selectedCountText.getText().toString());

        // Empties the queue so the next started activity is the one the share button sends.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        main.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            // The shared Uris are content Uris of the app's file provider, not file paths.
            assertEquals(PREFIX + "provider", uri.getAuthority());
        }
    }

    @Test
    public void closeAsksBeforeDroppingASelectionAndBackClosesLikeIt() throws Exception {
        MainActivity main = mainWithTwoVideos(new File[2]);
        MyVideoTabView tab = (MyVideoTabView) main.getTabView(0);
        // Back with a selection asks before dropping it; the positive button clears the selection
        // and hides the toolbar.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, main.toolbar.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tab.getCountSelected());
        assertEquals(View.GONE, main.toolbar.getVisibility());
        assertEquals(View.VISIBLE, main.multiCheckButton.getVisibility());

        // nothing selected: close leaves multi-select at once
        main.multiCheckButton.performClick();
        // Counting shown dialogs before and after proves that closing with nothing selected opens
        // no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.closeButton.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, main.toolbar.getVisibility());
    }

    @Test
    public void deletingTwoVideosGoesThroughTheSystemConsentAndDropsThem() throws Exception {
        File[] videos = new File[2];
        MainActivity main = mainWithTwoVideos(videos);
        MyVideoTabView tab = (MyVideoTabView) main.getTabView(0);
        // Registered before the delete click, so the delete request gets its PendingIntent from
        // SystemMediaProvider.
        Robolectric.setupContentProvider(SystemMediaProvider.class, "media");
        main.findViewById(R.id.img_delete).performClick();
        // While the consent request is open, deleteEnabled is false and a second click sends
        // nothing new, so the last request stays the same object.
        assertFalse(tab.deleteEnabled);
        assertEquals(2, tab.selectedUris.size());
        Object request = shadowOf(main).getLastIntentSenderRequest();
        main.findViewById(R.id.img_delete).performClick(); // ignored while the first request is open
        assertSame(request, shadowOf(main).getLastIntentSenderRequest());

        // the user allows it: the system deletes the files, the launcher's callback refreshes the tab
        for (File video : videos) {
            // The test deletes the files itself, as the system would after the user agrees, before
            // the result arrives.
            assertTrue(video.delete());
        }
        // The result is delivered under the request code the activity used, which triggers the tab
        // refresh.
        main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.deleteEnabled);
        // After the refresh the adapter may be null, which counts as zero items.
        assertEquals(0, tab.adapter == null ? 0 : tab.adapter.getItemCount());
        assertEquals("0", main.selectedCountText.getText().toString());
    }

    /** The device's media provider: answers MediaStore.createDeleteRequest with the consent screen's PendingIntent. */
    public static final class SystemMediaProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle result = new android.os.Bundle();
            result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0,
                    new Intent("android.provider.action.DELETE_REQUEST"), android.app.PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        /**
         * Every other provider call is inert.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void backShowsTheExitDialogAndAFailedAdTurnsItIntoTheRatingDialog() throws Exception {
        grantStorage();
        // the loaded update is of another app that is installed already: it is not offered
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        config(answer(update(17, false, 0).replace("\"package_name\":\"com.obtedor.screenrecorder.videoeditor\"",
                "\"package_name\":\"com.example.other\""), "null", "null"));
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Waits up to 15 s for promoConfig without pumping the looper, then idles once so anything
        // the load posted runs.
        for (int i = 0; i < 600 && MainActivity.promoConfig == null; i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertTrue(main.exitDialog.isShowing());
        assertNotNull(main.exitDialog.findViewById(R.id.parent_ad_view));
        assertTrue(main.exitAdLoading);
        // A second Back while the ad loads must not start another load.
        main.onBackPressed(); // one load at a time
        awaitExitAd(main);

        // no ad is served: the exit dialog gives way to the rating dialog (no update to offer)
        assertFalse(main.exitDialog.isShowing());
        // The rating dialog is recognised by its rating_bar, and its exit button finishes the
        // activity.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.rating_bar));
        rating.findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExitAdIsShownInTheExitDialogAndReusedOnTheNextBack() throws Exception {
        // Starts the local ad server with its default list, so an exit ad can be served; finally
        // stops it so later tests get no ad.
        server.MadAdServer mad = server.MadAdServer.configure(server.MadAdServer.DEFAULT_LIST);
        try {
            grantStorage();
            MainActivity main = start(new Intent(app, MainActivity.class));
            main.onBackPressed();
            awaitExitAd(main);
            assertNotNull(main.exitAdData);
            assertTrue(main.exitDialog.isShowing());
            Object ad = main.exitAdData;
            main.exitDialog.findViewById(R.id.btn_close).performClick();
            assertFalse(main.exitDialog.isShowing());
            assertFalse(main.isFinishing());

            main.onBackPressed();
            // The second Back reuses the ad already held: no load starts and exitAdData is the
            // same object.
            assertFalse(main.exitAdLoading);
            assertSame(ad, main.exitAdData);
            main.exitDialog.findViewById(R.id.btn_exit).performClick();
            assertTrue(main.isFinishing());
        } finally {
            mad.stop();
        }
    }

    @Test
    public void aFailedExitAdOffersTheLoadedUpdateAndAnExitPromoComesFirst() throws Exception {
        grantStorage();
        config(answer(update(17, true, 0), "null", "null"));
        MainActivity main = start(new Intent(app, MainActivity.class));
        // At launch the forced update shows first and is dismissed before the exit flow begins.
        Dialog updateDialog = awaitDialog();
        updateDialog.dismiss();

        main.onBackPressed();
        awaitExitAd(main);
        // With no exit ad, the loaded forced update comes back as a dialog that cannot be
        // cancelled.
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        assertFalse(shadowOf(store).isCancelable()); // a forced update
        // Empties the queue so the next started activity is the store link.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the update's market link.
        assertEquals(Uri.parse("market://details?id=" + PREFIX + "x"), shadowOf(app).getNextStartedActivity().getData());

        // an exit promo whose app is not installed takes the place of the exit dialog
        config(answer("null", "null", promo("Exit Pick")));
        main.loadConfig();
        main.exitDialog = null;
        main.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("Exit Pick", text(promo, R.id.promo_title));
        // exitDialog stays null: the promo replaced the exit dialog instead of opening after it.
        assertNull(main.exitDialog);
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRemoteConfigShowsAForcedUpdateThatCannotBeCancelled() throws Exception {
        grantStorage();
        config(answer(update(17, true, 0), promo("Promo"), "null"));
        start(new Intent(app, MainActivity.class));
        AlertDialog dialog = (AlertDialog) awaitDialog();
        assertNotNull(dialog);
        // The update's title goes into the AlertDialog title, and a forced update hides the
        // negative button.
        assertEquals("New version", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void theRemoteConfigShowsThePromoOncePerIntervalAndAnUnforcedUpdateTheSame() throws Exception {
        grantStorage();
        // An unforced update 16 together with a promo: the promo is what shows first.
        config(answer(update(16, false, 0), promo("Promo One"), "null"));
        MainActivity main = start(new Intent(app, MainActivity.class));
        Dialog dialog = awaitDialog();
        assertEquals("Promo One", text(dialog, R.id.promo_title));
        dialog.dismiss();

        // the throttle (key_promo_ttl, 30 min by default) holds back the next promo and an unforced update
        main.onConfigLoaded();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        config(answer(update(17, false, 0), "null", "null"));
        main.loadConfig();
        main.onConfigLoaded();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // key_promo_ttl set to 0 lifts the throttle, so the loaded unforced update 17 shows,
        // cancellable and with its negative button.
        app.getSharedPreferences("screen-record_preferences", 0).edit().putLong("key_promo_ttl", 0).commit();
        main.onConfigLoaded();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(shadowOf(update).isCancelable());
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void theAnswerIsCachedForItsTtlAndServesWhenTheServerIsDown() throws Exception {
        grantStorage();
        // request_ttl 3600000 ms is one hour, so the first answer is cached for that long.
        config(answer(update(16, false, 3600000), promo("Cached"), "null"));
        MainActivity main = start(new Intent(app, MainActivity.class));
        assertEquals("Cached", text(awaitDialog(), R.id.promo_title));

        // within the TTL the cached answer is used, not the server's new one
        config(answer(update(16, false, 3600000), promo("Fresh"), "null"));
        // The assertion follows loadConfig directly, so within the TTL promoConfig is set from the
        // cache without waiting for the server.
        main.loadConfig();
        assertEquals("Cached", MainActivity.promoConfig.promo.title);

        // TTL gone and the server down: the cached answer still serves
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("key_request_ttl", 0).commit();
        configServer.stop();
        MainActivity.promoConfig = null;
        main.loadConfig();
        assertEquals("Cached", MainActivity.promoConfig.promo.title);
    }

    @Test
    public void theLaunchStartsTheRecorderAndTheFloatingServicesThatAreOn() {
        grantStorage();
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay permission plus both floating switches on means all three services should start
        // at launch.
        PrefsUtil.prefs(app).edit().putBoolean("pref_floating_recorder", true).putBoolean("pref_floating_screenshot", true).commit();
        start(new Intent(app, MainActivity.class));
        Set<String> started = new HashSet<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Each entry is "class action"; an intent without an action adds the word null.
            started.add(service.getComponent().getClassName() + " " + service.getAction());
        }
        assertTrue(started.toString(), started.contains(RecorderService.class.getName() + " " + PREFIX + "START_FOREGROUND"));
        assertTrue(started.toString(), started.contains(FloatingScreenshotService.class.getName() + " SHOW_FLOATING_SCREENSHOT"));
        assertTrue(started.toString(), started.contains(FloatingRecorderService.class.getName() + " SHOW_FLOATING_RECORDER"));
    }

    @Test
    public void theOverlayPermissionRoundTripHidesThePromptAndShowsTheFloatingRecorder() {
        grantStorage();
        ShadowSettings.setCanDrawOverlays(false);
        PrefsUtil.prefs(app).edit().putBoolean("pref_floating_recorder", true).commit();
        MainActivity main = start(new Intent(app, MainActivity.class).setAction(PREFIX + "MAIN_SETTINGS"));
        MySettingTabView settings = (MySettingTabView) main.getTabView(3);
        assertEquals(View.VISIBLE, settings.childPermission.getVisibility());
        // Empties the queue so only services started after the permission round trip are checked.
        while (shadowOf(app).getNextStartedService() != null) { }

        // the settings tab sends the user to the system screen (request 8008); the user allows it and comes back
        settings.findViewById(R.id.btn_permission).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED, yet the prompt hides and the service starts, so the
        // outcome follows the overlay permission turned on just before.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, settings.childPermission.getVisibility());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingRecorderService.class.getName(), service.getComponent().getClassName());
    }
}
