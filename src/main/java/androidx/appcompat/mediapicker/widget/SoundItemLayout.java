/*
 * FrameLayout that paints a bar from its left edge, with a width equal to the current progress
 * fraction of the view's width.
 */
package androidx.appcompat.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SoundItemLayout extends FrameLayout {

    public final Paint progressPaint = new Paint();

    public int progressColor;
    /**
     * Holds value / max, set by setProgress. Zero means nothing is drawn.
     */
    public float progress;
    /**
     * Cached from onSizeChanged so that onDraw can size the bar without asking for measurements.
     */
    public float width, height;

    public SoundItemLayout(Context context) {
        this(context, null);
    }

    public SoundItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SoundItemLayout(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn over the background and the full height: progress 0.25 on a
        // 400-pixel-wide view fills 100 pixels.
        if (progress > 0) {
            canvas.drawRect(0, 0, width * progress, height, progressPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setProgress(int value, int max, int color) {
        // A non-positive value or max resets progress to 0, which also avoids dividing by zero.
        // For example, value 30 with max 120 gives 0.25.
        if (value > 0 && max > 0) {
            progress = (float) value / (float) max;
        } else {
            progress = 0;
        }
        // The paint color and the stored progressColor change only when the color differs.
        // invalidate runs on every call so that the new fraction is redrawn.
        if (progressPaint != null && color != progressPaint.getColor()) {
            this.progressColor = color;
            progressPaint.setColor(color);
        }
        invalidate();
    }
}
