/*
 * A RelativeLayout that fills a rectangle from its left edge across the fraction of its width
 * given by progress divided by duration. It draws this in onDraw, which runs before the children
 * are drawn, so the bar sits behind them.
 */
package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SoundItemLayout extends RelativeLayout {

    private Paint paint = new Paint();

    private float width;

    private float height;

    private float progress;

    private int progressColor;

    public SoundItemLayout(Context context) {
        this(context, null);
    }

    public SoundItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SoundItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is cached here so that onDraw can scale the bar without reading it again.
        width = (float) w;
        height = (float) h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A progress of zero draws nothing.
        if (progress > 0) {
            canvas.drawRect(0, 0, width * progress, height, paint);
        }
    }

    public void setProgress(int progress, int duration, int progressColor) {
        // For example, 30 of 120 gives 0.25, so the bar covers a quarter of the width. Any
        // non-positive progress or duration resets it to 0.
        if (progress > 0 && duration > 0) {
            this.progress = ((float) progress) / ((float) duration);
        } else {
            this.progress = 0;
        }

        // The field is updated only when the color differs from the paint's current color, so
        // getProgressColor reports the last color that changed the paint.
        if (paint != null && progressColor != paint.getColor()) {
            this.progressColor = progressColor;
            paint.setColor(progressColor);
        }
        // Redraws on every call, even if nothing changed.
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

}
