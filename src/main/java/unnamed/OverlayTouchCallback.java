/*
 * Drives the floating screenshot button from gesture callbacks, all working on state held in
 * FloatingScreenshotService. onDown stops auto-hide and any fade and records the start position;
 * onScroll moves the window by the finger's offset from the first event and shows the trash; onUp,
 * called by FloatingTouchListener when the finger lifts, either turns the feature off or glides
 * the button to an edge. isDragging, set by the first scroll and cleared by onDown and onUp, tells
 * a drag from a tap.
 */
package unnamed;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/**
 * Gestures on the floating screenshot button: a tap takes a screenshot; a drag moves the button
 * over a trash target at the bottom of the screen. On release (onUp, from FloatingTouchListener)
 * a button dropped on the trash closes the floating screenshot, otherwise it glides to the nearest
 * side edge.
 */
public final class OverlayTouchCallback extends GestureDetector.SimpleOnGestureListener
        implements FloatingTouchListener.Callback {
    public final FloatingScreenshotService service;
    public final int kind;
    /**
     * Window position at touch-down; a drag adds the total finger offset to it rather than summing
     * per-event deltas, so rounding does not build up.
     */
    public int startX;
    public int startY;

    public OverlayTouchCallback(FloatingScreenshotService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        FloatingScreenshotService s = service;
        s.isDragging = false;
        // Holding the button cancels any pending auto-hide and running fade, so it stays fully
        // visible.
        s.screenshotView.removeCallbacks(s.autoHideRunnable);
        s.screenshotView.animate().cancel();
        s.screenshotView.setAlpha(1F);
        startX = s.screenshotLayoutParams.x;
        startY = s.screenshotLayoutParams.y;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            // Started from a service, so FLAG_ACTIVITY_NEW_TASK is needed; errors are swallowed
            // and the tap is still consumed.
            service.startActivity(new Intent(service, ScreenshotsActivity.class)
                    .setAction("com.obtedor.screenrecorder.videoeditor.TAKE_SCREENSHOT")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        FloatingScreenshotService s = service;
        if (e1 == null) {
            return false;
        }
        try {
            // The trash target appears and the close button slides in only on the first scroll of
            // a gesture.
            if (!s.isDragging) {
                s.isDragging = true;
                s.isTrashShown = true;
                s.trashView.setVisibility(View.VISIBLE);
                s.closeButton.animate().translationY((s.trashHeight - s.closeWidth) / 2F).setDuration(200L).start();
            }
            // Clamped so the whole button stays on screen. Example: width 1080, button 150, start
            // x 900, finger moved +300: 1200 is clamped to 930.
            s.screenshotLayoutParams.x = Math.max(0, Math.min(s.displayMetrics.widthPixels - s.screenshotLayoutParams.width,
                    startX + (int) (e2.getRawX() - e1.getRawX())));
            s.screenshotLayoutParams.y = Math.max(0, Math.min(s.displayMetrics.heightPixels - s.screenshotLayoutParams.height,
                    startY + (int) (e2.getRawY() - e1.getRawY())));
            s.windowManager.updateViewLayout(s.screenshotView, s.screenshotLayoutParams);
            // The close button grows to 1.3 while the button is over it, as a drop hint.
            float scale = isOverTrash() ? 1.3F : 1F;
            s.closeButton.setScaleX(scale);
            s.closeButton.setScaleY(scale);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /** True when the button's centre is within one trash-icon size of the trash icon's centre. */
    public boolean isOverTrash() {
        FloatingScreenshotService s = service;
        // dx and dy are the button centre's offset from the trash centre, which is horizontally
        // centred and half a trash height above the bottom edge.
        float dx = s.screenshotLayoutParams.x + s.screenshotLayoutParams.width / 2F - s.displayMetrics.widthPixels / 2F;
        float dy = s.screenshotLayoutParams.y + s.screenshotLayoutParams.height / 2F
                - (s.displayMetrics.heightPixels - s.trashHeight / 2F);
        return Math.sqrt(dx * dx + dy * dy) < s.closeWidth;
    }

    public void onUp() {
        FloatingScreenshotService s = service;
        // No drag happened, so only the auto-hide timer, cancelled in onDown, is restarted.
        if (!s.isDragging) {
            s.screenshotView.postDelayed(s.autoHideRunnable, 3000L);
            return;
        }
        s.isDragging = false;
        try {
            s.isTrashShown = false;
            s.closeButton.setTranslationY(s.trashHeight);
            s.trashView.setVisibility(View.GONE);
            if (isOverTrash()) {
                // Dropping on the trash turns the feature off in preferences, posts SwitchEvent(2,
                // false) and stops the service.
                PrefsUtil.setFloatingScreenshotEnabled(s, false);
                EventBusHelper.post(new SwitchEvent(2, false));
                s.stopSelf();
                return;
            }
            // The button's centre picks the side. Example: width 1080, button 150 at x 500: centre
            // 575 >= 540, so endX is 1080 - 150 - edgeMargin; at x 300 the centre 375 sends it to
            // edgeMargin.
            int endX = s.screenshotLayoutParams.x + s.screenshotLayoutParams.width / 2 >= s.displayMetrics.widthPixels / 2
                    ? s.displayMetrics.widthPixels - s.screenshotLayoutParams.width - s.edgeMargin : s.edgeMargin;
            // y is kept between minY and the bottom edge less the button height and margin, then
            // the move from the current position is animated.
            int endY = Math.max(s.minY, Math.min(s.displayMetrics.heightPixels - s.screenshotLayoutParams.height - s.edgeMargin,
                    s.screenshotLayoutParams.y));
            FloatingScreenshotService.animateMove(s, s.screenshotLayoutParams.x, endX, s.screenshotLayoutParams.y, endY);
        } catch (Throwable ignored) {
        }
    }
}
