/*
 * Drives the quick-settings recorder tile through one cycle. A click while idle opens
 * TranslucentActivity with the RECORDER action, and a RecordingEvent relabels the tile to the stop
 * text. A click while the static recording flag is set sends the stop action to a service and
 * returns the label to the record text.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EventBusHelper;
import unnamed.RecordingEvent;

@RunWith(RobolectricTestRunner.class)
public class QuickScreenRecorderServiceTest {
    private static final String P = "com.obtedor.screenrecorder.videoeditor.";

    @Test
    public void tileStartsAndStopsARecordingAndShowsTheState() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static and shared between tests, so it is reset to make the first click take
        // the idle path.
        RecorderService.isRecording = false;
        QuickScreenRecorderService tile = Robolectric.buildService(QuickScreenRecorderService.class).create().get();

        tile.onClick();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslucentActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(P + "RECORDER", record.getAction());

        EventBusHelper.post(new RecordingEvent(System.currentTimeMillis(), 0));
        // The label is checked only after the main looper runs, where the tile is expected to have
        // handled the event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_button_stop), tile.getQsTile().getLabel().toString());

        // Raised only around the second click and lowered right after, so later tests see no
        // recording.
        RecorderService.isRecording = true;
        tile.onClick();
        RecorderService.isRecording = false;
        assertEquals(P + "SCREEN_RECORDING_STOP", shadowOf(app).getNextStartedService().getAction());
        assertEquals(app.getString(R.string.text_menu_record), tile.getQsTile().getLabel().toString());
    }
}
