package unnamed;

import android.view.View;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;

/**
 * Closes the floating recorder menu (called with a null view by the menu buttons) and lets the
 * bubble fade again after three seconds.
 */
public final class CollapseClickListener implements View.OnClickListener {
    public final FloatingRecorderService service;

    public CollapseClickListener(FloatingRecorderService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        final FloatingRecorderService s = service;
        try {
            s.handler.removeCallbacks(s.showMenuRunnable);
            s.dimView.setVisibility(View.GONE);
            if (s.menuView.getVisibility() == View.VISIBLE) {
                s.isAnimating = true;
                s.menuView.animate().alpha(0F).scaleX(0F).scaleY(0F).setDuration(200L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                s.menuView.setVisibility(View.GONE);
                                s.isAnimating = false;
                                // a recorder tick skipped during the animation: the groups follow the recording now
                                s.showMenuGroups();
                            }
                        }).start();
            }
            s.bubbleView.removeCallbacks(s.autoHideRunnable);
            s.bubbleView.postDelayed(s.autoHideRunnable, 3000L);
        } catch (Throwable ignored) {
        }
    }
}
