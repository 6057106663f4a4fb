/*
 * On each animation frame, reads the animator's named values and moves the floating screenshot
 * view by rewriting its window layout params.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/**
 * Moves the floating screenshot button to the animated "x" and "y"; kind 0 (the fly-in) also
 * applies "scaleX", "scaleY" and "alpha".
 */
public final class OverlayAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingScreenshotService service;
    public final int kind;

    public OverlayAnimatorUpdateListener(FloatingScreenshotService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        FloatingScreenshotService s = service;
        try {
            if (kind == 0) {
                // These names must match the animator's property holders; scale and alpha must be
                // Float and are read only for kind 0, while x and y must be Integer, or the cast
                // throws.
                s.screenshotView.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                s.screenshotView.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                s.screenshotView.setAlpha((Float) animation.getAnimatedValue("alpha"));
            }
            s.screenshotLayoutParams.x = (Integer) animation.getAnimatedValue("x");
            s.screenshotLayoutParams.y = (Integer) animation.getAnimatedValue("y");
            // Changing the LayoutParams fields alone does not move a window view; updateViewLayout
            // applies them. Errors such as a view already removed from the window are swallowed.
            s.windowManager.updateViewLayout(s.screenshotView, s.screenshotLayoutParams);
        } catch (Throwable ignored) {
        }
    }
}
