/*
 * Checks the floating camera window that FloatingCameraService shows as an overlay. The test
 * covers the back-camera preview, controls that hide after a delay, dragging kept inside the
 * screen, square resizing between bounds, switching cameras and closing. Info for a back and a
 * front camera is registered before each test, and the touch, drag and window-listing helpers come
 * from FloatingRecorderServiceTest. Closing must stop the service, clear pref_show_camera and post
 * one unchecked type 1 switch event.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingCameraServiceTest extends FloatingServiceTestBase<FloatingCameraService> {
    @Before
    public void addCameras() {
        // Ids 0 and 1 get facing 0 and 1, the platform's CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the id last opened also tells which side is in use.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @Test
    public void theCameraWindowPreviewsMovesResizesSwitchesAndCloses() {
        // The preference is set to true first, so that its clearing on close can be seen.
        app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_show_camera", true).commit();
        FloatingCameraService.toggle(app, true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("SHOW_FLOATING_CAMERA", intent.getAction());
        ServiceController<FloatingCameraService> controller =
                Robolectric.buildService(FloatingCameraService.class, intent).create().startCommand(0, 1);
        FloatingCameraService service = controller.get();

        assertEquals(1, FloatingRecorderServiceTest.windows(service).size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.layoutParams.type);
        // min is the smallest side of the window and also its starting width.
        int min = service.minSize;
        assertEquals(min, service.layoutParams.width);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

        // the controls go after three seconds; a tap brings them back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, service.controllerView.getVisibility());
        // A down and an up at the same centre point count as a tap.
        FloatingRecorderServiceTest.touch(service.floatingView, android.view.MotionEvent.ACTION_DOWN, min / 2f, min / 2f);
        FloatingRecorderServiceTest.touch(service.floatingView, android.view.MotionEvent.ACTION_UP, min / 2f, min / 2f);
        assertEquals(View.VISIBLE, service.controllerView.getVisibility());

        // dragged far off the screen: kept inside with its margin
        FloatingRecorderServiceTest.drag(service.floatingView, min / 2f, min / 2f, 100_000, 100_000);
        assertEquals(service.displayMetrics.widthPixels - min - service.edgeMargin, service.layoutParams.x);
        assertEquals(service.displayMetrics.heightPixels - min - service.edgeMargin, service.layoutParams.y);

        // resized: square, between 80 and 160 dp
        View resize = service.floatingView.findViewById(R.id.btn_resize);
        // A move of 30 px right and 10 px down grows both sides by 30, so the window stays square.
        FloatingRecorderServiceTest.drag(resize, 0, 0, 30, 10);
        assertEquals(min + 30, service.layoutParams.width);
        assertEquals(min + 30, service.layoutParams.height);
        // Far larger moves stop at twice min, and far negative ones stop at min.
        FloatingRecorderServiceTest.drag(resize, 0, 0, 5000, 5000);
        assertEquals(2 * min, service.layoutParams.width);
        FloatingRecorderServiceTest.drag(resize, 0, 0, -5000, -5000);
        assertEquals(min, service.layoutParams.height);

        service.floatingView.findViewById(R.id.btn_switch).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        service.floatingView.findViewById(R.id.btn_close).performClick();
        assertTrue(FloatingRecorderServiceTest.windows(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The preference and the switch event are checked after destroy, once the service has
        // fully shut down.
        controller.destroy();
        assertFalse(app.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_show_camera", true));
        // switchEvents holds the switch events posted during the test; exactly one is expected.
        assertEquals(1, switchEvents.size());
        assertEquals(1, switchEvents.get(0).type);
        assertFalse(switchEvents.get(0).checked);
    }
}
