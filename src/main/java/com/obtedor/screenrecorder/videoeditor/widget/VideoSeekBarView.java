package com.obtedor.screenrecorder.videoeditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.activity.CutVideoActivity;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.Player;
import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.DensityUtils;
import unnamed.AdHelper;

/**
 * Range seek bar with a start handle, an end handle and a playback position marker over a track.
 * Field names from the superclass do not match their use: touchDownX and touchDownY are the thumb
 * width and height, dragStartX is the usable track width, durationEndMs is the total length,
 * durationStartMs is the minimum gap, positionMs and totalDurationMs are the selected start and
 * end, and minDurationMs is the current position.
 */
public class VideoSeekBarView extends MediaSeekBarView {
    public static final int DEFAULT_INDEX = 0;

    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VideoSeekBarView(Context context, AttributeSet attr, int i2) {
        super(context, attr, i2);
        initFromAttributes(context, attr);
    }

    public VideoSeekBarView(Context context, AttributeSet attr, int i2, int i3) {
        super(context, attr, i2, i3);
        initFromAttributes(context, attr);
    }

    /**
     * Puts the end handle at end time totalDuration. The thumb sits to the right of the track, so
     * its x is offset by one thumb width. rangeEndX becomes the furthest left the start handle may
     * go, which keeps the minimum gap. A durationEndMs of zero gives a division by zero in float,
     * which yields Infinity or NaN, not an exception.
     */
    public final void moveEndHandle(long totalDuration) {
        if (endPoint != null) {
            totalDurationMs = totalDuration;
            PointF pointF = endPoint;
            float f2 = (float) totalDuration;
            float f3 = (float) durationEndMs;
            // Example: 5000 ms of a 10000 ms track that is 400 px wide gives 200 px, plus the
            // thumb width.
            float f4 = (f2 / f3) * dragStartX;
            float f5 = touchDownX;
            pointF.x = f4 + f5;
            rangeEndX = pointF.x - f5 - (((float) durationStartMs / f3) * dragStartX);
            invalidate();
        }
    }

    /**
     * Puts the start handle at startDuration. touchSlop becomes the furthest left the end handle
     * may go: the start handle's right edge plus the minimum gap in pixels.
     */
    public final void moveStartHandle(long startDuration) {
        if (startPoint != null) {
            positionMs = startDuration;
            float f2 = (float) startDuration / (float) durationEndMs;
            float f3 = dragStartX;
            PointF pointF = startPoint;
            float f4 = f2 * f3;
            pointF.x = f4;
            touchSlop = f4 + touchDownX + (((float) durationStartMs / (float) durationEndMs) * f3);
            invalidate();
        }
    }

    /**
     * Sets both handles from one pair of times and redraws once. f4 is the minimum gap converted
     * to pixels.
     */
    public final void moveHandles(long j8, long j9) {
        float f2 = (float) durationStartMs / (float) durationEndMs;
        float f3 = dragStartX;
        float f4 = f2 * f3;
        PointF pointF = startPoint;
        boolean hasStart = pointF != null;
        if (hasStart) {
            positionMs = j8;
            float f5 = (float) j8 / (float) durationEndMs;
            float f6 = dragStartX;
            pointF.x = f5 * f6;
            touchSlop = touchDownX + (f5 * f6) + f4;
        }
        PointF pointF2 = endPoint;
        boolean hasEnd = pointF2 != null;
        if (hasEnd) {
            totalDurationMs = j9;
            float f7 = (float) j9 / (float) durationEndMs;
            float f8 = dragStartX;
            float f9 = touchDownX;
            pointF2.x = (f7 * f8) + f9;
            rangeEndX = pointF2.x - f9 - f4;
        }
        if (hasStart || hasEnd) {
            invalidate();
        }
    }

    // Converts a percentage (negative values count as 0) of the given duration into milliseconds.
    public static long percentToMs(long j8, float f2) {
        if (f2 < 0.0f) {
            f2 = 0.0f;
        }
        // The float multiply loses precision for very large durations. A value above 100 gives
        // more than j8, because only negative values are clamped.
        return ((long) (f2 * ((float) (j8 - 0)) / 100.0f)) + 0;
    }

    /**
     * A new total length resets the selection to the whole range. Nothing happens when the length
     * is unchanged, so a selection the user already made stays in place.
     */
    public final void resetRange(long j8) {
        if (j8 != durationEndMs) {
            durationEndMs = j8;
            positionMs = 0;
            totalDurationMs = j8;
            float f2 = ((float) durationStartMs / (float) j8) * dragStartX;
            PointF pointF = startPoint;
            boolean hasStart = pointF != null;
            if (hasStart) {
                pointF.x = 0.0f;
                pointF.y = 0.0f;
                touchSlop = touchDownX + 0.0f + f2;
            }
            PointF pointF2 = endPoint;
            boolean hasEnd = pointF2 != null;
            if (hasEnd) {
                // The end handle's left edge is one thumb width in from the right edge of the
                // view.
                pointF2.x = getWidth() - touchDownX;
                endPoint.y = 0.0f;
                rangeEndX = (endPoint.x - touchDownX) - f2;
            }
            if (hasStart || hasEnd) {
                invalidate();
            }
        }
    }

    @Override
    public long getDurationEndMs() {
        return totalDurationMs;
    }

    @Override
    public long getDurationStartMs() {
        return positionMs;
    }

    @Override
    public long getMinDurationMs() {
        return durationStartMs;
    }

    public float getThumbHeight() {
        return touchDownY;
    }

    public float getThumbWidth() {
        return touchDownX;
    }

    @Override
    public long getTotalDurationMs() {
        return durationEndMs;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bitmap = this.startHandleBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            startHandleBitmap.recycle();
            startHandleBitmap = null;
        }
        Bitmap bitmap2 = this.positionHandleBitmap;
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            positionHandleBitmap.recycle();
            positionHandleBitmap = null;
        }
        Bitmap bitmap3 = this.endHandleBitmap;
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            endHandleBitmap.recycle();
            endHandleBitmap = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.startPoint != null && this.endPoint != null && this.positionPoint != null) {
            float f2 = getWidth();
            getHeight();
            PointF pointF = this.startPoint;
            // The outline runs from the centre of one thumb to the centre of the other, inset by
            // half the stroke width so the stroke stays inside the thumb height.
            float f4 = pointF.x + (this.touchDownX / 2.0f);
            float f5 = this.rangeStartX / 2.0f;
            PointF pointF2 = this.endPoint;
            float f6 = pointF2.x + (this.touchDownX / 2.0f);
            float f7 = this.touchDownY - f5;
            this.trackPaint.setStyle(Paint.Style.FILL);
            this.trackPaint.setColor(this.leftPadding);
            // Dims the track outside the selection: left of the start handle and right of the end
            // handle. handleHeight and trackHeight are a margin, set only when the boolean
            // attribute is on.
            canvas.drawRect(this.handleHeight, 0.0f, this.startPoint.x, this.startPoint.y + this.touchDownY, this.trackPaint);
            canvas.drawRect(this.endPoint.x + this.touchDownX, this.endPoint.y, f2 - this.trackHeight, this.endPoint.y + this.touchDownY, this.trackPaint);
            this.trackPaint.setColor(-1);
            this.trackPaint.setStrokeWidth(this.rangeStartX);
            PointF pointF3 = this.positionPoint;
            canvas.drawLine(pointF3.x, pointF3.y, pointF3.x, this.touchDownY + pointF3.y, this.trackPaint);
            this.trackPaint.setStyle(Paint.Style.STROKE);
            this.trackPaint.setStrokeWidth(this.rangeStartX);
            this.trackPaint.setColor(this.topPadding);
            canvas.drawRect(f4, f5, f6, f7, this.trackPaint);
            Bitmap bitmap = this.startHandleBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // When a handle is being dragged, a translucent box is drawn over it. draggingEnd
                // belongs to the start handle and draggingStart to the end handle.
                canvas.drawBitmap(this.startHandleBitmap, this.startPoint.x, pointF.y, (Paint) null);
                if (this.draggingEnd) {
                    PointF pointF4 = this.startPoint;
                    canvas.drawRect(pointF4.x, pointF4.y, this.touchDownX + pointF4.x, this.touchDownY + pointF4.y, this.selectedPaint);
                }
            }
            Bitmap bitmap2 = this.positionHandleBitmap;
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                canvas.drawBitmap(this.positionHandleBitmap, this.endPoint.x, pointF2.y, (Paint) null);
                if (this.draggingStart) {
                    PointF pointF5 = this.endPoint;
                    canvas.drawRect(pointF5.x, pointF5.y, this.touchDownX + pointF5.x, this.touchDownY + pointF5.y, this.selectedPaint);
                }
            }
            String formatSecondsTenths = AdHelper.formatSecondsTenths(this.minDurationMs);
            float f8 = this.touchPoint.y + this.touchDownY;
            float f9 = this.positionPoint.x;
            PointF pointF6 = this.touchPoint;
            float f10 = pointF6.x;
            // The time label is centred on the position marker and kept inside the view's width.
            float f11 = f9 - (f10 / 2.0f);
            if (f11 < 0.0f) {
                f11 = 2.0f;
            } else if ((f10 / 2.0f) + f9 > f2) {
                f11 = f2 - f10;
            }
            canvas.drawText(formatSecondsTenths, f11, f8, this.unselectedPaint);
            if (this.endHandleBitmap != null) {
                float width2 = this.positionPoint.x - (this.endHandleBitmap.getWidth() / 2.0f);
                if (this.draggingPosition) {
                    // The position knob is drawn semi-transparent while it is being dragged, and
                    // the alpha is reset to 255 afterwards because the same paint is used for the
                    // text.
                    this.unselectedPaint.setAlpha(160);
                }
                canvas.drawBitmap(this.endHandleBitmap, width2, f8, this.unselectedPaint);
                this.unselectedPaint.setAlpha(255);
            }
        }
    }

    @Override
    public final void onMeasure(int i2, int i3) {
        super.onMeasure(i2, i3);
        int measuredWidth = getMeasuredWidth();
        // The height needed is the thumb height, plus the text row, plus the position knob below
        // it (none once a detach released it). The measured height is replaced by this value
        // unless it is both positive and smaller.
        int round = Math.round(this.touchDownY + this.touchPoint.y + (this.endHandleBitmap != null ? (float) this.endHandleBitmap.getHeight() : 0f));
        int measuredHeight = getMeasuredHeight();
        if (measuredHeight <= 0 || measuredHeight >= round) {
            measuredHeight = round;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Handle positions are recomputed in pixels on each resize, and the stored selection and
        // position are then placed on the new width. positionX and stepWidth store the left and
        // right limits.
        startPoint = new PointF(0.0f, 0.0f);
        endPoint = new PointF(width - this.touchDownX, 0.0f);
        positionPoint = new PointF(startPoint.x + this.touchDownX, 0.0f);
        PointF pointF = startPoint;
        this.positionX = pointF.x;
        PointF pointF2 = endPoint;
        this.stepWidth = pointF2.x;
        float f2 = width;
        // The usable track is the width minus two thumbs. Example: a 440 px view with 20 px thumbs
        // gives 400 px.
        this.dragStartX = f2 - (this.touchDownX * 2.0f);
        float f3 = ((float) this.durationStartMs / (float) this.durationEndMs) * this.dragStartX;
        this.rangeEndX = (pointF2.x - this.touchDownX) - f3;
        this.touchSlop = pointF.x + this.touchDownX + f3;
        moveHandles(positionMs, totalDurationMs);
        positionPoint.x = (((float) minDurationMs / (float) durationEndMs) * dragStartX) + touchDownX;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Only single-touch gestures on an enabled view are handled. Every other case still
        // consumes the event.
        if (motionEvent.getPointerCount() == 1 && isEnabled()) {
            int i2 = 0;
            float minDuration = ((float) this.durationStartMs / (float) this.durationEndMs) * this.dragStartX;

            switch (motionEvent.getActionMasked()) {
                // ACTION_DOWN picks the thing to drag, in this order: start handle, end handle,
                // position knob, then the thin marker line. The drag limits are refreshed before
                // the drag begins.
                case 0:
                    this.handleWidth = motionEvent.getX();
                    float y = motionEvent.getY();
                    checkHandles:
                    {
                        if (isTouchingHandle(this.handleWidth, y, this.startPoint)) {
                            this.draggingEnd = true;
                            this.rangeEndX = this.endPoint.x - this.touchDownX - minDuration;
                            notifyListener(1, percentToMs(this.durationEndMs, (this.startPoint.x / this.dragStartX) * 100.0f), true);
                        } else if (isTouchingHandle(this.handleWidth, y, this.endPoint)) {
                            this.draggingStart = true;
                            this.touchSlop = this.startPoint.x + this.touchDownX + minDuration;
                            notifyListener(3, percentToMs(this.durationEndMs, ((this.endPoint.x - this.touchDownX) / this.dragStartX) * 100.0f), true);
                        } else {
                            float f2 = this.handleWidth;
                            PointF pointF = this.positionPoint;
                            float f3 = this.touchDownY + this.touchPoint.y;
                            float width = this.endHandleBitmap != null ? this.endHandleBitmap.getWidth() / 2.0f : 0f;
                            float height = this.endHandleBitmap != null ? this.endHandleBitmap.getHeight() : 0f;
                            float f4 = pointF.x;
                            // Hit box for the knob below the track: its full width, and one knob
                            // height above or below its top.
                            if (f2 < f4 + width && f2 > f4 - width) {
                                float f7 = pointF.y;
                                if (y < f7 + f3 + height && y > (f7 + f3) - height) {
                                    i2 = 1;
                                }
                            }
                            if (i2 == 0) {
                                float f8 = this.handleWidth;
                                PointF pointF2 = this.positionPoint;
                                float f9 = pointF2.x;
                                // The marker line is hit within two stroke widths horizontally,
                                // over the thumb height.
                                float f10 = this.rangeStartX * 2.0f;
                                if (f8 < f9 + f10 && f8 > f9 - f10) {
                                    float f11 = pointF2.y;
                                    if (y < this.touchDownY + f11 && y > f11) {
                                        i2 = 1;
                                    }
                                }
                                if (i2 == 0) break checkHandles;
                            }
                            this.draggingPosition = true;
                            this.rangeEndX = this.endPoint.x - this.touchDownX - minDuration;
                            this.touchSlop = this.startPoint.x + this.touchDownX + minDuration;
                            notifyListener(2, percentToMs(this.durationEndMs, ((this.positionPoint.x - this.touchDownX) / this.dragStartX) * 100.0f), true);
                        }
                    }
                    invalidate();
                    // The parent is told not to intercept only when something is being dragged and
                    // a parent exists. Otherwise false is returned, so the later events of the
                    // gesture are not delivered.
                    if (this.draggingEnd || this.draggingStart || this.draggingPosition) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return false;
                // ACTION_MOVE moves the active item by the change since the last event, clamps it
                // to its limits, and reports the new time. The callback runs only with
                // immediately=false.
                case 2:
                    float f12 = motionEvent.getX() - this.handleWidth;
                    if (this.draggingEnd) {
                        PointF pointF3 = this.startPoint;
                        pointF3.x += f12;
                        this.positionPoint.x = pointF3.x + this.touchDownX;
                        float f13 = this.startPoint.x;
                        float f14 = this.positionX;
                        if (f13 <= f14) {
                            pointF3.x = f14;
                            this.positionPoint.x = f14 + this.touchDownX;
                        } else {
                            float f15 = this.rangeEndX;
                            if (f13 >= f15) {
                                pointF3.x = f15;
                                this.positionPoint.x = f15 + this.touchDownX;
                            }
                        }
                        this.handleWidth = motionEvent.getX();
                        notifyListener(1, percentToMs(this.durationEndMs, (this.startPoint.x / this.dragStartX) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingStart) {
                        PointF pointF4 = this.endPoint;
                        pointF4.x += f12;
                        this.positionPoint.x = pointF4.x;
                        float f16 = this.endPoint.x;
                        float f17 = this.touchSlop;
                        if (f16 <= f17) {
                            pointF4.x = f17;
                            this.positionPoint.x = f17;
                        } else {
                            float f18 = this.stepWidth;
                            if (f16 >= f18) {
                                pointF4.x = f18;
                                this.positionPoint.x = f18;
                            }
                        }
                        this.handleWidth = motionEvent.getX();
                        notifyListener(3, percentToMs(this.durationEndMs, ((this.endPoint.x - this.touchDownX) / this.dragStartX) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingPosition) {
                        float f19 = this.positionPoint.x + f12;
                        this.positionPoint.x = f19;
                        // The position marker is kept between the start handle's right edge and
                        // the end handle's left edge. The minimum gap is removed from the stored
                        // limits to get these edges.
                        float f20 = this.touchSlop - minDuration;
                        if (f19 <= f20) {
                            this.positionPoint.x = f20;
                        } else {
                            float f21 = this.rangeEndX + this.touchDownX + minDuration;
                            if (f19 >= f21) {
                                this.positionPoint.x = f21;
                            }
                        }
                        this.handleWidth = motionEvent.getX();
                        notifyListener(2, percentToMs(this.durationEndMs, ((this.positionPoint.x - this.touchDownX) / this.dragStartX) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    invalidate();
                    return true;
                // ACTION_UP and ACTION_CANCEL store the final selection in milliseconds only if
                // something was dragged and a listener is set. They then clear every drag flag.
                case 1:
                case 3:
                    if (this.durationListener != null) {
                        long percentToMs = percentToMs(this.durationEndMs, (this.startPoint.x / this.dragStartX) * 100.0f);
                        long percentToMs2 = percentToMs(this.durationEndMs, ((this.endPoint.x - this.touchDownX) / this.dragStartX) * 100.0f);
                        PointF pointF5 = this.positionPoint;
                        int i3 = this.draggingEnd ? 1 : this.draggingStart ? 3 : this.draggingPosition ? 2 : 0;
                        if (i3 > 0) {
                            long j8 = percentToMs;
                            this.positionMs = j8;
                            long j9 = percentToMs2;
                            this.totalDurationMs = j9;
                        }
                    }
                    this.draggingEnd = false;
                    this.draggingStart = false;
                    this.draggingPosition = false;
                    invalidate();
                    return true;
                default:
                    invalidate();
                    return true;
            }
        }
        return true;
    }

    @Override
    public void setDurationEndMs(final long j8) {
        // Apply directly once laid out, otherwise wait until the view has a size.
        if (ViewCompat.isLaidOut(this)) {
            moveEndHandle(j8);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    moveEndHandle(j8);
                }
            });
        }
    }

    @Override
    public void setDurationStartMs(final long j8) {
        if (ViewCompat.isLaidOut(this)) {
            moveStartHandle(j8);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    moveStartHandle(j8);
                }
            });
        }
    }

    @Override
    public void setMinDurationMs(long j8) {
        // Values that are zero or negative are ignored, which avoids a zero gap.
        if (j8 > 0) {
            durationStartMs = j8;
        }
    }

    @Override
    public void setPositionMs(final long j8) {
        if (ViewCompat.isLaidOut(this)) {
            this.minDurationMs = j8;
            PointF pointF = this.positionPoint;
            if (pointF != null) {
                // Position in pixels: the fraction of the total length times the track width,
                // offset by one thumb width.
                pointF.x = (((float) j8 / (float) this.durationEndMs) * this.dragStartX) + this.touchDownX;
                invalidate();
                return;
            }
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                minDurationMs = j8;
                PointF pointF = positionPoint;
                if (pointF != null) {
                    pointF.x = (((float) j8 / (float) durationEndMs) * dragStartX) + touchDownX;
                    invalidate();
                }
            }
        });
    }

    @Override
    public void setTimeMs(final long j8, final long j9) {
        // A range whose end is not after its start is ignored without notice.
        if (j9 > j8) {
            if (ViewCompat.isLaidOut(this)) {
                moveHandles(j8, j9);
            } else {
                post(new Runnable() {
                    @Override
                    public final void run() {
                        moveHandles(j8, j9);
                    }
                });
            }
        }
    }

    @Override
    public void setTotalDurationMs(final long j8) {
        if (j8 > 0) {
            if (ViewCompat.isLaidOut(this)) {
                resetRange(j8);
            } else {
                post(new Runnable() {
                    @Override
                    public final void run() {
                        resetRange(j8);
                    }
                });
            }
        }
    }

    public final boolean isTouchingHandle(float f2, float f3, PointF pointF) {
        return (f2 < pointF.x + this.touchDownX && f2 > pointF.x) &&
                (f3 < pointF.y + this.touchDownY + touchPoint.y && f3 > pointF.y);
    }

    /**
     * Records value as the current position. The host activity is updated only for ongoing moves,
     * not for the initial touch, and the listener must be a CutVideoActivity or the cast fails.
     * Type 1 is the start handle, 2 the position and 3 the end handle. Any error thrown inside is
     * swallowed.
     */
    public final void notifyListener(int type, long value, boolean immediately) {
        this.minDurationMs = value;
        DurationListener listener = this.durationListener;
        if (listener != null && !immediately) {
            CutVideoActivity mainActivity = (CutVideoActivity) listener;
            try {
                long duration = 0;

                if (type == 1) {
                    duration = this.getDurationEndMs() - value;

                    mainActivity.endTimeView.setMinDurationMs(mainActivity.minGapMs + value);
                    mainActivity.startTimeView.setDurationMs(value);
                    mainActivity.startTimeView.setMaxDurationMs(mainActivity.endTimeView.getDurationMs() - mainActivity.minGapMs);
                    mainActivity.startTimeView.setText(AdHelper.formatSecondsTenths(value));

                    mainActivity.startMs = value;
                } else if (type == 3) {
                    duration = value - this.getDurationStartMs();

                    mainActivity.startTimeView.setMaxDurationMs(value - mainActivity.minGapMs);
                    mainActivity.endTimeView.setDurationMs(value);
                    mainActivity.endTimeView.setMinDurationMs(mainActivity.startTimeView.getDurationMs() + mainActivity.minGapMs);
                    mainActivity.endTimeView.setText(AdHelper.formatSecondsTenths(value));

                    mainActivity.endMs = value;
                }

                if (duration > 0) {
                    mainActivity.durationView.setText(AdHelper.formatSecondsTenths(duration));
                }

                if (!mainActivity.seekDisabled) {
                    Player playbackController = mainActivity.player;
                    if (playbackController != null) {
                        playbackController.seekTo(value);
                    }

                    // Moving a handle pauses playback. Moving the position knob only seeks.
                    if (type != 2) {
                        Player mediaPlayer = mainActivity.player;
                        if (mediaPlayer != null) {
                            mediaPlayer.setPlayWhenReady(false);
                        }
                        mainActivity.updatePlayState();
                    }
                }

                mainActivity.doneButton.setEnabled(mainActivity.isSelectionValid());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Fills a thumb of size i2 by i3 with the outline colour and centres the drawable i4 on it. If
     * that drawable cannot be loaded, a white circle is drawn instead.
     */
    public final Bitmap createThumbBitmap(Context context, int i2, int i3, int i4) {
        Bitmap createBitmap = Bitmap.createBitmap(i2, i3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(1);
        paint.setColor(this.topPadding);
        float f2 = i2;
        float f3 = i3;
        canvas.drawRect(0.0f, 0.0f, f2, f3, paint);
        Drawable drawable = ContextCompat.getDrawable(context, i4);
        if (drawable != null) {
            float intrinsicWidth = (f2 / 2.0f) - (drawable.getIntrinsicWidth() / 2.0f);
            float intrinsicHeight = (f3 / 2.0f) - (drawable.getIntrinsicHeight() / 2.0f);
            int save = canvas.save();
            canvas.translate(intrinsicWidth, intrinsicHeight);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            Paint paint2 = new Paint(1);
            paint2.setColor(-1);
            canvas.drawCircle(f2 / 2.0f, f3 / 2.0f, Math.min(i2, i3) / 4.0f, paint2);
        }
        return createBitmap;
    }

    public final void initFromAttributes(Context context, AttributeSet attr) {
        TypedArray obtainStyledAttributes = null;
        int i2 = 0, i4 = 0, i5 = 0;
        try {
            obtainStyledAttributes = context.obtainStyledAttributes(attr, R.styleable.MediaSeekBarView);
            this.leftPadding = obtainStyledAttributes.getColor(7, -1879048192);
            this.rightPadding = obtainStyledAttributes.getColor(6, -65536);
            this.topPadding = obtainStyledAttributes.getColor(8, -65536);
            i2 = obtainStyledAttributes.getResourceId(4, i2);
            i4 = obtainStyledAttributes.getResourceId(1, i4);
            i5 = obtainStyledAttributes.getResourceId(3, i5);
            // Default thumb size is 22 by 56 dp, which the layout attributes can override. The
            // thumb must be set before the bitmaps below are created.
            this.touchDownX = DensityUtils.dpToPx(context, 22.0f);
            this.touchDownY = DensityUtils.dpToPx(context, 56.0f);
            this.touchDownX = obtainStyledAttributes.getDimension(5, this.touchDownX);
            this.touchDownY = obtainStyledAttributes.getDimension(2, this.touchDownY);
            if (obtainStyledAttributes.getBoolean(0, false)) {
                float f2 = this.touchDownX;
                this.handleHeight = f2;
                this.trackHeight = f2;
            }
        } finally {
            if (obtainStyledAttributes != null) {
                try {
                    obtainStyledAttributes.recycle();
                } catch (Throwable th2) {
                }
            }
        }
        // Defaults are a 1 s minimum gap and a 10 s total, with the whole range selected.
        this.durationStartMs = 1000L;
        this.positionMs = 0L;
        this.durationEndMs = 10000L;
        this.totalDurationMs = 10000L;
        this.rangeStartX = (float) DensityUtils.dpToPx(context, 2.0f);

        this.trackPaint = new Paint(1);
        this.trackPaint.setDither(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.rangeStartX);
        Paint paint = new Paint(1);
        this.selectedPaint = paint;
        paint.setColor(this.rightPadding);
        this.selectedPaint.setAlpha(96);

        float dps = DensityUtils.dpToPx(context, 2.0f);
        Rect rect = new Rect();
        this.unselectedPaint = new Paint(1);
        float textSize = 12.0f;
        DisplayMetrics a2 = DensityUtils.getDisplayMetrics(context);
        if (a2 != null) {
            float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, a2);
            if (scaledDensity != 0.0f) {
                textSize = scaledDensity;
            }
        }
        this.unselectedPaint.setTextSize(textSize);
        // The label row is sized from the widest expected text, "99:99.9", plus 2 dp of spacing.
        this.unselectedPaint.getTextBounds("99:99.9", 0, 7, rect);
        this.touchPoint = new PointF((float) rect.width(), (float) (rect.height() + dps));

        this.startHandleBitmap = createThumbBitmap(getContext(), (int) this.touchDownX, (int) this.touchDownY, i2);
        this.positionHandleBitmap = createThumbBitmap(getContext(), (int) this.touchDownX, (int) this.touchDownY, i4);

        Context context2 = getContext();
        Drawable g8 = ContextCompat.getDrawable(context2, i5);
        Bitmap bitmap;
        if (g8 != null) {
            int dp2 = DensityUtils.dpToPx(context2, 2.0f);
            // The knob bitmap is 2 dp taller than the drawable, which is shifted down by that
            // amount. If the drawable is missing, a rounded bar 0.4 times 24 dp wide is drawn
            // instead.
            bitmap = Bitmap.createBitmap(g8.getIntrinsicWidth(), g8.getIntrinsicHeight() + dp2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0.0f, (float) dp2);
            g8.setBounds(0, 0, g8.getIntrinsicWidth(), g8.getIntrinsicHeight());
            g8.draw(canvas);
        } else {
            float dpToPx2 = (float) DensityUtils.dpToPx(context2, 4.0f);
            int dpToPx3 = DensityUtils.dpToPx(context2, 24.0f);
            float f3 = (float) dpToPx3;
            bitmap = Bitmap.createBitmap((int) (0.4f * f3), dpToPx3, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            Paint paint2 = new Paint(1);
            paint2.setColor(this.topPadding);
            canvas2.drawRoundRect(new RectF(0.0f, dpToPx2, (float) ((int) (0.4f * f3)), f3 - dpToPx2), dpToPx2, dpToPx2, paint2);
        }
        this.endHandleBitmap = bitmap;
    }
}
