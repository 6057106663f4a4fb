/*
 * Tests the floating record bubble that FloatingRecorderService shows as overlays. The tests cover
 * the elapsed time driven by RecordingEvent, a tap menu whose buttons send pause, resume, stop,
 * tools, settings and record requests, the glide to the nearest edge with its saved position, the
 * trash drop that closes it, and the overlay-permission check. The class also holds static helpers
 * used by the other floating-service tests: a faked ActivityManager running list, the windows held
 * by the shadow WindowManager, and synthetic touches and drags. show() starts the service the way
 * setServiceVisible asks for it.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.SplashActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import unnamed.RecordingEvent;

@RunWith(RobolectricTestRunner.class)
public class FloatingRecorderServiceTest extends FloatingServiceTestBase<FloatingRecorderService> {
    /**
     * Requests to the recorder carry actions with this package prefix.
     */
    private static final String PREFIX = "com.obtedor.screenrecorder.videoeditor.";

    /**
     * The intent from setServiceVisible is only recorded, so it is checked and then replayed into
     * a new service controller. Keeping it in controller lets a test destroy the service later.
     */
    private FloatingRecorderService show() {
        FloatingRecorderService.setServiceVisible(app, true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("SHOW_FLOATING_RECORDER", intent.getAction());
        controller = Robolectric.buildService(FloatingRecorderService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** What ActivityManager reports as running (Robolectric keeps no such list itself). */
    static void running(Class<?> service) {
        // The list holds only the given service and replaces any earlier list.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(info));
    }

    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the views currently added through the window manager, so their count tells how
        // many overlays are up.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the last argument is meta state 0, meaning no
        // modifier keys. The event is recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The drag passes the midpoint on its way to the end point. One second of simulated time
     * afterwards lets any settling animation finish.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theBubbleShowsTheRecordingTimeAndItsMenuDrivesTheRecording() {
        FloatingRecorderService service = show();
        List<View> windows = windows(service);
        // Four overlay windows are up, the bubble among them.
        assertEquals(4, windows.size());
        assertTrue(windows.contains(service.bubbleView));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.bubbleParams.type);

        // the recorder's tick: 65 s recorded
        EventBus.getDefault().post(new RecordingEvent(System.currentTimeMillis() - 65_000, 0));
        TextView time = service.bubbleView.findViewById(R.id.text_estimate);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("01:05", time.getText().toString());
        assertEquals(View.VISIBLE, service.controllerView.getVisibility());

        // a tap opens the menu over the dim layer
        touch(service.bubbleView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 10, 10);
        // Half a second of simulated time lets the menu finish opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, service.menuView.getVisibility());
        assertEquals(View.VISIBLE, service.dimView.getVisibility());

        service.menuView.findViewById(R.id.btn_pause).performClick();
        // Each menu button sends its request to the recorder service. Pause also brings up the
        // resume button.
        assertEquals(PREFIX + "SCREEN_RECORDING_PAUSE", shadowOf(app).getNextStartedService().getAction());
        assertEquals(View.VISIBLE, service.resumeButton.getVisibility());
        service.menuView.findViewById(R.id.btn_resume).performClick();
        assertEquals(PREFIX + "SCREEN_RECORDING_RESUME", shadowOf(app).getNextStartedService().getAction());
        service.menuView.findViewById(R.id.btn_stop).performClick();
        assertEquals(PREFIX + "SCREEN_RECORDING_STOP", shadowOf(app).getNextStartedService().getAction());
        // the recorder's "ended" tick lands while the menu collapses: once closed, it offers record again
        EventBus.getDefault().post(new RecordingEvent(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, service.menuView.getVisibility());
        assertEquals(View.GONE, service.dimView.getVisibility());
        assertEquals(View.VISIBLE, service.actionLayout.getVisibility());
        assertEquals(View.GONE, service.controllerView.getVisibility());

        // Tools opens TranslucentActivity with SHOW_DIALOG_TOOLS, and settings opens
        // SplashActivity with MAIN_SETTINGS.
        service.menuView.findViewById(R.id.btn_tools2).performClick();
        Intent tools = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslucentActivity.class.getName(), tools.getComponent().getClassName());
        assertEquals(PREFIX + "SHOW_DIALOG_TOOLS", tools.getAction());
        service.menuView.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(PREFIX + "MAIN_SETTINGS", settings.getAction());

        // the recording ended: the bubble is the record button again
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(View.VISIBLE, service.floatingButton.getVisibility());
        assertEquals(View.VISIBLE, service.actionLayout.getVisibility());
        service.menuView.findViewById(R.id.btn_record).performClick();
        // Record starts an activity with the RECORDER action.
        assertEquals(PREFIX + "RECORDER", shadowOf(app).getNextStartedActivity().getAction());

        // The service is first reported as running. Hiding it is then recorded as a stopped
        // service with CLOSE_FLOATING_RECORDER.
        running(FloatingRecorderService.class);
        FloatingRecorderService.setServiceVisible(app, false);
        assertEquals("CLOSE_FLOATING_RECORDER", shadowOf(app).getNextStoppedService().getAction());
    }

    @Test
    public void aDroppedBubbleGlidesToTheNearestEdgeAndStaysThere() {
        FloatingRecorderService service = show();
        int width = service.screenMetrics.widthPixels;
        int startY = service.bubbleParams.y;
        // dragged most of the way to the right, 100 px up
        drag(service.bubbleView, 5, 5, width * 0.7f, -95);
        assertEquals(width - service.bubbleParams.width, service.bubbleParams.x);
        assertEquals(startY - 100, service.bubbleParams.y);
        String saved = app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getString("pref_record_location", null);
        // The resting place is saved as x, the letter x, then y.
        assertEquals(service.bubbleParams.x + "x" + service.bubbleParams.y, saved);
        controller.destroy();
        assertTrue(windows(service).isEmpty());

        // A new service reads the saved position back, and its trash view starts hidden.
        FloatingRecorderService again = show();
        assertEquals(width - again.bubbleParams.width, again.bubbleParams.x);
        assertEquals(startY - 100, again.bubbleParams.y);
        assertEquals(View.GONE, again.trashView.getVisibility());
    }

    @Test
    public void aBubbleDroppedOnTheTrashClosesTheFloatingRecorder() {
        // The preference is set to true first, so that its clearing can be seen.
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_floating_recorder", true).commit();
        FloatingRecorderService service = show();
        // Because a drag from (0, 0) moves the bubble by exactly these amounts, toX and toY put
        // the bubble's centre at the horizontal middle of the screen, half the trash height above
        // the bottom.
        float toX = service.screenMetrics.widthPixels / 2f - service.bubbleParams.width / 2f - service.bubbleParams.x;
        float toY = service.screenMetrics.heightPixels - service.trashHeight / 2f - service.bubbleParams.height / 2f
                - service.bubbleParams.y;
        drag(service.bubbleView, 0, 0, toX, toY);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_floating_recorder", true));
        // Dropping on the trash posts one type 3 switch event, unchecked.
        assertEquals(1, switchEvents.size());
        assertEquals(3, switchEvents.get(0).type);
        assertFalse(switchEvents.get(0).checked);
    }

    @Test
    public void withoutTheOverlayPermissionNothingShows() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatingRecorderService.setServiceVisible(app, true);
        // Without overlay permission, setServiceVisible starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
