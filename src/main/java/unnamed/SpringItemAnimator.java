/*
 * Replaces the default add and remove animations with view-property animations on vertical
 * translation, and hands each holder to a listener built with this animator when its animation
 * ends.
 */
package unnamed;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** Springs an added ad up from below, overshooting a little; a removed one leaves upwards. */
public final class SpringItemAnimator extends DefaultItemAnimator {

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // The item starts one item-height below its resting place; before layout the height is 0,
        // so the minimum height is used instead.
        view.setTranslationY(view.getHeight() > 0 ? view.getHeight() : view.getMinimumHeight());
        view.animate().translationY(0f).setInterpolator(new OvershootInterpolator()).setDuration(getAddDuration())
                .setListener(new AddAnimationListener(this, holder, view)).start();
        // Returning false tells RecyclerView that no later runPendingAnimations call is needed,
        // because the animation has already started.
        return false;
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().translationY(-view.getHeight()).setInterpolator(null).setDuration(getRemoveDuration())
                .setListener(new RemoveAnimationListener(this, holder, view)).start();
        return false;
    }
}
