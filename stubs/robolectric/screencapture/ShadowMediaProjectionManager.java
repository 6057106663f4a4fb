package screencapture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's screen capture, which Robolectric does not have: the system's consent screen and its
 * media-projection service. The app's own MediaProjectionManager / MediaProjection calls run as on a phone; what
 * answers them is here.
 * - The consent screen: createScreenCaptureIntent() names it; grant() is what it hands back when the user taps
 *   "Start now" (with Activity.RESULT_OK); a refusal hands back RESULT_CANCELED and no data.
 * - The projection service: the token in that data starts one projection (a second start with the same consent is
 *   refused, as on the phone). Its virtual display is Robolectric's DisplayManager's, and takes the surface the
 *   app gives it (the recorder's). revoke() ends it as the system does when the user stops the capture.
 * Registered for the tests and the start in src/test/resources/robolectric.properties.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    /** The system's consent screen. */
    public static final ComponentName CONSENT = new ComponentName("com.android.systemui",
            "com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity");

    private static SystemProjection last;

    @Implementation
    protected Intent createScreenCaptureIntent() {
        return new Intent().setComponent(CONSENT);
    }

    /** The data the consent screen returns (with RESULT_OK) when the user allows the capture. */
    public static Intent grant() {
        last = new SystemProjection();
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, last.binder);
        return new Intent().putExtras(extras);
    }

    /** The consent screen's answer to a request: allowed, or refused (RESULT_CANCELED, no data). */
    public static void answer(Activity activity, Intent request, boolean allow) {
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request,
                allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? grant() : null);
    }

    /** True while the projection granted last is started and not stopped. */
    public static boolean isCapturing() {
        return last != null && last.callback != null && !last.stopped;
    }

    /** Ends the projection granted last, as the system does when the user stops the capture. */
    public static void revoke() {
        if (last != null) last.stop();
    }

    @Resetter
    public static void reset() {
        last = null;
    }

    /** The system side of one granted projection (IMediaProjection). */
    static final class SystemProjection implements InvocationHandler {
        final Binder binder = new Binder();
        IMediaProjectionCallback callback;
        boolean stopped;

        SystemProjection() {
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, this);
            binder.attachInterface(impl, "android.media.projection.IMediaProjection");
        }

        void stop() {
            if (callback == null || stopped) return;
            stopped = true;
            try {
                callback.onStop();
            } catch (Exception ignored) {
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "start":
                    if (callback != null) throw new IllegalStateException("Cannot start already started MediaProjection");
                    callback = (IMediaProjectionCallback) args[0];
                    return null;
                case "stop":
                    stop();
                    return null;
                case "isValid":
                case "canProjectVideo":
                    return !stopped;
                case "canProjectAudio":
                case "canProjectSecureVideo":
                    return false;
                case "applyVirtualDisplayFlags":
                    return args[0];
                case "getTaskId":
                    return -1;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "SystemProjection@" + Integer.toHexString(System.identityHashCode(proxy));
                default:
                    return null;
            }
        }
    }
}
