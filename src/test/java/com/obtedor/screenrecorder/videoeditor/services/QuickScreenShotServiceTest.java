/*
 * Checks that a click on the screenshot tile opens ScreenshotsActivity with its take-screenshot
 * action in a new task.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickScreenShotServiceTest {
    @Test
    public void theTileTakesAScreenshot() {
        QuickScreenShotService tile = Robolectric.buildService(QuickScreenShotService.class).create().get();
        tile.onClick();
        Intent take = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenshotsActivity.class.getName(), take.getComponent().getClassName());
        assertEquals(ScreenshotsActivity.ACTION_TAKE_SCREENSHOT, take.getAction());
        // A service is not an activity, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK; the mask test ignores any other flags.
        assertTrue((take.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
