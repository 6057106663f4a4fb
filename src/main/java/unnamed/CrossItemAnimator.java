/*
 * Both animations start at once and report to this animator through their listeners, so an old ad
 * fades out while the new one fades in.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** Cross-fades the ads: the new one fades in while the old one fades out. */
public final class CrossItemAnimator extends DefaultItemAnimator {

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // The added view starts fully transparent so the fade-in has a visible range.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(getAddDuration())
                .setListener(new AddAnimationListener(this, holder, view)).start();
        // Returning false means runPendingAnimations is not needed, since the animation has
        // already started here.
        return false;
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // RemoveAnimationListener reports the start and end of the fade-out to this animator.
        view.animate().alpha(0f).setDuration(getRemoveDuration())
                .setListener(new RemoveAnimationListener(this, holder, view)).start();
        return false;
    }
}
