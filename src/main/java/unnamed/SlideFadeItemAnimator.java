package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SlideFadeItemAnimator extends n41 {

    @Override
    public final void n(RecyclerView.a0 holder) {
        final View view = holder.a;
        // Falls back to minimum width for views that have not been measured. A zero width means no
        // animation runs.
        final int deltaX = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : view.getMinimumWidth();

        if (deltaX > 0) {
            // Slide in from the left while fading in
            view.setTranslationX(-deltaX);
            view.setAlpha(0.3f);
            view.animate()
                    .translationX(0)
                    .alpha(1f)
                    .setDuration(c)
                    .setListener(new AnimatorStartListener(this, holder, view))
                    .start();
        }
    }

    @Override
    public final void o(RecyclerView.a0 holder) {
        final View view = holder.a;
        final int deltaX = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : view.getMinimumWidth();

        if (deltaX > 0) {
            // Slide out to the left while fading out
            view.setTranslationX(0);
            view.setAlpha(1f);
            view.animate()
                    .translationX(-deltaX)
                    .alpha(0)
                    .setDuration(d_3)
                    .setListener(new AnimatorEndListener(this, holder, view))
                    .start();
        }
    }
}
