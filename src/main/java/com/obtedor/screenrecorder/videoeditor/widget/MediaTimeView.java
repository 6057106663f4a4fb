/*
 * A rounded text label that shows a duration in seconds and tenths and lets the user change it by
 * holding a finger on either end. A touch on the left end starts repeatRunnable, which takes 100
 * ms off each time it runs; a touch on the right end adds 100 ms each time. Each step reposts
 * itself a little sooner, so a long hold speeds up. It stops when the value reaches minDurationMs
 * or maxDurationMs, or when the finger lifts. After every step the text is refreshed and the
 * listener is told the new value.
 */
package com.obtedor.screenrecorder.videoeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.AdHelper;
import unnamed.DensityUtils;

public class MediaTimeView extends AppCompatTextView implements View.OnTouchListener {
    public long minDurationMs = 0;
    /**
     * Defaults to Integer.MAX_VALUE, so a view without a maximum can keep counting up.
     */
    public long maxDurationMs = 0x7fffffff;
    public long durationMs = 0;
    public int cornerRadius;
    public int pressedColor;
    public int normalColor;
    public GradientDrawable normalDrawable;
    public GradientDrawable pressedStartDrawable;
    public GradientDrawable pressedEndDrawable;
    public boolean leftTouched;
    public TimeChangeListener timeChangeListener;
    /**
     * Starts at 100 ms and is set back to 100 on every release, so each new hold begins slowly.
     */
    public long repeatIntervalMs = 100;
    public Handler handler = new Handler();
    /**
     * Runs on the handler's thread, the one that built the view. Starting at 0, a left hold goes
     * to -100, is clamped to 0 and stops.
     */
    public Runnable repeatRunnable = new Runnable() {
        public void run() {
            boolean continueScroll = true;
            if (leftTouched) {
                durationMs -= 100;
                if (durationMs < minDurationMs) {
                    durationMs = minDurationMs;
                    continueScroll = false;
                }
            } else {
                durationMs += 100;
                if (durationMs > maxDurationMs) {
                    durationMs = maxDurationMs;
                    continueScroll = false;
                }
            }
            setText(AdHelper.formatSecondsTenths(durationMs));
            if (timeChangeListener != null) {
                timeChangeListener.onChanged(MediaTimeView.this, durationMs);
            }
            // The delay goes 100, 98, 96 and so on while it is above 5 ms, and is then set to 5.
            if (continueScroll) {
                // Speed up the repeat while the touch is held
                if (repeatIntervalMs <= 5) {
                    repeatIntervalMs = 5;
                } else {
                    repeatIntervalMs -= 2;
                }
                handler.postDelayed(this, repeatIntervalMs);
            }
        }
    };

    public MediaTimeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MediaTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = null;
        try {
            // The color defaults are used whenever the layout does not set these attributes;
            // recycle runs in finally so it also happens on error.
            a = context.obtainStyledAttributes(attrs, R.styleable.MediaTimeView);
            // The defaults are semi-transparent red and opaque red.
            pressedColor = a.getColor(R.styleable.MediaTimeView_mtv0PressedColor, 0x30ff0000);
            normalColor = a.getColor(R.styleable.MediaTimeView_mtv1NormalColor, 0xffff0000);
        } finally {
            try {
                if (a != null) {
                    a.recycle();
                }
            } catch (Throwable t3) {
            }
        }
        // This 20 dp value only holds until the first size change, which swaps it for a size-based
        // radius.
        cornerRadius = DensityUtils.dpToPx(context, 20.0F);
        setText(AdHelper.formatSecondsTenths(durationMs));
        setOnTouchListener(this);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200 by 50 view the radius is 40, so touches at x ≤ 40 or x ≥ 160 count as the two
        // ends.
        cornerRadius = (int) (((float) Math.min(w, h)) * 0.8f);
        normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius((float) cornerRadius);
        setBackgroundDrawable(normalDrawable);
        // RIGHT_LEFT puts normalColor at the right and pressedColor at the left, so the pressed
        // tint shows on the left end; the end drawable below mirrors this.
        pressedStartDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{normalColor, pressedColor});
        pressedStartDrawable.setCornerRadius((float) cornerRadius);
        pressedEndDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});
        pressedEndDrawable.setCornerRadius((float) cornerRadius);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Gestures with more than one finger are ignored, but the method still returns true for
        // them.
        if (event.getPointerCount() == 1) {
            int x = (int) event.getX();
            boolean rightTouched;
            switch (event.getActionMasked()) {
                // 0 and 5 are ACTION_DOWN and ACTION_POINTER_DOWN. If the two end zones overlap on
                // a narrow view, the left end wins.
                case 0:
                case 5:
                    leftTouched = x <= cornerRadius;
                    if (x >= getMeasuredWidth() - cornerRadius) {
                        rightTouched = true;
                    } else {
                        rightTouched = false;
                    }
                    if (leftTouched || rightTouched) {
                        setBackgroundDrawable(leftTouched ? pressedStartDrawable : pressedEndDrawable);
                        // The first step runs right away, and the runnable then keeps reposting
                        // itself.
                        handler.postDelayed(repeatRunnable, 0);
                        if (getParent() != null) {
                            // Stops the parent, such as a scrolling container, from taking over
                            // the gesture while the value repeats.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                // 1, 3 and 6 are ACTION_UP, ACTION_CANCEL and ACTION_POINTER_UP; each one ends the
                // repeat and resets its speed.
                case 1:
                case 3:
                case 6:
                    setBackgroundDrawable(normalDrawable);
                    repeatIntervalMs = 100;
                    handler.removeCallbacks(repeatRunnable);
                    break;
            }
        }
        return true;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Sets the value as given, without clamping it to the limits and without telling the listener.
     */
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        setText(AdHelper.formatSecondsTenths(durationMs));
    }

    /**
     * Zero or negative values are ignored, so the previous maximum stays in force.
     */
    public void setMaxDurationMs(long maxDurationMs) {
        if (maxDurationMs > 0) {
            this.maxDurationMs = maxDurationMs;
        }
    }

    public void setMinDurationMs(long minDurationMs) {
        this.minDurationMs = minDurationMs;
    }

    public void setOnVideoTimeChanged(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public interface TimeChangeListener {
        void onChanged(View view, long durationMs);
    }
}
