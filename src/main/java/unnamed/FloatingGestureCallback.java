/*
 * Moves the floating recorder bubble from gesture callbacks. onDown stops the fade and records the
 * start position. onScroll moves the bubble's window and grows the trash icon while the bubble is
 * over it. onUp either stops the service or sends the bubble to a side. Most state lives in the
 * service's public fields (bubbleParams, isTouching, autoHideRunnable, the trash views), which
 * FloatingRunnable also uses. isDragging and startX/startY carry a single touch from onDown
 * through to onUp.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.HideViewRunnable;

/**
 * Gestures on the floating recorder bubble: a tap opens or closes the menu; a drag moves the
 * bubble over a trash target at the bottom of the screen. On release (onUp, from
 * FloatingTouchListener) a bubble dropped on the trash closes the floating recorder, otherwise it
 * glides to the nearest side edge, where its position is saved.
 */
public final class FloatingGestureCallback extends GestureDetector.SimpleOnGestureListener
        implements FloatingRecorderService.HideCallback, FloatingTouchListener.Callback {
    public final FloatingRecorderService service;
    public final int kind;
    /**
     * Set on the first scroll of a touch and cleared in onDown and onUp. It decides whether onUp
     * treats the release as a tap, which re-arms the fade, or as a drop.
     */
    public boolean isDragging;
    /**
     * The bubble window position at onDown. Each scroll adds the whole finger offset since the
     * first event to it, rather than summing the per-event deltas.
     */
    public int startX;
    public int startY;

    public FloatingGestureCallback(FloatingRecorderService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public FloatingRecorderService getService() {
        return service;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        FloatingRecorderService s = service;
        s.isTouching = true;
        isDragging = false;
        // Cancels a pending fade so the bubble stays fully opaque while it is touched.
        s.bubbleView.removeCallbacks(s.autoHideRunnable);
        s.bubbleView.setAlpha(1F);
        startX = s.bubbleParams.x;
        startY = s.bubbleParams.y;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        FloatingRecorderService s = service;
        // A tap toggles the menu. An open menu closes through collapseListener with a null view; a
        // closed one opens when showMenuRunnable, posted to the handler, runs.
        if (s.menuView.getVisibility() == View.VISIBLE) {
            s.collapseListener.onClick(null);
        } else {
            s.handler.post(s.showMenuRunnable);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        FloatingRecorderService s = service;
        // Without the first event there is no start point to measure the drag offset from.
        if (e1 == null) {
            return false;
        }
        try {
            // The first scroll of a touch turns it into a drag. The menu closes, the fade stays
            // off, and the trash overlay appears with its icon sliding to translationY
            // (trashHeight - closeSize) / 2.
            if (!isDragging) {
                isDragging = true;
                if (s.menuView.getVisibility() == View.VISIBLE) {
                    s.collapseListener.onClick(null);
                }
                s.bubbleView.removeCallbacks(s.autoHideRunnable);
                s.trashView.animate().cancel();
                s.trashView.setAlpha(1F);
                s.trashView.setVisibility(View.VISIBLE);
                s.trashRef.animate().translationY((s.trashHeight - s.closeSize) / 2F).setDuration(200L).start();
            }
            // Clamped so the bubble stays on screen. Example: screen width 1080, bubble 150,
            // startX 900 and finger +300 give 1200, which is clamped to 930.
            s.bubbleParams.x = Math.max(0, Math.min(s.screenMetrics.widthPixels - s.bubbleParams.width,
                    startX + (int) (e2.getRawX() - e1.getRawX())));
            s.bubbleParams.y = Math.max(0, Math.min(s.screenMetrics.heightPixels - s.bubbleParams.height,
                    startY + (int) (e2.getRawY() - e1.getRawY())));
            s.windowManager.updateViewLayout(s.bubbleView, s.bubbleParams);
            // Scaled to 1.3 while a release here would close the recorder.
            float scale = isOverTrash() ? 1.3F : 1F;
            s.trashRef.setScaleX(scale);
            s.trashRef.setScaleY(scale);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /** True when the bubble's centre is within one trash-icon size of the trash icon's centre. */
    public boolean isOverTrash() {
        FloatingRecorderService s = service;
        // The trash centre is the screen's horizontal middle, trashHeight/2 above the bottom.
        // Example: on a 1080x2340 screen with trashHeight 200 it is (540, 2240). A 150px bubble at
        // (465, 2165) has its centre there, distance 0, so it is over the trash.
        float trashX = s.screenMetrics.widthPixels / 2F;
        float trashY = s.screenMetrics.heightPixels - s.trashHeight / 2F;
        float dx = s.bubbleParams.x + s.bubbleParams.width / 2F - trashX;
        float dy = s.bubbleParams.y + s.bubbleParams.height / 2F - trashY;
        return Math.sqrt(dx * dx + dy * dy) < s.closeSize;
    }

    public void onUp() {
        FloatingRecorderService s = service;
        s.isTouching = false;
        // A release without a drag restarts the 3 s fade timer. Removing the old callback first
        // keeps only one pending.
        if (!isDragging) {
            s.bubbleView.removeCallbacks(s.autoHideRunnable);
            s.bubbleView.postDelayed(s.autoHideRunnable, 3000L);
            return;
        }
        isDragging = false;
        try {
            // The trash icon slides down by its full height while the overlay fades out.
            // HideViewRunnable runs when the fade ends.
            s.trashRef.animate().translationY(s.trashHeight).setDuration(200L).start();
            s.trashView.animate().alpha(0F).setDuration(200L).withEndAction(new HideViewRunnable(this)).start();
            // A drop on the trash saves the floating recorder setting as off, posts SwitchEvent(3,
            // false) and stops the service, skipping the snap to an edge.
            if (isOverTrash()) {
                SharedPreferences prefs = s.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("pref_floating_recorder", false).apply();
                EventBusHelper.post(new SwitchEvent(3, false));
                s.stopSelf();
                return;
            }
            // The side is chosen by the bubble's centre. Example: width 1080 and a 150px bubble at
            // x 500 give a centre of 575, which is >= 540, so endX = 1080 - 150 - edgeMargin.
            int endX = s.bubbleParams.x + s.bubbleParams.width / 2 >= s.screenMetrics.widthPixels / 2
                    ? s.screenMetrics.widthPixels - s.bubbleParams.width - s.edgeMargin : s.edgeMargin;
            // y is kept between minY and the bottom limit. If those two cross, minY wins, since
            // Math.max is applied last.
            int endY = Math.max(s.minY, Math.min(s.screenMetrics.heightPixels - s.bubbleParams.height - s.edgeMargin,
                    s.bubbleParams.y));
            s.animatePosition(s.bubbleParams.x, endX, s.bubbleParams.y, endY);
        } catch (Throwable ignored) {
        }
    }
}
