/*
 * Tests the recordings tab, which is tab 0 of the main screen, against files written into the
 * record folder. The first test writes two .mp4 files with different modified times plus a .txt
 * file and waits for the adapter. It checks that only the videos are listed, newest first, and
 * that tapping a row starts the video player with that row's path. The second test starts with an
 * empty folder and finds the empty-state text as the tab's first child. It then writes a video and
 * taps the text to make the tab load again.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SimpleVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.StorageConstants;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class MyVideoTabViewTest extends TabTestBase {

    @Test
    public void theRecordingsShowNewestFirstAndATapPlaysTheTappedOne() throws Exception {
        File dir = StorageDirs.getDirectory(app, StorageConstants.RECORD_FOLDER);
        File older = writeFile(dir, "Record_1.mp4", 1_600_000_000_000L);
        File newer = writeFile(dir, "Record_2.mp4", 1_700_000_000_000L);
        // This file has the newest time but is left out; the count of 2 shows only the videos are
        // listed.
        writeFile(dir, "notes.txt", 1_800_000_000_000L);
        MainActivity main = startMain();
        final MyVideoTabView tab = (MyVideoTabView) main.tabViews.get(0);
        waitFor(() -> tab.adapter != null);

        assertEquals(2, tab.adapter.getItemCount());
        assertEquals(newer.getPath(), tab.adapter.getItem(0).path);
        assertEquals(older.getPath(), tab.adapter.getItem(1).path);

        RecyclerView list = tab.findViewById(R.id.recycler_video);
        layout(list);
        // Rows are newest first, so position 1 is the older recording.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(older.getPath(), played.getStringExtra("extra_data_result"));
    }

    @Test
    public void anEmptyRecordFolderShowsTheEmptyStateWhoseTapReloads() throws Exception {
        MainActivity main = startMain();
        final MyVideoTabView tab = (MyVideoTabView) main.tabViews.get(0);
        // The empty-state text only becomes child 0 once the background load has found nothing.
        waitFor(() -> tab.getChildAt(0) instanceof TextView);
        TextView empty = (TextView) tab.getChildAt(0);
        assertEquals(main.getString(R.string.text_no_video), empty.getText().toString());

        writeFile(StorageDirs.getDirectory(app, StorageConstants.RECORD_FOLDER), "Record_1.mp4", 1_700_000_000_000L);
        // The file was written before the tap, so the reload the tap starts finds one recording.
        empty.performClick();
        waitFor(() -> tab.adapter != null);
        assertEquals(1, tab.adapter.getItemCount());
        assertTrue(tab.findViewById(R.id.recycler_video) != null);
    }
}
