package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;

/**
 * End of the floating recorder bubble's glide to the edge: saves the position as "XxY" in
 * pref_record_location, lines the menu up with the bubble and lets the bubble fade again.
 */
public final class AnimatorListenerCallback extends AnimatorListenerAdapter {
    public final FloatingRecorderService service;
    public final int kind;

    public AnimatorListenerCallback(FloatingRecorderService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        service.isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FloatingRecorderService s = service;
        s.isAnimating = false;
        try {
            s.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit()
                    .putString("pref_record_location", s.bubbleParams.x + "x" + s.bubbleParams.y).apply();
            s.snapToEdge(false);
            s.alignActionButtons();
            s.bubbleView.removeCallbacks(s.autoHideRunnable);
            s.bubbleView.postDelayed(s.autoHideRunnable, 3000L);
        } catch (Throwable ignored) {
        }
    }
}
