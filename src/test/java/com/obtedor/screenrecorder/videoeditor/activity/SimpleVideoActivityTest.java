/*
 * Opens SimpleVideoActivity on a file written into the app's external files directory and checks
 * its player lifecycle and its error path under Robolectric. open writes the given bytes to disk,
 * passes the path in the "extra_data_result" extra and drives the activity through setup, so each
 * test starts with a resumed activity. The first test follows the player from playback through
 * pause to release on destroy. The second feeds unreadable bytes, waits for the warning dialog and
 * expects its dismissal to finish the activity.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SimpleVideoActivityTest {

    /**
     * The file name is fixed, so each call overwrites the same file. setup() runs create, start
     * and resume, so the player already exists when the controller is returned.
     */
    static ActivityController<SimpleVideoActivity> open(byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Record_1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleVideoActivity.class)
                .putExtra("extra_data_result", file.getPath());
        return Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup();
    }

    @Test
    public void playsTheFileAtOncePausesOnPauseAndReleasesOnDestroy() throws Exception {
        // An empty file is enough here because the checks only read what the activity set on the
        // player, not anything decoded from the file.
        ActivityController<SimpleVideoActivity> controller = open(new byte[0]);
        SimpleVideoActivity activity = controller.get();
        SimpleExoPlayer player = activity.player;
        assertNotNull(player);
        // Reference equality checks that the view shows this very player object.
        assertTrue(activity.playerView.getPlayer() == player);
        assertEquals(Uri.fromFile(new File(activity.filePath)), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        // The title shows the file name alone, without its directory.
        assertEquals("Record_1.mp4", ((TextView) activity.findViewById(R.id.mp_title)).getText().toString());

        // After onPause the player still exists but no longer wants to play. After destroy the
        // field is read again from the activity, not from the local copy, to see that it was
        // cleared.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.stop().destroy();
        assertNull(activity.player);
    }

    @Test
    public void aFileThePlayerCannotReadShowsTheCodecWarningWhoseDismissalCloses() throws Exception {
        SimpleVideoActivity activity = open("not a video at all".getBytes()).get();
        // The player reads the file on its own threads, so idling the main looper alone is not
        // enough. Each round also sleeps in real time, for at most 1500 rounds of 10 ms, about 15
        // s, before giving up.
        for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's text sits in the platform's android.R.id.message view, which AlertDialog
        // fills from its message.
        assertEquals(activity.getString(R.string.toast_codec_not_supported),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // The dismiss callback arrives through the main looper, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
