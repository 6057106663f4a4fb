/*
 * Tests the screenshot tab of the main screen against a content provider registered under the
 * "media" authority, which serves rows from the static images list. addScreenshot writes a real
 * file into the screenshot folder and puts its row at the head of the list, so the list stays
 * newest first. Each test starts the main screen and polls until the tab's adapter exists, because
 * the tab loads on a worker thread. It then checks the grid, the hint view, the viewer intent for
 * a tap, the in-house interstitial shown before the viewer, and a live update posted over the
 * EventBus.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.appsupport.madnetwork.ads.MAdActivity;
import androidx.appsupport.madnetwork.ads.NativeAdController;
import androidx.appsupport.mediapicker.activity.PickerTestBase;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SimplePhotoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.MadAdServer;
import unnamed.AdEndpoints;
import unnamed.AdManager;
import unnamed.StorageConstants;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class MyScreenshotTabViewTest extends TabTestBase {
    /** The device's media index of images, newest first: {id, path}. */
    static final List<Object[]> images = new ArrayList<>();

    /**
     * The screenshot folder resolved in setUp; addScreenshot writes every test file into it.
     */
    File dir;

    @Before
    public void setUp() {
        // The list is static and read by the provider Robolectric builds, so clearing it here
        // keeps rows from earlier tests out of later queries.
        images.clear();
        // Binds MediaIndex to the "media" authority, so the tab's image queries land on the list
        // above.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        dir = StorageDirs.getDirectory(app, StorageConstants.SCREENSHOT_DIR);
    }

    /**
     * Writes a 64-byte file with the given modified time and prepends its row. The id is the list
     * size plus one before the add: the first call gives id 1, the second gives id 2 at index 0,
     * ahead of it.
     */
    File addScreenshot(String name, long time) throws Exception {
        File file = writeFile(dir, name, time);
        images.add(0, new Object[]{(long) images.size() + 1, file.getPath()});
        return file;
    }

    @Test
    public void theScreenshotsShowAndATapOpensTheViewerOnTheTappedOne() throws Exception {
        File first = addScreenshot("Screenshot_1.png", 1_600_000_000_000L);
        File second = addScreenshot("Screenshot_2.png", 1_700_000_000_000L);
        // Appended last, with a path in the cache directory outside the screenshot folder; the
        // count of 2 below shows the tab's folder filter drops it.
        images.add(new Object[]{99L, new File(app.getCacheDir(), "elsewhere.png").getPath()});
        MainActivity main = startMain();
        // Index 1 of the main screen's tabs is the screenshot tab.
        final MyScreenshotTabView tab = (MyScreenshotTabView) main.tabViews.get(1);
        // The adapter is only set once the background load has finished, so its presence marks the
        // load as done.
        waitFor(() -> tab.adapter != null);
        assertEquals(2, tab.adapter.getItemCount());
        assertEquals(View.GONE, tab.hintView.getVisibility());

        RecyclerView grid = tab.findViewById(R.id.recycler_listView);
        layout(grid);
        // Rows are newest first, so position 1 is the file "first".
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(SimplePhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every path in display order plus the tapped index: second, then first,
        // with index 1.
        assertEquals(Arrays.asList(second.getPath(), first.getPath()), viewer.getStringArrayListExtra("extra_data_result"));
        assertEquals(1, viewer.getIntExtra("extra_index", -1));
    }

    @Test
    public void eachTapPassesAnInHouseInterstitialBeforeTheViewer() throws Exception {
        // Starts a local ad server with the default list; the finally block stops it and clears
        // the endpoint so later tests do not reach it.
        MadAdServer server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        try {
            addScreenshot("Screenshot_1.png", 1_600_000_000_000L);
            MainActivity main = startMain();
            final MyScreenshotTabView tab = (MyScreenshotTabView) main.tabViews.get(1);
            final AdManager manager = main.adDisplay.getAdData();
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // Two rounds show the interstitial comes before the viewer on every tap, not only on
            // the first.
            for (int tap = 0; tap < 2; tap++) {
                // Each round waits for a loaded interstitial again, since the one shown in the
                // previous round has been used.
                waitFor(() -> tab.adapter != null && manager.madInterstitial != null);
                tab.onItemClick(0);
                assertEquals(MAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                // Reports the ad as shown and then closed through the relay; the viewer is
                // expected only after the close.
                NativeAdController.relay.onAdShown();
                NativeAdController.relay.onAdClosed();
                assertEquals(SimplePhotoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            server.stop();
            AdEndpoints.baseUrl = null;
        }
    }

    @Test
    public void anEmptyFolderShowsTheHintWithTheScreenshotButtonAndANewScreenshotArrivesLive() throws Exception {
        MainActivity main = startMain();
        final MyScreenshotTabView tab = (MyScreenshotTabView) main.tabViews.get(1);
        waitFor(() -> tab.adapter != null);
        // Nothing was added to the index for this test, so the tab starts empty.
        assertEquals(0, tab.adapter.getItemCount());
        assertEquals(View.VISIBLE, tab.hintView.getVisibility());
        assertNotNull(tab.findViewById(R.id.btn_screenshot));

        File shot = addScreenshot("Screenshot_3.png", 1_700_000_000_000L);
        // The row is already in the index before the File is posted on the default EventBus, so
        // the reload the post triggers finds it.
        EventBus.getDefault().post(shot);
        waitFor(() -> tab.adapter.getItemCount() == 1);
        // Items are ScreenshotItem objects; the only one holds the new file's path.
        assertEquals(shot.getPath(), ((unnamed.ScreenshotItem) tab.adapter.getItem(0)).path);
        assertEquals(View.GONE, tab.hintView.getVisibility());
    }

    /** Stand-in for the device's MediaStore: the images of the list, filtered by the "_data LIKE ?" selection. */
    public static class MediaIndex extends PickerTestBase.FakeMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are exactly the requested projection; any URI without an
            // "images" segment gets it back empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPathSegments().contains("images")) return cursor;
            // With no selection argument, "%" matches every path.
            String like = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "%";
            // Turns the LIKE pattern into a regex. The text is quoted literally with \Q…\E, and
            // each % ends the quote, adds .* and reopens it. For example, "/a/%" becomes
            // "\Q/a/\E.*\Q\E".
            String regex = ("\\Q" + like + "\\E").replace("%", "\\E.*\\Q");
            for (Object[] row : images) {
                String path = (String) row[1];
                if (!path.matches(regex)) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Fills each requested column: _id takes the row id, _data the path, _size the
                    // file's current length, and any other column the file name.
                    values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? path
                            : projection[i].equals("_size") ? new File(path).length() : new File(path).getName();
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }
}
