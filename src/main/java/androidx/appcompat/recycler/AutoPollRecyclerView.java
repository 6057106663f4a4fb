/*
 * RecyclerView that keeps pollRunnable scheduled on its own message queue while the polling flag
 * is set. Attaching an adapter starts it, a touch-down stops it, and release or cancel schedules
 * it again. Every stop clears both the flag and the queued runnable, and every start sets the flag
 * before posting.
 */
package androidx.appcompat.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ConfigFlags;
import unnamed.RemoveShimmerRunnable;

public class AutoPollRecyclerView extends RecyclerView {
    public boolean polling;
    public long timePoll = 16; //60FPS
    public int scrollStep = 2; //滚动的速度
    public int scrollOffset = 0;


    public AutoPollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollStep(int step, int offset) {
        scrollStep = step;
        scrollOffset = offset;
    }

    /**
     * Zero or negative values are ignored, which keeps the previous interval (16 ms by default).
     */
    public void setTimePoll(long timePoll) {
        if(timePoll > 0) {
            this.timePoll = timePoll;
        }
    }

    /**
     * Removing any pending run first keeps a replaced adapter from queuing a second copy of
     * pollRunnable. The first run follows about 16 ms later.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        if(polling) {
            polling = false;
            removeCallbacks(pollRunnable);
        }

        // 延迟启动滚动
        polling = true;
        postDelayed(pollRunnable, 16);
    }


    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("all")
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // ConfigFlags.enabled decides whether a touch-down returns at once or falls through into
        // the release branch below.
        boolean defaultFix = ConfigFlags.enabled;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN : {
                if(!polling) {
                    return super.onTouchEvent(e);
                }
                polling = false;
                removeCallbacks(pollRunnable);
                // When the flag is set, the switch falls through with polling now false, so the
                // release branch reschedules pollRunnable after 1000 / 60 = 16 ms.
                if (!defaultFix) {
                    return super.onTouchEvent(e);
                }
            }
            case MotionEvent.ACTION_CANCEL : {}
            case MotionEvent.ACTION_UP : {}
            // Cancel, up and outside all land here. Polling restarts only if it had been stopped,
            // and the event still reaches RecyclerView's own handling.
            case MotionEvent.ACTION_OUTSIDE : {
                if(!polling) {
                    if(polling) {
                        polling = false;
                        removeCallbacks(pollRunnable);
                    }

                    // 延迟启动滚动
                    polling = true;
                    postDelayed(pollRunnable, 1000 / 60);
                }

                return super.onTouchEvent(e);
            }
        }

        return super.onTouchEvent(e);
    }

    public final RemoveShimmerRunnable pollRunnable = new RemoveShimmerRunnable(this);
}
