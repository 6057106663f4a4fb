/*
 * Tests the editor tab of MainActivity. Its cut-video button opens the media picker and then
 * CutVideoActivity on a stored clip. Denied storage access leads from runtime requests to the
 * app's settings page. The promo entry offers the store or launches an installed app. openTab
 * builds MainActivity, waits for the tab at index 2, and drains the activities the main screen
 * started, so later getNextStartedActivity calls see only what the test triggered.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.mediapicker.activity.PickerTestBase;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.CustomMediaPickerActivity;
import com.obtedor.screenrecorder.videoeditor.activity.CustomOptionPickerActivity;
import com.obtedor.screenrecorder.videoeditor.activity.CutVideoActivity;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import unnamed.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class MyEditorTabViewTest extends PickerTestBase {

    /**
     * The array is an out parameter: main[0] receives the activity so the caller gets it along
     * with the returned tab.
     */
    MyEditorTabView openTab(MainActivity[] main) throws InterruptedException {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MainActivity activity = main[0];
        // tabViews.get(2) can be null until the tab is built, so both the view and its cut button
        // are awaited.
        waitFor(() -> activity.tabViews.get(2) != null && activity.tabViews.get(2).findViewById(R.id.btn_cut_video) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        return (MyEditorTabView) activity.tabViews.get(2);
    }

    @Test
    public void cutVideoPicksAStoredVideoAndOpensTheCutScreenOnIt() throws Exception {
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        // A clip is stored and a duration of 10000 ms is registered for its path with the metadata
        // shadow, so the cut screen can read 10000 back.
        File video = addMedia("video", "Movies", "clip.mp4", 10000);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MainActivity[] main = new MainActivity[1];
        MyEditorTabView tab = openTab(main);

        // Selecting the tab is what makes it load; loaded is then polled until set.
        main[0].viewPager.setCurrentItem(2);
        waitFor(() -> tab.loaded);
        assertTrue(tab.loaded); // the tab's ad is asked for once

        tab.findViewById(R.id.btn_cut_video).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomMediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is launched for a single item, with CustomOptionPickerActivity passed as a
        // class object rather than a name.
        assertEquals(2, pick.getIntExtra("MEDIA_TYPES", 0));
        assertEquals(1, pick.getIntExtra("MAX_COUNT", 0));
        assertEquals(CustomOptionPickerActivity.class, pick.getSerializableExtra("CLASS_NAME_3"));

        // The picker is built from the very intent the tab started, and the test waits until its
        // adapter holds an item.
        final CustomMediaPickerActivity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class, pick).setup().get();
        waitFor(() -> picker.mediaAdapter.getItemCount() > 0);
        assertEquals(1, picker.mediaAdapter.getItemCount());
        tap(picker.gridView, 0);
        // Tapping the only item is expected to start the cut screen for a result and finish the
        // picker.
        Intent cut = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertTrue(picker.isFinishing());

        // Built from the intent the picker started; its path, duration and title must match the
        // stored clip.
        CutVideoActivity screen = Robolectric.buildActivity(CutVideoActivity.class, cut).setup().get();
        assertEquals(video.getPath(), screen.videoPath);
        assertEquals(10000, screen.durationMs);
        assertEquals("clip.mp4", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void withoutStorageAccessItAsksThenPointsToSettings() throws Exception {
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        MainActivity[] main = new MainActivity[1];
        MyEditorTabView tab = openTab(main);
        // Storage access is withdrawn only after the main screen is up, so the tab itself has to
        // ask.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        View button = tab.findViewById(R.id.btn_cut_video);

        button.performClick();
        // The request object is kept to tell a new request from the old one; 9009 is the request
        // code checked, and Robolectric records the system prompt as a started activity with the
        // REQUEST_PERMISSIONS action.
        Object first = shadowOf(main[0]).getLastRequestedPermission();
        assertEquals(9009, shadowOf(main[0]).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // With a rationale due, the click still requests again, and no dialog is shown.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, true);
        button.performClick();
        Object second = shadowOf(main[0]).getLastRequestedPermission();
        assertNotSame(first, second);
        assertEquals(9009, shadowOf(main[0]).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // denied for good: the system will not ask again, so the app's settings page is offered
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, false);
        button.performClick();
        // Same object: this click made no new request.
        assertSame(second, shadowOf(main[0]).getLastRequestedPermission());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the system's permission requests
        }
        // The dialog's positive button opens the app details screen for this package.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void promoEntryLaunchesTheAppOrOffersTheStore() throws Exception {
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        // The promo entry is driven by AdConfig values, and the title set here must appear on both
        // the entry and the store dialog.
        String pkg = "com.example.mp3";
        AdConfig.putString(app, "PROMO_PKG", pkg);
        AdConfig.putString(app, "PROMO_TITLE", "MP3 Maker");
        AdConfig.putString(app, "PROMO_TIME", String.valueOf(Long.MAX_VALUE));
        MainActivity[] main = new MainActivity[1];
        MyEditorTabView tab = openTab(main);
        TextView entry = tab.findViewById(R.id.btn_video2mp3);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.video2mp3_view).getVisibility());
        assertEquals("MP3 Maker", entry.getText().toString());

        entry.performClick(); // not installed: the store dialog
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_install);
        assertEquals("MP3 Maker", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString());
        dialog.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent names the app through its id query parameter, which must be the promo
        // package.
        assertEquals(pkg, store.getData().getQueryParameter("id"));

        // Registers a launcher activity with a MAIN and LAUNCHER filter for the package, so the
        // package manager resolves a launch intent and the entry counts as installed.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        entry.performClick(); // installed: launched in a fresh task
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        // Exact equality: the launch intent carries just these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.getFlags());

        // Clearing the package and rebuilding the items from loadItems hides the promo row.
        AdConfig.putString(app, "PROMO_PKG", "");
        tab.showItems(tab.loadItems());
        assertEquals(View.GONE, tab.findViewById(R.id.video2mp3_view).getVisibility());
    }
}
