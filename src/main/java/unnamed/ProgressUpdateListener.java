package unnamed;

import android.animation.ValueAnimator;

import androidx.appsupport.internal.ads.app.SplashOpenAdActivity;

/**
 * The splash animator's progress (its value is the elapsed ms): once minSeconds have passed and the splash ads have
 * loaded or failed, it ends the animation early.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SplashOpenAdActivity activity;
    public final int minSeconds;

    public ProgressUpdateListener(SplashOpenAdActivity activity, int minSeconds) {
        this.activity = activity;
        this.minSeconds = minSeconds;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if ((Integer) animator.getAnimatedValue() >= minSeconds * 1000 && activity.isAdLoadDone()) animator.cancel();
    }
}
