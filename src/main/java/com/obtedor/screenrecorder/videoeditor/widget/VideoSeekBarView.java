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
     * its x is offset by one thumb width. startMaxX becomes the furthest right the start handle may
     * go, which keeps the minimum gap. A totalDurationMs of zero gives a division by zero in float,
     * which yields Infinity or NaN, not an exception.
     */
    public final void moveEndHandle(long totalDuration) {
        if (endPoint != null) {
            durationEndMs = totalDuration;
            PointF pointF = endPoint;
            float f2 = (float) totalDuration;
            float f3 = (float) totalDurationMs;
            // Example: 5000 ms of a 10000 ms track that is 400 px wide gives 200 px, plus the
            // thumb width.
            float f4 = (f2 / f3) * trackWidth;
            float f5 = thumbWidth;
            pointF.x = f4 + f5;
            startMaxX = pointF.x - f5 - (((float) minDurationMs / f3) * trackWidth);
            invalidate();
        }
    }

    /**
     * Puts the start handle at startDuration. endMinX becomes the furthest left the end handle
     * may go: the start handle's right edge plus the minimum gap in pixels.
     */
    public final void moveStartHandle(long startDuration) {
        if (startPoint != null) {
            durationStartMs = startDuration;
            float f2 = (float) startDuration / (float) totalDurationMs;
            float f3 = trackWidth;
            PointF pointF = startPoint;
            float f4 = f2 * f3;
            pointF.x = f4;
            endMinX = f4 + thumbWidth + (((float) minDurationMs / (float) totalDurationMs) * f3);
            invalidate();
        }
    }

    /**
     * Sets both handles from one pair of times and redraws once. f4 is the minimum gap converted
     * to pixels.
     */
    public final void moveHandles(long j8, long j9) {
        float f2 = (float) minDurationMs / (float) totalDurationMs;
        float f3 = trackWidth;
        float f4 = f2 * f3;
        PointF pointF = startPoint;
        boolean hasStart = pointF != null;
        if (hasStart) {
            durationStartMs = j8;
            float f5 = (float) j8 / (float) totalDurationMs;
            float f6 = trackWidth;
            pointF.x = f5 * f6;
            endMinX = thumbWidth + (f5 * f6) + f4;
        }
        PointF pointF2 = endPoint;
        boolean hasEnd = pointF2 != null;
        if (hasEnd) {
            durationEndMs = j9;
            float f7 = (float) j9 / (float) totalDurationMs;
            float f8 = trackWidth;
            float f9 = thumbWidth;
            pointF2.x = (f7 * f8) + f9;
            startMaxX = pointF2.x - f9 - f4;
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
        if (j8 != totalDurationMs) {
            totalDurationMs = j8;
            durationStartMs = 0;
            durationEndMs = j8;
            float f2 = ((float) minDurationMs / (float) j8) * trackWidth;
            PointF pointF = startPoint;
            boolean hasStart = pointF != null;
            if (hasStart) {
                pointF.x = 0.0f;
                pointF.y = 0.0f;
                endMinX = thumbWidth + 0.0f + f2;
            }
            PointF pointF2 = endPoint;
            boolean hasEnd = pointF2 != null;
            if (hasEnd) {
                // The end handle's left edge is one thumb width in from the right edge of the
                // view.
                pointF2.x = getWidth() - thumbWidth;
                endPoint.y = 0.0f;
                startMaxX = (endPoint.x - thumbWidth) - f2;
            }
            if (hasStart || hasEnd) {
                invalidate();
            }
        }
    }

    @Override
    public long getDurationEndMs() {
        return durationEndMs;
    }

    @Override
    public long getDurationStartMs() {
        return durationStartMs;
    }

    @Override
    public long getMinDurationMs() {
        return minDurationMs;
    }

    public float getThumbHeight() {
        return thumbHeight;
    }

    public float getThumbWidth() {
        return thumbWidth;
    }

    @Override
    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bitmap = this.startHandleBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            startHandleBitmap.recycle();
            startHandleBitmap = null;
        }
        Bitmap bitmap2 = this.endHandleBitmap;
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            endHandleBitmap.recycle();
            endHandleBitmap = null;
        }
        Bitmap bitmap3 = this.positionHandleBitmap;
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            positionHandleBitmap.recycle();
            positionHandleBitmap = null;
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
            float f4 = pointF.x + (this.thumbWidth / 2.0f);
            float f5 = this.strokeWidth / 2.0f;
            PointF pointF2 = this.endPoint;
            float f6 = pointF2.x + (this.thumbWidth / 2.0f);
            float f7 = this.thumbHeight - f5;
            this.trackPaint.setStyle(Paint.Style.FILL);
            this.trackPaint.setColor(this.dimColor);
            // Dims the track outside the selection: left of the start handle and right of the end
            // handle. leftInset and rightInset are a margin, set only when the boolean
            // attribute is on.
            canvas.drawRect(this.leftInset, 0.0f, this.startPoint.x, this.startPoint.y + this.thumbHeight, this.trackPaint);
            canvas.drawRect(this.endPoint.x + this.thumbWidth, this.endPoint.y, f2 - this.rightInset, this.endPoint.y + this.thumbHeight, this.trackPaint);
            this.trackPaint.setColor(-1);
            this.trackPaint.setStrokeWidth(this.strokeWidth);
            PointF pointF3 = this.positionPoint;
            canvas.drawLine(pointF3.x, pointF3.y, pointF3.x, this.thumbHeight + pointF3.y, this.trackPaint);
            this.trackPaint.setStyle(Paint.Style.STROKE);
            this.trackPaint.setStrokeWidth(this.strokeWidth);
            this.trackPaint.setColor(this.outlineColor);
            canvas.drawRect(f4, f5, f6, f7, this.trackPaint);
            Bitmap bitmap = this.startHandleBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // When a handle is being dragged, a translucent box is drawn over it. draggingStart
                // belongs to the start handle and draggingEnd to the end handle.
                canvas.drawBitmap(this.startHandleBitmap, this.startPoint.x, pointF.y, (Paint) null);
                if (this.draggingStart) {
                    PointF pointF4 = this.startPoint;
                    canvas.drawRect(pointF4.x, pointF4.y, this.thumbWidth + pointF4.x, this.thumbHeight + pointF4.y, this.selectedPaint);
                }
            }
            Bitmap bitmap2 = this.endHandleBitmap;
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                canvas.drawBitmap(this.endHandleBitmap, this.endPoint.x, pointF2.y, (Paint) null);
                if (this.draggingEnd) {
                    PointF pointF5 = this.endPoint;
                    canvas.drawRect(pointF5.x, pointF5.y, this.thumbWidth + pointF5.x, this.thumbHeight + pointF5.y, this.selectedPaint);
                }
            }
            String formatSecondsTenths = AdHelper.formatSecondsTenths(this.positionMs);
            float f8 = this.labelSize.y + this.thumbHeight;
            float f9 = this.positionPoint.x;
            PointF pointF6 = this.labelSize;
            float f10 = pointF6.x;
            // The time label is centred on the position marker and kept inside the view's width.
            float f11 = f9 - (f10 / 2.0f);
            if (f11 < 0.0f) {
                f11 = 2.0f;
            } else if ((f10 / 2.0f) + f9 > f2) {
                f11 = f2 - f10;
            }
            canvas.drawText(formatSecondsTenths, f11, f8, this.textPaint);
            if (this.positionHandleBitmap != null) {
                float width2 = this.positionPoint.x - (this.positionHandleBitmap.getWidth() / 2.0f);
                if (this.draggingPosition) {
                    // The position knob is drawn semi-transparent while it is being dragged, and
                    // the alpha is reset to 255 afterwards because the same paint is used for the
                    // text.
                    this.textPaint.setAlpha(160);
                }
                canvas.drawBitmap(this.positionHandleBitmap, width2, f8, this.textPaint);
                this.textPaint.setAlpha(255);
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
        int round = Math.round(this.thumbHeight + this.labelSize.y + (this.positionHandleBitmap != null ? (float) this.positionHandleBitmap.getHeight() : 0f));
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
        // position are then placed on the new width. startMinX and endMaxX store the left and
        // right limits.
        startPoint = new PointF(0.0f, 0.0f);
        endPoint = new PointF(width - this.thumbWidth, 0.0f);
        positionPoint = new PointF(startPoint.x + this.thumbWidth, 0.0f);
        PointF pointF = startPoint;
        this.startMinX = pointF.x;
        PointF pointF2 = endPoint;
        this.endMaxX = pointF2.x;
        float f2 = width;
        // The usable track is the width minus two thumbs. Example: a 440 px view with 20 px thumbs
        // gives 400 px.
        this.trackWidth = f2 - (this.thumbWidth * 2.0f);
        float f3 = ((float) this.minDurationMs / (float) this.totalDurationMs) * this.trackWidth;
        this.startMaxX = (pointF2.x - this.thumbWidth) - f3;
        this.endMinX = pointF.x + this.thumbWidth + f3;
        moveHandles(durationStartMs, durationEndMs);
        positionPoint.x = (((float) positionMs / (float) totalDurationMs) * trackWidth) + thumbWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Only single-touch gestures on an enabled view are handled. Every other case still
        // consumes the event.
        if (motionEvent.getPointerCount() == 1 && isEnabled()) {
            int i2 = 0;
            float minDuration = ((float) this.minDurationMs / (float) this.totalDurationMs) * this.trackWidth;

            switch (motionEvent.getActionMasked()) {
                // ACTION_DOWN picks the thing to drag, in this order: start handle, end handle,
                // position knob, then the thin marker line. The drag limits are refreshed before
                // the drag begins.
                case 0:
                    this.lastTouchX = motionEvent.getX();
                    float y = motionEvent.getY();
                    checkHandles:
                    {
                        if (isTouchingHandle(this.lastTouchX, y, this.startPoint)) {
                            this.draggingStart = true;
                            this.startMaxX = this.endPoint.x - this.thumbWidth - minDuration;
                            notifyListener(1, percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f), true);
                        } else if (isTouchingHandle(this.lastTouchX, y, this.endPoint)) {
                            this.draggingEnd = true;
                            this.endMinX = this.startPoint.x + this.thumbWidth + minDuration;
                            notifyListener(3, percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), true);
                        } else {
                            float f2 = this.lastTouchX;
                            PointF pointF = this.positionPoint;
                            float f3 = this.thumbHeight + this.labelSize.y;
                            float width = this.positionHandleBitmap != null ? this.positionHandleBitmap.getWidth() / 2.0f : 0f;
                            float height = this.positionHandleBitmap != null ? this.positionHandleBitmap.getHeight() : 0f;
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
                                float f8 = this.lastTouchX;
                                PointF pointF2 = this.positionPoint;
                                float f9 = pointF2.x;
                                // The marker line is hit within two stroke widths horizontally,
                                // over the thumb height.
                                float f10 = this.strokeWidth * 2.0f;
                                if (f8 < f9 + f10 && f8 > f9 - f10) {
                                    float f11 = pointF2.y;
                                    if (y < this.thumbHeight + f11 && y > f11) {
                                        i2 = 1;
                                    }
                                }
                                if (i2 == 0) break checkHandles;
                            }
                            this.draggingPosition = true;
                            this.startMaxX = this.endPoint.x - this.thumbWidth - minDuration;
                            this.endMinX = this.startPoint.x + this.thumbWidth + minDuration;
                            notifyListener(2, percentToMs(this.totalDurationMs, ((this.positionPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), true);
                        }
                    }
                    invalidate();
                    // The parent is told not to intercept only when something is being dragged and
                    // a parent exists. Otherwise false is returned, so the later events of the
                    // gesture are not delivered.
                    if (this.draggingStart || this.draggingEnd || this.draggingPosition) {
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
                    float f12 = motionEvent.getX() - this.lastTouchX;
                    if (this.draggingStart) {
                        PointF pointF3 = this.startPoint;
                        pointF3.x += f12;
                        this.positionPoint.x = pointF3.x + this.thumbWidth;
                        float f13 = this.startPoint.x;
                        float f14 = this.startMinX;
                        if (f13 <= f14) {
                            pointF3.x = f14;
                            this.positionPoint.x = f14 + this.thumbWidth;
                        } else {
                            float f15 = this.startMaxX;
                            if (f13 >= f15) {
                                pointF3.x = f15;
                                this.positionPoint.x = f15 + this.thumbWidth;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        notifyListener(1, percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingEnd) {
                        PointF pointF4 = this.endPoint;
                        pointF4.x += f12;
                        this.positionPoint.x = pointF4.x;
                        float f16 = this.endPoint.x;
                        float f17 = this.endMinX;
                        if (f16 <= f17) {
                            pointF4.x = f17;
                            this.positionPoint.x = f17;
                        } else {
                            float f18 = this.endMaxX;
                            if (f16 >= f18) {
                                pointF4.x = f18;
                                this.positionPoint.x = f18;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        notifyListener(3, percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingPosition) {
                        float f19 = this.positionPoint.x + f12;
                        this.positionPoint.x = f19;
                        // The position marker is kept between the start handle's right edge and
                        // the end handle's left edge. The minimum gap is removed from the stored
                        // limits to get these edges.
                        float f20 = this.endMinX - minDuration;
                        if (f19 <= f20) {
                            this.positionPoint.x = f20;
                        } else {
                            float f21 = this.startMaxX + this.thumbWidth + minDuration;
                            if (f19 >= f21) {
                                this.positionPoint.x = f21;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        notifyListener(2, percentToMs(this.totalDurationMs, ((this.positionPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), false);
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
                        long percentToMs = percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f);
                        long percentToMs2 = percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f);
                        PointF pointF5 = this.positionPoint;
                        int i3 = this.draggingStart ? 1 : this.draggingEnd ? 3 : this.draggingPosition ? 2 : 0;
                        if (i3 > 0) {
                            long j8 = percentToMs;
                            this.durationStartMs = j8;
                            long j9 = percentToMs2;
                            this.durationEndMs = j9;
                        }
                    }
                    this.draggingStart = false;
                    this.draggingEnd = false;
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
            minDurationMs = j8;
        }
    }

    @Override
    public void setPositionMs(final long j8) {
        if (ViewCompat.isLaidOut(this)) {
            this.positionMs = j8;
            PointF pointF = this.positionPoint;
            if (pointF != null) {
                // Position in pixels: the fraction of the total length times the track width,
                // offset by one thumb width.
                pointF.x = (((float) j8 / (float) this.totalDurationMs) * this.trackWidth) + this.thumbWidth;
                invalidate();
                return;
            }
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                positionMs = j8;
                PointF pointF = positionPoint;
                if (pointF != null) {
                    pointF.x = (((float) j8 / (float) totalDurationMs) * trackWidth) + thumbWidth;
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
        return (f2 < pointF.x + this.thumbWidth && f2 > pointF.x) &&
                (f3 < pointF.y + this.thumbHeight + labelSize.y && f3 > pointF.y);
    }

    /**
     * Records value as the current position. The host activity is updated only for ongoing moves,
     * not for the initial touch, and the listener must be a CutVideoActivity or the cast fails.
     * Type 1 is the start handle, 2 the position and 3 the end handle. Any error thrown inside is
     * swallowed.
     */
    public final void notifyListener(int type, long value, boolean immediately) {
        this.positionMs = value;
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
        paint.setColor(this.outlineColor);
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
            this.dimColor = obtainStyledAttributes.getColor(7, -1879048192);
            this.selectedColor = obtainStyledAttributes.getColor(6, -65536);
            this.outlineColor = obtainStyledAttributes.getColor(8, -65536);
            i2 = obtainStyledAttributes.getResourceId(4, i2);
            i4 = obtainStyledAttributes.getResourceId(1, i4);
            i5 = obtainStyledAttributes.getResourceId(3, i5);
            // Default thumb size is 22 by 56 dp, which the layout attributes can override. The
            // thumb must be set before the bitmaps below are created.
            this.thumbWidth = DensityUtils.dpToPx(context, 22.0f);
            this.thumbHeight = DensityUtils.dpToPx(context, 56.0f);
            this.thumbWidth = obtainStyledAttributes.getDimension(5, this.thumbWidth);
            this.thumbHeight = obtainStyledAttributes.getDimension(2, this.thumbHeight);
            if (obtainStyledAttributes.getBoolean(0, false)) {
                float f2 = this.thumbWidth;
                this.leftInset = f2;
                this.rightInset = f2;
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
        this.minDurationMs = 1000L;
        this.durationStartMs = 0L;
        this.totalDurationMs = 10000L;
        this.durationEndMs = 10000L;
        this.strokeWidth = (float) DensityUtils.dpToPx(context, 2.0f);

        this.trackPaint = new Paint(1);
        this.trackPaint.setDither(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        Paint paint = new Paint(1);
        this.selectedPaint = paint;
        paint.setColor(this.selectedColor);
        this.selectedPaint.setAlpha(96);

        float dps = DensityUtils.dpToPx(context, 2.0f);
        Rect rect = new Rect();
        this.textPaint = new Paint(1);
        float textSize = 12.0f;
        DisplayMetrics a2 = DensityUtils.getDisplayMetrics(context);
        if (a2 != null) {
            float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, a2);
            if (scaledDensity != 0.0f) {
                textSize = scaledDensity;
            }
        }
        this.textPaint.setTextSize(textSize);
        // The label row is sized from the widest expected text, "99:99.9", plus 2 dp of spacing.
        this.textPaint.getTextBounds("99:99.9", 0, 7, rect);
        this.labelSize = new PointF((float) rect.width(), (float) (rect.height() + dps));

        this.startHandleBitmap = createThumbBitmap(getContext(), (int) this.thumbWidth, (int) this.thumbHeight, i2);
        this.endHandleBitmap = createThumbBitmap(getContext(), (int) this.thumbWidth, (int) this.thumbHeight, i4);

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
            paint2.setColor(this.outlineColor);
            canvas2.drawRoundRect(new RectF(0.0f, dpToPx2, (float) ((int) (0.4f * f3)), f3 - dpToPx2), dpToPx2, dpToPx2, paint2);
        }
        this.positionHandleBitmap = bitmap;
    }
}
