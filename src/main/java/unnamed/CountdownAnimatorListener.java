/*
 * A repeating animation drives the countdown: each repeat lowers remaining and shows it, and the
 * end hides the text, closes the screen and runs DelayedTask with the consent result. remaining
 * starts at the activity's countdownSeconds.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

/**
 * The countdown before a recording: each repeat shows one second less; at the end the screen
 * closes and the recording starts.
 */
public final class CountdownAnimatorListener extends AnimatorListenerAdapter {
    public final TranslucentActivity activity;
    public final int resultCode;
    public final Intent data;
    /**
     * With 3 seconds and two repeats, the text shows 2 and then 1 before the recording starts.
     */
    public int remaining;

    public CountdownAnimatorListener(TranslucentActivity activity, int resultCode, Intent data) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.data = data;
        this.remaining = activity.countdownSeconds;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        remaining--;
        activity.countdownText.setText(String.valueOf(remaining));
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // This static flag is shared by all instances of TranslucentActivity, so it is cleared
        // before the screen closes.
        TranslucentActivity.counting = false;
        activity.countdownText.setVisibility(View.GONE);
        activity.finish();
        // finish() does not destroy the activity at once, so the activity is still valid as a
        // Context for starting the service.
        new DelayedTask(activity, data, resultCode, 11, 0).run();
    }
}
