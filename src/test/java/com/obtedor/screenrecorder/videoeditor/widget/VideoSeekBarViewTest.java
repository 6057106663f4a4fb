package com.obtedor.screenrecorder.videoeditor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSeekBarViewTest {

    static void drag(View view, float x, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** The time at a handle's track position, as the bar converts it. */
    static long ms(VideoSeekBarView bar, float x) {
        return VideoSeekBarView.percentToMs(bar.getTotalDurationMs(), x / (bar.getWidth() - 2 * bar.getThumbWidth()) * 100f);
    }

    @Test
    public void timesSetBeforeLayoutApplyAfterItAndHandlesKeepTheMinimumGap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_cut_video);
        VideoSeekBarView bar = activity.findViewById(R.id.seek_bar);
        bar.setMinDurationMs(2000);
        bar.setMinDurationMs(0); // ignored
        bar.setTotalDurationMs(20000);
        bar.setTimeMs(4000, 12000);
        bar.setTimeMs(9000, 9000); // ignored: the end must come after the start
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2000, bar.getMinDurationMs());
        assertEquals(20000, bar.getTotalDurationMs());
        assertEquals(4000, bar.getDurationStartMs());
        assertEquals(12000, bar.getDurationEndMs());
        float track = bar.getWidth() - 2 * bar.getThumbWidth();
        assertEquals(track * 0.2f, bar.startPoint.x, 1f);
        assertEquals(track * 0.6f + bar.getThumbWidth(), bar.endPoint.x, 1f);

        // the start handle dragged past the end stops one minimum gap before it
        drag(bar, bar.startPoint.x + bar.getThumbWidth() / 2, bar.getWidth());
        assertEquals(10000, ms(bar, bar.startPoint.x), 10);
        // the end handle dragged past the right edge stops at the end of the video
        drag(bar, bar.endPoint.x + bar.getThumbWidth() / 2, bar.getWidth() + 500);
        assertEquals(20000, ms(bar, bar.endPoint.x - bar.getThumbWidth()), 10);
        // and dragged far left it stops one minimum gap after the start
        drag(bar, bar.endPoint.x + bar.getThumbWidth() / 2, -500);
        assertEquals(12000, ms(bar, bar.endPoint.x - bar.getThumbWidth()), 10);

        // a new width (rotation) places the selection the getters report
        long start = bar.getDurationStartMs(), end = bar.getDurationEndMs();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        assertEquals(start, ms(bar, bar.startPoint.x), 10);
        assertEquals(end, ms(bar, bar.endPoint.x - bar.getThumbWidth()), 10);

        // detached and attached again, the bar is measured once more
        ViewGroup parent = (ViewGroup) bar.getParent();
        int index = parent.indexOfChild(bar);
        parent.removeViewAt(index);
        parent.addView(bar, index);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    }
}
