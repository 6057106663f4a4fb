/*
 * Tests MediaTimeView's press-and-hold stepping. press sends one touch event at the given x and a
 * y of 10. The test lays out a 300 by 60 view, sets a minimum of 300 and a maximum of 500 (the
 * later 0 leaves 500 in place), then sets the duration to 200. It holds the right end, the middle
 * and the left end in turn, recording every value the listener reports and checking the repeat
 * interval and the shown text.
 */
package com.obtedor.screenrecorder.videoeditor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTimeViewTest {

    static void press(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both the current uptime; the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    @Test
    public void holdingAnEndStepsBy100MsFasterAndFasterWithinTheLimits() {
        MediaTimeView view = new MediaTimeView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        final List<Long> told = new ArrayList<>();
        view.setOnVideoTimeChanged((v, ms) -> told.add(ms));
        view.setMinDurationMs(300);
        view.setMaxDurationMs(500);
        view.setMaxDurationMs(0); // ignored
        view.setDurationMs(200);

        press(view, MotionEvent.ACTION_DOWN, 290); // right end: up
        shadowOf(Looper.getMainLooper()).idle();
        // The first step raises 200 by 100 to 300, the minimum.
        assertEquals(Arrays.asList(300L), told);
        // While held, the interval drops below the 100 it returns to on release.
        assertEquals(98, view.repeatIntervalMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // From 300, the steps go to 400 and 500; a further step at the maximum reports 500 again.
        assertEquals(Arrays.asList(300L, 400L, 500L, 500L), told); // stops at the maximum
        // 500 ms is shown as "00:00.5".
        assertEquals("00:00.5", view.getText().toString());
        press(view, MotionEvent.ACTION_UP, 290);
        assertEquals(100, view.repeatIntervalMs);

        told.clear();
        // x 150 is the middle of the 300 px width.
        press(view, MotionEvent.ACTION_DOWN, 150); // the middle does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, told.size());
        press(view, MotionEvent.ACTION_UP, 150);

        press(view, MotionEvent.ACTION_DOWN, 10); // left end: down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Stepping down from 500 gives 400 and then 300; the next step stays at the minimum of
        // 300.
        assertEquals(Arrays.asList(400L, 300L, 300L), told); // stops at the minimum
        press(view, MotionEvent.ACTION_UP, 10);
    }
}
