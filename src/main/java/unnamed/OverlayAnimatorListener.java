package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/**
 * End of a floating screenshot button animation: the button is left fully shown (kind 0, the
 * fly-in) or, after a glide to the edge (kind 1), its position is saved as "XxY" in
 * pref_sc_location; then it may fade again after three seconds.
 */
public final class OverlayAnimatorListener extends AnimatorListenerAdapter {
    public final FloatingScreenshotService service;
    public final int kind;

    public OverlayAnimatorListener(FloatingScreenshotService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FloatingScreenshotService s = service;
        try {
            if (kind == 0) {
                s.screenshotView.setScaleX(1F);
                s.screenshotView.setScaleY(1F);
                s.screenshotView.setAlpha(1F);
            } else {
                s.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit().putString("pref_sc_location",
                        s.screenshotLayoutParams.x + "x" + s.screenshotLayoutParams.y).apply();
            }
            s.screenshotView.removeCallbacks(s.autoHideRunnable);
            s.screenshotView.postDelayed(s.autoHideRunnable, 3000L);
        } catch (Throwable ignored) {
        }
    }
}
