/*
 * Robolectric tests of the video cut screen. video() writes a small file, registers a 10 s
 * duration with the shadow metadata retriever and, when asked, one AVC track with the shadow
 * extractor. open() starts CutVideoActivity with the path in the "output" list and lays it out.
 * The first test drags both seek bar handles, checks the shown times and the cut button's enabled
 * state, runs the cut and checks the output file and the next screen. The other tests cover an
 * extractor with no track and a file that does not exist.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.widget.VideoSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdHelper;
import unnamed.StorageConstants;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class CutVideoActivityTest {
    /**
     * The same bytes are the file's content and the track's one sample, so a cut that copies the
     * track must produce exactly them.
     */
    static final byte[] SAMPLE = {0, 0, 0, 1, 0x65, 1, 2, 3};
    final Application app = RuntimeEnvironment.getApplication();

    /** A 10 s video file; with track, the extractor serves one video track (the shadow's data source API). */
    File video(String name, boolean track) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SAMPLE);
        }
        // Duration in milliseconds: 10000 is the 10 s the seek bar is expected to report.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        if (track) {
            // Without this track the extractor finds nothing in the file, which the failure test
            // relies on.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                    MediaFormat.createVideoFormat("video/avc", 320, 240), SAMPLE);
        }
        return file;
    }

    static CutVideoActivity open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutVideoActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Collections.singletonList(video.getPath())));
        CutVideoActivity activity = Robolectric.buildActivity(CutVideoActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view is laid out at 1080x1920 so the seek bar has a real width for the drag
        // arithmetic.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends one down, one move and one up event 10 ms apart along a fixed y, ending at toX.
     */
    static void drag(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Polls up to 1500 times at 10 ms, about 15 s, while progressDialog is set; the tests expect
     * it cleared once the cut ends, whether it succeeds or fails.
     */
    static void waitForCut(CutVideoActivity activity) throws InterruptedException {
        for (int i = 0; i < 1500 && activity.progressDialog != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void handlesChooseTheRangeThatIsCutToANewFile() throws Exception {
        File input = video("clip.mp4", true);
        CutVideoActivity activity = open(input);
        VideoSeekBarView bar = activity.seekBar;
        assertEquals(10000, bar.getTotalDurationMs());
        assertFalse(activity.cutButton.isEnabled()); // the whole video: nothing to cut

        // The handles travel over the width minus two thumbs. With width 1000 and thumb 40, track
        // is 920 and half is 20; dragging the start handle from 20 to 20 + 230 = 250 moves it a
        // quarter of 10 s, to 2.5 s.
        float track = bar.getWidth() - 2 * bar.getThumbWidth();
        float half = bar.getThumbWidth() / 2;
        drag(bar, half, 10, half + track * 0.25f); // start handle to 2.5 s
        // Touches the end handle half a thumb to the right of endPoint.x and drags it a quarter of
        // the track to the left.
        float endX = bar.endPoint.x + half;
        drag(bar, endX, 10, endX - track * 0.25f); // end handle to 7.5 s
        long start = activity.startMs;
        long end = activity.endMs;
        // Ranges rather than exact values, because pixel positions round when turned into
        // milliseconds.
        assertTrue(start > 2000 && start < 3000);
        assertTrue(end > 7000 && end < 8000);
        // The duration label shows end minus start and the start label shows start, both in the
        // helper's tenths-of-a-second format.
        assertEquals(AdHelper.formatSecondsTenths(end - start), activity.durationView.getText().toString());
        assertEquals(AdHelper.formatSecondsTenths(start), activity.startTimeView.getText().toString());
        assertEquals(start, bar.getDurationStartMs());
        assertEquals(end, bar.getDurationEndMs());
        assertTrue(activity.cutButton.isEnabled());

        activity.cutButton.performClick();
        // The button is disabled as soon as the cut starts, so a second tap cannot begin another
        // one.
        assertFalse(activity.cutButton.isEnabled());
        waitForCut(activity);

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), shown.getComponent().getClassName());
        File output = new File(shown.getStringExtra("extra_data_result"));
        // The output goes to the recordings folder, named Cut_ plus eight digits, an underscore
        // and six digits.
        assertEquals(StorageDirs.getDirectory(app, StorageConstants.RECORD_FOLDER), output.getParentFile());
        assertTrue(output.getName().matches("Cut_\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(SAMPLE, Files.readAllBytes(output.toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCutShowsTheErrorAndLetsTheUserRetry() throws Exception {
        File input = video("broken.mp4", false); // the extractor finds no track
        CutVideoActivity activity = open(input);
        // Moving the end to 5000 ms and firing the listener by hand makes the range shorter than
        // the whole video, so the cut button can be used.
        activity.endTimeView.setDurationMs(5000);
        activity.endTimeView.timeChangeListener.onChanged(activity.endTimeView, 5000);

        activity.cutButton.performClick();
        waitForCut(activity);

        // A failed cut shows the error toast and restores the button's label and enabled state.
        // progressDialog is cleared and the activity stays open.
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.cutButton.isEnabled());
        assertEquals(app.getString(R.string.dialog_button_cut), activity.cutButton.getText().toString());
        assertNull(activity.progressDialog);
        assertFalse(activity.isFinishing());
        // The failed cut must leave no partial Cut_ file behind in the recordings folder.
        File[] left = StorageDirs.getDirectory(app, StorageConstants.RECORD_FOLDER).listFiles((d, n) -> n.startsWith("Cut_"));
        assertEquals(0, left.length);
    }

    @Test
    public void unreadableVideoClosesWithAnError() {
        // The path points at a file that was never written, so the activity finishes during setup
        // and shows the error toast.
        Intent intent = new Intent(app, CutVideoActivity.class).putStringArrayListExtra("output",
                new ArrayList<>(Collections.singletonList(new File(app.getFilesDir(), "missing.mp4").getPath())));
        CutVideoActivity activity = Robolectric.buildActivity(CutVideoActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
    }
}
