/*
 * Copies every rating bar change, from the user or from code, into the activity's ratingValue,
 * which the rating dialog's OK button reads later.
 */
package unnamed;

import android.widget.RatingBar;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final MainActivity activity;

    public RatingChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        activity.ratingValue = rating;
    }
}
