package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;

/**
 * Touch listener of the floating recorder bubble: gestures go to the callback, and the end of
 * every touch to its onUp.
 */
public final class FloatingTouchListener implements View.OnTouchListener {
    public final FloatingRecorderService service;
    public final FloatingGestureCallback callback;
    public final int kind;
    public final GestureDetector detector;

    public FloatingTouchListener(FloatingRecorderService service, FloatingGestureCallback callback, int kind) {
        this.service = service;
        this.callback = callback;
        this.kind = kind;
        detector = new GestureDetector(service, callback);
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
