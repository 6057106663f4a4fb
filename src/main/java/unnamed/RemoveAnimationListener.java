/*
 * Listens to one item's remove animation. It reports the start and the end for the holder, so
 * RecyclerView can track running animations, and restores the view before the holder is reused.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/** The remove animation of one item: reports its start and end to the item animator, leaving the view reset. */
public final class RemoveAnimationListener extends AnimatorListenerAdapter {
    public final SimpleItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final View view;

    public RemoveAnimationListener(SimpleItemAnimator animator, RecyclerView.ViewHolder holder, View view) {
        this.animator = animator;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animator.dispatchRemoveStarting(holder);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener keeps this object from being called again when the recycled view
        // runs a later animation.
        view.animate().setListener(null);
        view.setTranslationX(0);
        view.setAlpha(1f);
        // Reported last, so the holder is released for reuse only after its view has been reset.
        animator.dispatchRemoveFinished(holder);
    }
}
