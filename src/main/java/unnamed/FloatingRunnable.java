/*
 * The bubble's tasks run on the UI thread and read and write the service's shared flags
 * isTouching, isAnimating and hasPendingHide. Any failure inside a task is swallowed.
 */
package unnamed;

import android.view.View;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;

/**
 * Tasks of the floating recorder bubble. Kind 0 fades the idle bubble to half opacity (or leaves
 * that for later while it is touched, animated or its menu is open); kind 1 opens the menu.
 */
public final class FloatingRunnable implements Runnable {
    public final FloatingRecorderService service;
    public final int kind;

    public FloatingRunnable(FloatingRecorderService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        FloatingRecorderService s = service;
        try {
            if (kind == 0) {
                if (s.isTouching || s.isAnimating || s.menuView.getVisibility() == View.VISIBLE) {
                    // Sets hasPendingHide instead of fading, so the bubble stays opaque while it
                    // is in use.
                    s.hasPendingHide = true;
                } else {
                    s.hasPendingHide = false;
                    s.bubbleView.animate().alpha(0.5F).setDuration(300L).start();
                }
            } else {
                // Opening the menu cancels any pending fade and restores full opacity. It then
                // snaps the bubble to its edge and aligns the action buttons before the menu is
                // shown.
                s.bubbleView.removeCallbacks(s.autoHideRunnable);
                s.bubbleView.setAlpha(1F);
                s.snapToEdge(false);
                s.alignActionButtons();
                // True during the 200 ms open animation, which also defers kind-0 fades. The end
                // action clears it.
                s.isAnimating = true;
                s.dimView.setVisibility(View.VISIBLE);
                s.menuView.setVisibility(View.VISIBLE);
                // The menu grows from the bubble's side. The pivot is at the menu's right edge
                // when the bubble is beyond the left margin, else at 0.
                s.menuView.setPivotX(s.bubbleParams.x > s.edgeMargin ? s.menuView.getWidth() : 0F);
                s.menuView.setPivotY(s.menuView.getHeight() / 2F);
                s.menuView.animate().alpha(1F).scaleX(1F).scaleY(1F).setDuration(200L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                service.isAnimating = false;
                            }
                        }).start();
            }
        } catch (Throwable ignored) {
        }
    }
}
