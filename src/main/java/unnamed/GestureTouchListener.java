/*
 * Lets a GestureDetector act as a view's touch listener. Unlike FloatingTouchListener, it gives no
 * separate touch-end callback.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touches to a GestureDetector with the given listener.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GestureTouchListener(Context context, GestureDetector.SimpleOnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, so for events the listener does not consume, the view's
        // own touch handling still runs.
        return detector.onTouchEvent(event);
    }
}
