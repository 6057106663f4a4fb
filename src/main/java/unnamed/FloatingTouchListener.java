package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the floating overlays (the recorder bubble and the screenshot button): gestures
 * go to the callback, and the end of every touch to its onUp.
 */
public class FloatingTouchListener implements View.OnTouchListener {
    /** A gesture listener that also hears the end of each touch. */
    public interface Callback extends GestureDetector.OnGestureListener {
        void onUp();
    }

    public final Callback callback;
    public final int kind;
    public final GestureDetector detector;

    public FloatingTouchListener(Context context, Callback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
        detector = new GestureDetector(context, callback);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            callback.onUp();
        }
        return true;
    }
}
