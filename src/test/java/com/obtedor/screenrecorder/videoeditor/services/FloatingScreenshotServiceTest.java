/*
 * Tests the floating screenshot button that FloatingScreenshotService shows. The button flies in
 * from a given screen point to the middle of the left edge. A tap starts ScreenshotsActivity to
 * take a screenshot. A drop snaps the button to the nearest edge or, on the trash, stops the
 * service. show() can add the "location" extra that the tools dialog sends, and the touch, drag
 * and window helpers come from FloatingRecorderServiceTest.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingScreenshotServiceTest extends FloatingServiceTestBase<FloatingScreenshotService> {

    /**
     * Passing null leaves the intent without a location extra.
     */
    private FloatingScreenshotService show(int[] location) {
        FloatingScreenshotService.toggleService(app, true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("SHOW_FLOATING_SCREENSHOT", intent.getAction());
        if (location != null) intent.putExtra("location", location);
        controller = Robolectric.buildService(FloatingScreenshotService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void theButtonFliesInAndATapTakesAScreenshot() {
        FloatingScreenshotService service = show(new int[]{400, 300});
        // The service adds two overlay windows.
        assertEquals(2, FloatingRecorderServiceTest.windows(service).size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.screenshotLayoutParams.type);

        // after the fly-in it rests at the middle of the left edge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(service.edgeMargin, service.screenshotLayoutParams.x);
        assertEquals(service.displayMetrics.heightPixels / 2 - service.iconSize, service.screenshotLayoutParams.y);
        assertEquals(1f, service.screenshotView.getScaleX(), 0f);
        assertEquals(1f, service.screenshotView.getAlpha(), 0f);

        FloatingRecorderServiceTest.touch(service.screenshotView, MotionEvent.ACTION_DOWN, 5, 5);
        FloatingRecorderServiceTest.touch(service.screenshotView, MotionEvent.ACTION_UP, 5, 5);
        Intent take = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotsActivity.class.getName(), take.getComponent().getClassName());
        assertEquals(ScreenshotsActivity.ACTION_TAKE_SCREENSHOT, take.getAction());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, outside
        // any activity task.
        assertTrue((take.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aDroppedButtonGoesToTheNearestEdgeOrIntoTheTrash() {
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_floating_screenshot", true).commit();
        FloatingScreenshotService service = show(null);
        int width = service.displayMetrics.widthPixels;
        int y = service.screenshotLayoutParams.y;
        // From (5, 5) to (0.8 × width, -45) the button moves 50 px up. Ending on the right, it
        // settles at width - iconSize, and its position is saved under pref_sc_location as x, the
        // letter x, then y.
        FloatingRecorderServiceTest.drag(service.screenshotView, 5, 5, width * 0.8f, -45);
        assertEquals(width - service.iconSize, service.screenshotLayoutParams.x);
        assertEquals(y - 50, service.screenshotLayoutParams.y);
        assertEquals(service.screenshotLayoutParams.x + "x" + (y - 50), app.getSharedPreferences(
                "screen-record_preferences", Context.MODE_PRIVATE).getString("pref_sc_location", null));
        // A plain move to an edge posts no switch event.
        assertTrue(switchEvents.isEmpty());

        // Because a drag from (0, 0) moves the button by exactly these amounts, toX and toY put
        // its centre at mid-width, half the trash height above the bottom.
        float toX = width / 2f - service.iconSize / 2f - service.screenshotLayoutParams.x;
        float toY = service.displayMetrics.heightPixels - service.trashHeight / 2f - service.iconSize / 2f
                - service.screenshotLayoutParams.y;
        FloatingRecorderServiceTest.drag(service.screenshotView, 0, 0, toX, toY);
        // Dropping there stops the service, clears pref_floating_screenshot and posts one type 2
        // switch event, unchecked.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_floating_screenshot", true));
        assertEquals(1, switchEvents.size());
        assertEquals(2, switchEvents.get(0).type);
        assertFalse(switchEvents.get(0).checked);
    }
}
