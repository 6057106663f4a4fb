/*
 * Replaces the default add and remove animations with a horizontal slide from and to the left
 * combined with a fade. Each animation first ends any running one on the holder, then starts a
 * view animation whose listener reports completion; items with no usable width finish at once.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public final class SlideFadeItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        animateAddImpl(holder);
        // False tells RecyclerView no later runPendingAnimations call is needed, since the
        // animation has already started.
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        animateRemoveImpl(holder);
        return false;
    }

    public final void animateAddImpl(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // The measured width is preferred; an unmeasured view falls back to its minimum width.
        final int deltaX = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : view.getMinimumWidth();

        if (deltaX > 0) {
            // Slide in from the left while fading in
            view.setTranslationX(-deltaX);
            // Starts partly visible rather than fully transparent.
            view.setAlpha(0.3f);
            view.animate()
                    .translationX(0)
                    .alpha(1f)
                    .setDuration(getAddDuration())
                    .setListener(new AddAnimationListener(this, holder, view))
                    .start();
        } else dispatchAddFinished(holder);
    }

    public final void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final int deltaX = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : view.getMinimumWidth();

        if (deltaX > 0) {
            // Slide out to the left while fading out
            view.setTranslationX(0);
            view.setAlpha(1f);
            view.animate()
                    .translationX(-deltaX)
                    .alpha(0)
                    .setDuration(getRemoveDuration())
                    .setListener(new RemoveAnimationListener(this, holder, view))
                    .start();
        } else dispatchRemoveFinished(holder);
    }
}
