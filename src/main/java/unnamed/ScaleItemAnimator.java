/*
 * Replaces the default add and remove animations with scaling, while moves and changes keep the
 * default behaviour. A listener reports the start and end of each animation.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** Grows an added ad from nothing and shrinks a removed one away. */
public final class ScaleItemAnimator extends DefaultItemAnimator {

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Starting at scale zero makes the cell grow out of its centre, the default pivot.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration())
                .setListener(new AddAnimationListener(this, holder, view)).start();
        // Returning false tells RecyclerView that no later runPendingAnimations call is needed,
        // because the animation has already started here.
        return false;
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().scaleX(0f).scaleY(0f).setDuration(getRemoveDuration())
                .setListener(new RemoveAnimationListener(this, holder, view)).start();
        return false;
    }
}
