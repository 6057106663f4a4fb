package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appsupport.internal.ads.app.SplashOpenAdActivity;

/** When the splash animation ends (run out or cut short), the splash shows its ad or goes on. */
public final class SplashAnimationListener extends AnimatorListenerAdapter {
    public final SplashOpenAdActivity activity;
    private boolean done;

    public SplashAnimationListener(SplashOpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (done) return;
        done = true;
        activity.adRunnable.run();
    }
}
