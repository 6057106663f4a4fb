/*
 * On each frame of a ValueAnimator that has "x" and "y" values, the values are copied into the
 * bubble's window layout params and the overlay window is moved through the WindowManager.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;

/**
 * Moves the floating recorder bubble to the animated "x" and "y".
 */
public final class AnimatorUpdateCallback implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingRecorderService service;
    public final int kind;

    public AnimatorUpdateCallback(FloatingRecorderService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            // The casts need int values (for example from PropertyValuesHolder.ofInt); any other
            // type throws, and the catch drops that frame.
            service.bubbleParams.x = (Integer) animation.getAnimatedValue("x");
            service.bubbleParams.y = (Integer) animation.getAnimatedValue("y");
            // The bubble is its own window, so it only moves when its layout params are pushed
            // back.
            service.windowManager.updateViewLayout(service.bubbleView, service.bubbleParams);
        } catch (Throwable ignored) {
        }
    }
}
