/*
 * Tests SimplePhotoActivity, which receives a path list and a start index as extras and pages over
 * the photos with the current file name as its title. Paths that don't exist are dropped, back
 * closes the screen, and an index outside the list closes it at once. After the ad interval has
 * passed, back also shows an in-house interstitial served by a local MadAdServer. photo writes
 * small files to use as paths, and open builds the intent and runs the activity through setup.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appsupport.madnetwork.ads.MAdActivity;
import androidx.appsupport.mediapicker.activity.PickerTestBase;
import androidx.viewpager.widget.ViewPager;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.tabview.SimplePhotoTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.MadAdServer;
import unnamed.AdConfig;
import unnamed.AdEndpoints;
import unnamed.AdManager;

@RunWith(RobolectricTestRunner.class)
public class SimplePhotoActivityTest {

    /**
     * Writes 16 zero bytes under the external files directory and returns the path; the bytes form
     * no image, and the tests rely only on the file existing.
     */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file.getPath();
    }

    static SimplePhotoActivity open(ArrayList<String> paths, int index) {
        // The list goes under extra_data_result and the start index under extra_index.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePhotoActivity.class)
                .putStringArrayListExtra("extra_data_result", paths).putExtra("extra_index", index);
        return Robolectric.buildActivity(SimplePhotoActivity.class, intent).setup().get();
    }

    @Test
    public void pagesOverThePathsFromTheGivenIndexWithTheTitleAndBackCloses() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png"));
        // This cache path is never written, so it names a file that does not exist.
        paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.png").getPath());
        paths.add(photo("b.png"));
        paths.add(photo("c.png"));
        SimplePhotoActivity activity = open(paths, 2);
        SimplePhotoTabView tab = (SimplePhotoTabView) ((android.view.ViewGroup) activity.findViewById(R.id.content_view)).getChildAt(0);
        // The tab has no ViewPager right after setup, so the loop runs main-looper tasks and
        // sleeps for up to 1500 rounds of 10 ms (about 15 s) until the pager appears.
        for (int i = 0; i < 1500 && !(tab.getChildAt(0) instanceof ViewPager); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ViewPager pager = (ViewPager) tab.getChildAt(0);
        TextView title = activity.findViewById(R.id.mp_title);
        // the missing file is left out, and the tapped photo stays the one in view
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", title.getText().toString());

        // Turning off smooth scrolling changes the page at once, so the title already shows c.png
        // on the next line.
        pager.setCurrentItem(2, false);
        assertEquals("c.png", title.getText().toString());

        activity.findViewById(R.id.mp_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheInHouseInterstitialOnceTheIntervalHasPassedSinceTheAppsLastOne() throws Exception {
        MadAdServer server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        try {
            // Places the last shown ad 1000 ms further back than adIntervalMs, so the interval
            // check passes when back is pressed.
            AdManager.lastShowTime = System.currentTimeMillis() - AdConfig.adIntervalMs - 1000L;
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo("a.png"));
            SimplePhotoActivity activity = open(paths, 0);
            final AdManager manager = activity.adDisplay.getAdData();
            // Waits until the manager holds an interstitial loaded from the local server; pressing
            // back earlier would find no ad to show.
            PickerTestBase.waitFor(() -> manager.madInterstitial != null);
            activity.findViewById(R.id.mp_back).performClick();
            // The ad activity is started through the application, so its intent is read from the
            // application's queue rather than the activity's.
            assertEquals(MAdActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
            AdEndpoints.baseUrl = null;
            AdManager.lastShowTime = 0L;
        }
    }

    @Test
    public void anIndexOutsideThePathsClosesAtOnce() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png"));
        // With one path, index 1 is one past the end, and the activity is already finishing once
        // setup returns.
        assertTrue(open(paths, 1).isFinishing());
    }
}
