/*
 * Draws and drives a trimming bar for a video: two handles bound a selected time range on a track,
 * and a marker with a time label and a knob shows the playback position. Times in ms map to x
 * pixels through trackWidth, the view width minus one thumb on each side, so the start handle's
 * left edge and the end handle's left edge less one thumb both span 0..trackWidth. Most setters
 * apply at once when laid out or post until then, and onSizeChanged rebuilds the points from the
 * stored times. onTouchEvent moves the points within startMinX/startMaxX and endMinX/endMaxX,
 * reports pixel positions as ms through notifyListener, and stores the final times at ACTION_UP.
 */
package com.obtedor.screenrecorder.videoeditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Every constructor path reaches initFromAttributes, which creates the paints, the label size
     * and the bitmaps that onDraw and onMeasure read.
     */
    public VideoSeekBarView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initFromAttributes(context, attr);
    }

    public VideoSeekBarView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        initFromAttributes(context, attr);
    }

    /**
     * Puts the end handle at end time endMs. The thumb sits to the right of the track, so
     * its x is offset by one thumb width. startMaxX becomes the furthest right the start handle may
     * go, which keeps the minimum gap. A totalDurationMs of zero gives a division by zero in float,
     * which yields Infinity or NaN, not an exception.
     */
    public final void moveEndHandle(long endMs) {
        // endPoint is null until onSizeChanged has run, so before that this call changes nothing,
        // not even durationEndMs.
        if (endPoint != null) {
            durationEndMs = endMs;
            PointF pointF = endPoint;
            float end = (float) endMs;
            float total = (float) totalDurationMs;
            // Example: endMs 5000 of 10000 on a 260 px track gives endX 130; with a 20 px thumb
            // the handle x is 150, and a 1000 ms gap (26 px) gives startMaxX 150 - 20 - 26 = 104.
            float endX = (end / total) * trackWidth;
            pointF.x = endX + thumbWidth;
            startMaxX = pointF.x - thumbWidth - (((float) minDurationMs / total) * trackWidth);
            invalidate();
        }
    }

    /**
     * Puts the start handle at startMs. endMinX becomes the furthest left the end handle
     * may go: the start handle's right edge plus the minimum gap in pixels.
     */
    public final void moveStartHandle(long startMs) {
        // As with the end handle, a null startPoint before the first onSizeChanged leaves
        // durationStartMs unchanged too.
        if (startPoint != null) {
            durationStartMs = startMs;
            float fraction = (float) startMs / (float) totalDurationMs;
            PointF pointF = startPoint;
            float startX = fraction * trackWidth;
            pointF.x = startX;
            // Example: startMs 2000 of 10000 on a 260 px track puts the handle at 52; with a 20 px
            // thumb and a 26 px gap, endMinX is 52 + 20 + 26 = 98.
            endMinX = startX + thumbWidth + (((float) minDurationMs / (float) totalDurationMs) * trackWidth);
            invalidate();
        }
    }

    /**
     * Sets both handles from one pair of times and redraws once. gapX is the minimum gap converted
     * to pixels.
     */
    public final void moveHandles(long startMs, long endMs) {
        // The gap is computed once and shared by both limits; for the same inputs the results
        // match moveStartHandle followed by moveEndHandle.
        float gapFraction = (float) minDurationMs / (float) totalDurationMs;
        float gapX = gapFraction * trackWidth;
        PointF pointF = startPoint;
        boolean hasStart = pointF != null;
        if (hasStart) {
            durationStartMs = startMs;
            float startFraction = (float) startMs / (float) totalDurationMs;
            pointF.x = startFraction * trackWidth;
            endMinX = thumbWidth + (startFraction * trackWidth) + gapX;
        }
        PointF pointF2 = endPoint;
        boolean hasEnd = pointF2 != null;
        if (hasEnd) {
            durationEndMs = endMs;
            float endFraction = (float) endMs / (float) totalDurationMs;
            pointF2.x = (endFraction * trackWidth) + thumbWidth;
            startMaxX = pointF2.x - thumbWidth - gapX;
        }
        // invalidate is skipped only when neither point exists, that is before the first
        // onSizeChanged.
        if (hasStart || hasEnd) {
            invalidate();
        }
    }

    // Converts a percentage (negative values count as 0) of the given duration into milliseconds.
    public static long percentToMs(long durationMs, float percent) {
        // Example: 10000 ms at 25.0 percent gives 2500; at -5 the percent is clamped and gives 0.
        if (percent < 0.0f) {
            percent = 0.0f;
        }
        // The float multiply loses precision for very large durations. A value above 100 gives
        // more than durationMs, because only negative values are clamped.
        return (long) (percent * durationMs / 100.0f);
    }

    /**
     * Selects the whole duration when totalMs differs from the stored total; the same total again
     * leaves the handles and their stored times as they are. positionMs and the marker are not
     * moved here.
     */
    public final void resetRange(long totalMs) {
        if (totalMs != totalDurationMs) {
            totalDurationMs = totalMs;
            durationStartMs = 0;
            durationEndMs = totalMs;
            float gapX = ((float) minDurationMs / (float) totalMs) * trackWidth;
            PointF pointF = startPoint;
            boolean hasStart = pointF != null;
            if (hasStart) {
                pointF.x = 0.0f;
                pointF.y = 0.0f;
                endMinX = thumbWidth + gapX;
            }
            PointF pointF2 = endPoint;
            boolean hasEnd = pointF2 != null;
            if (hasEnd) {
                // After onSizeChanged, getWidth() - thumbWidth equals trackWidth + thumbWidth,
                // which is where moveEndHandle would put an end time of totalMs.
                pointF2.x = getWidth() - thumbWidth;
                endPoint.y = 0.0f;
                startMaxX = (endPoint.x - thumbWidth) - gapX;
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
        // Bitmaps are created only in initFromAttributes, so once released here onDraw skips the
        // handle images and the knob, and onMeasure stops counting the knob height.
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
        // Nothing is drawn until onSizeChanged has created all three points.
        if (this.startPoint != null && this.endPoint != null && this.positionPoint != null) {
            float viewWidth = getWidth();
            PointF pointF = this.startPoint;
            // The outline runs from the centre of the start thumb to the centre of the end thumb,
            // inset by half the stroke at top and bottom so the whole stroke stays within the
            // thumb height.
            float outlineLeft = pointF.x + (this.thumbWidth / 2.0f);
            float outlineTop = this.strokeWidth / 2.0f;
            PointF pointF2 = this.endPoint;
            float outlineRight = pointF2.x + (this.thumbWidth / 2.0f);
            float outlineBottom = this.thumbHeight - outlineTop;
            this.trackPaint.setStyle(Paint.Style.FILL);
            this.trackPaint.setColor(this.dimColor);
            // Dims the track outside the selection: left of the start handle and right of the end
            // handle. leftInset and rightInset are a margin, set only when the boolean
            // attribute is on.
            canvas.drawRect(this.leftInset, 0.0f, this.startPoint.x, this.startPoint.y + this.thumbHeight, this.trackPaint);
            canvas.drawRect(this.endPoint.x + this.thumbWidth, this.endPoint.y, viewWidth - this.rightInset, this.endPoint.y + this.thumbHeight, this.trackPaint);
            // A white line the height of a thumb marks the position; trackPaint is switched to
            // STROKE only afterwards, for the outline.
            this.trackPaint.setColor(Color.WHITE);
            this.trackPaint.setStrokeWidth(this.strokeWidth);
            PointF pointF3 = this.positionPoint;
            canvas.drawLine(pointF3.x, pointF3.y, pointF3.x, this.thumbHeight + pointF3.y, this.trackPaint);
            this.trackPaint.setStyle(Paint.Style.STROKE);
            this.trackPaint.setStrokeWidth(this.strokeWidth);
            this.trackPaint.setColor(this.outlineColor);
            canvas.drawRect(outlineLeft, outlineTop, outlineRight, outlineBottom, this.trackPaint);
            Bitmap bitmap = this.startHandleBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // When a handle is being dragged, a translucent box is drawn over it. draggingStart
                // belongs to the start handle and draggingEnd to the end handle.
                canvas.drawBitmap(this.startHandleBitmap, this.startPoint.x, pointF.y, null);
                if (this.draggingStart) {
                    PointF pointF4 = this.startPoint;
                    canvas.drawRect(pointF4.x, pointF4.y, this.thumbWidth + pointF4.x, this.thumbHeight + pointF4.y, this.selectedPaint);
                }
            }
            Bitmap bitmap2 = this.endHandleBitmap;
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                canvas.drawBitmap(this.endHandleBitmap, this.endPoint.x, pointF2.y, null);
                if (this.draggingEnd) {
                    PointF pointF5 = this.endPoint;
                    canvas.drawRect(pointF5.x, pointF5.y, this.thumbWidth + pointF5.x, this.thumbHeight + pointF5.y, this.selectedPaint);
                }
            }
            String formatSecondsTenths = AdHelper.formatSecondsTenths(this.positionMs);
            // labelY is both the text baseline and the top of the knob bitmap, so the knob hangs
            // below the text row.
            float labelY = this.labelSize.y + this.thumbHeight;
            float markerX = this.positionPoint.x;
            PointF pointF6 = this.labelSize;
            float labelWidth = pointF6.x;
            // The label is centred on the marker and kept inside the view: if it would start left
            // of 0 it goes to x 2, and if its right half would pass the view width it is
            // right-aligned to the edge. Example: marker at 10 with a 40 px label gives -10, so x
            // becomes 2.
            float labelX = markerX - (labelWidth / 2.0f);
            if (labelX < 0.0f) {
                labelX = 2.0f;
            } else if ((labelWidth / 2.0f) + markerX > viewWidth) {
                labelX = viewWidth - labelWidth;
            }
            canvas.drawText(formatSecondsTenths, labelX, labelY, this.textPaint);
            if (this.positionHandleBitmap != null) {
                float knobX = this.positionPoint.x - (this.positionHandleBitmap.getWidth() / 2.0f);
                // textPaint also draws the label, so its alpha is lowered to 160 only for the knob
                // while it is dragged and set back to 255 right after.
                if (this.draggingPosition) {
                    this.textPaint.setAlpha(160);
                }
                canvas.drawBitmap(this.positionHandleBitmap, knobX, labelY, this.textPaint);
                this.textPaint.setAlpha(255);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height needed is the thumb height, plus the text row, plus the position knob below
        // it (none once a detach released it). The measured height is replaced by this value
        // unless it is both positive and smaller.
        int neededHeight = Math.round(this.thumbHeight + this.labelSize.y + (this.positionHandleBitmap != null ? (float) this.positionHandleBitmap.getHeight() : 0f));
        int measuredHeight = getMeasuredHeight();
        // Example: thumb 154 + label 40 + knob 72 gives 266; a measured 200 is kept, while 300 or
        // 0 becomes 266.
        if (measuredHeight <= 0 || measuredHeight >= neededHeight) {
            measuredHeight = neededHeight;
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
        // trackWidth must be set before moveHandles below, which maps the stored times through it;
        // startMinX and endMaxX stay fixed for this size.
        this.trackWidth = width - (this.thumbWidth * 2.0f);
        float gapX = ((float) this.minDurationMs / (float) this.totalDurationMs) * this.trackWidth;
        this.startMaxX = (pointF2.x - this.thumbWidth) - gapX;
        this.endMinX = pointF.x + this.thumbWidth + gapX;
        // moveHandles overwrites the default points just placed, so the handles follow
        // durationStartMs and durationEndMs rather than staying at the ends.
        moveHandles(durationStartMs, durationEndMs);
        // The marker is placed from positionMs the same way as the end handle: track fraction plus
        // one thumb width.
        positionPoint.x = (((float) positionMs / (float) totalDurationMs) * trackWidth) + thumbWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Multi-touch events and a disabled view fall through to the final return true, so they
        // are consumed without moving anything.
        if (motionEvent.getPointerCount() == 1 && isEnabled()) {
            int hit = 0;
            // gapX is recomputed on every event from the current minDurationMs and
            // totalDurationMs, so a new minimum takes effect at the next touch.
            float gapX = ((float) this.minDurationMs / (float) this.totalDurationMs) * this.trackWidth;

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchX = motionEvent.getX();
                    float y = motionEvent.getY();
                    checkHandles:
                    {
                        // Hit priority is start handle, end handle, position knob, then position
                        // line; only the first match starts a drag. Each branch first refreshes
                        // the opposite limit from the other handle's current x.
                        if (isTouchingHandle(this.lastTouchX, y, this.startPoint)) {
                            this.draggingStart = true;
                            this.startMaxX = this.endPoint.x - this.thumbWidth - gapX;
                            // immediately is true here, so notifyListener only stores positionMs
                            // and the activity is not updated until the first move.
                            notifyListener(1, percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f), true);
                        } else if (isTouchingHandle(this.lastTouchX, y, this.endPoint)) {
                            this.draggingEnd = true;
                            this.endMinX = this.startPoint.x + this.thumbWidth + gapX;
                            notifyListener(3, percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), true);
                        } else {
                            // Knob hit box: within half the knob width of the marker x, and within
                            // one knob height above or below the knob top, which sits thumbHeight
                            // plus the label height below the marker.
                            float touchX = this.lastTouchX;
                            PointF pointF = this.positionPoint;
                            float knobTop = this.thumbHeight + this.labelSize.y;
                            float width = this.positionHandleBitmap != null ? this.positionHandleBitmap.getWidth() / 2.0f : 0f;
                            float height = this.positionHandleBitmap != null ? this.positionHandleBitmap.getHeight() : 0f;
                            float markerX = pointF.x;
                            if (touchX < markerX + width && touchX > markerX - width) {
                                float markerY = pointF.y;
                                if (y < markerY + knobTop + height && y > (markerY + knobTop) - height) {
                                    hit = 1;
                                }
                            }
                            if (hit == 0) {
                                // Line hit box: within twice the stroke width of the marker x and
                                // strictly between the marker y and one thumb height below it.
                                float lineTouchX = this.lastTouchX;
                                PointF pointF2 = this.positionPoint;
                                float lineX = pointF2.x;
                                float lineSlop = this.strokeWidth * 2.0f;
                                if (lineTouchX < lineX + lineSlop && lineTouchX > lineX - lineSlop) {
                                    float lineY = pointF2.y;
                                    if (y < this.thumbHeight + lineY && y > lineY) {
                                        hit = 1;
                                    }
                                }
                                // With no hit the labelled block is left without setting any drag
                                // flag, and the method returns false below, so the touch sequence
                                // is not kept.
                                if (hit == 0) break checkHandles;
                            }
                            this.draggingPosition = true;
                            this.startMaxX = this.endPoint.x - this.thumbWidth - gapX;
                            this.endMinX = this.startPoint.x + this.thumbWidth + gapX;
                            notifyListener(2, percentToMs(this.totalDurationMs, ((this.positionPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), true);
                        }
                    }
                    invalidate();
                    // The parent is told not to intercept only while a drag runs; a drag with no
                    // parent still returns false.
                    if (this.draggingStart || this.draggingEnd || this.draggingPosition) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // dx is measured from lastTouchX, which each drag branch resets to the current
                    // x, so the points move by the change since the last event.
                    float dx = motionEvent.getX() - this.lastTouchX;
                    if (this.draggingStart) {
                        PointF pointF3 = this.startPoint;
                        pointF3.x += dx;
                        // The marker follows the start handle's right edge, the selection start on
                        // the track; the clamp keeps the handle within startMinX..startMaxX and
                        // the marker one thumb to its right.
                        this.positionPoint.x = pointF3.x + this.thumbWidth;
                        float startX = this.startPoint.x;
                        float minX = this.startMinX;
                        if (startX <= minX) {
                            pointF3.x = minX;
                            this.positionPoint.x = minX + this.thumbWidth;
                        } else {
                            float maxX = this.startMaxX;
                            if (startX >= maxX) {
                                pointF3.x = maxX;
                                this.positionPoint.x = maxX + this.thumbWidth;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        // Example: startPoint.x 52 on a 260 px track is 20 percent, so with a
                        // 10000 ms total the reported start is 2000 ms.
                        notifyListener(1, percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingEnd) {
                        PointF pointF4 = this.endPoint;
                        pointF4.x += dx;
                        // For the end handle the marker sits at its left edge, the selection end;
                        // endMinX..endMaxX keeps it at least the minimum gap right of the start
                        // handle and inside the view.
                        this.positionPoint.x = pointF4.x;
                        float endX = this.endPoint.x;
                        float minX = this.endMinX;
                        if (endX <= minX) {
                            pointF4.x = minX;
                            this.positionPoint.x = minX;
                        } else {
                            float maxX = this.endMaxX;
                            if (endX >= maxX) {
                                pointF4.x = maxX;
                                this.positionPoint.x = maxX;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        // One thumb width is taken off before converting, as in moveEndHandle:
                        // endPoint.x 150 with a 20 px thumb on a 260 px track is 50 percent, 5000
                        // ms of 10000.
                        notifyListener(3, percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    if (this.draggingPosition) {
                        float markerX = this.positionPoint.x + dx;
                        this.positionPoint.x = markerX;
                        // endMinX - gapX is the start handle's right edge and startMaxX +
                        // thumbWidth + gapX is the end handle's left edge, as both were set at
                        // ACTION_DOWN, so the marker stays within the selection.
                        float minX = this.endMinX - gapX;
                        if (markerX <= minX) {
                            this.positionPoint.x = minX;
                        } else {
                            float maxX = this.startMaxX + this.thumbWidth + gapX;
                            if (markerX >= maxX) {
                                this.positionPoint.x = maxX;
                            }
                        }
                        this.lastTouchX = motionEvent.getX();
                        notifyListener(2, percentToMs(this.totalDurationMs, ((this.positionPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f), false);
                        invalidate();
                        return true;
                    }
                    // A move with no drag running only redraws, but is still consumed.
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The final times are read back from the pixel positions and stored only when
                    // a listener is set and a drag ran; with no listener, durationStartMs and
                    // durationEndMs keep their earlier values though the points moved.
                    if (this.durationListener != null) {
                        long startMs = percentToMs(this.totalDurationMs, (this.startPoint.x / this.trackWidth) * 100.0f);
                        long endMs = percentToMs(this.totalDurationMs, ((this.endPoint.x - this.thumbWidth) / this.trackWidth) * 100.0f);
                        // Codes are 1 for start, 3 for end and 2 for the marker; for any of them
                        // both times are rewritten from the current handle positions.
                        int dragged = this.draggingStart ? 1 : this.draggingEnd ? 3 : this.draggingPosition ? 2 : 0;
                        if (dragged > 0) {
                            this.durationStartMs = startMs;
                            this.durationEndMs = endMs;
                        }
                    }
                    // The flags are cleared after being read, so onDraw stops showing the drag
                    // overlays and the next ACTION_DOWN starts fresh.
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
    public void setDurationEndMs(final long timeMs) {
        // Apply directly once laid out, otherwise wait until the view has a size.
        if (ViewCompat.isLaidOut(this)) {
            moveEndHandle(timeMs);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    moveEndHandle(timeMs);
                }
            });
        }
    }

    @Override
    public void setDurationStartMs(final long timeMs) {
        if (ViewCompat.isLaidOut(this)) {
            moveStartHandle(timeMs);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    moveStartHandle(timeMs);
                }
            });
        }
    }

    @Override
    public void setMinDurationMs(long min) {
        // Zero and negative values are ignored. The pixel limits are not recomputed here; the new
        // minimum is used from the next handle move, resize or ACTION_DOWN.
        if (min > 0) {
            minDurationMs = min;
        }
    }

    @Override
    public void setPositionMs(final long timeMs) {
        if (ViewCompat.isLaidOut(this)) {
            // positionMs is stored even while positionPoint is still null, so onSizeChanged can
            // place the marker from it later.
            this.positionMs = timeMs;
            PointF pointF = this.positionPoint;
            if (pointF != null) {
                // Example: 2500 ms of 10000 on a 260 px track with a 20 px thumb puts the marker
                // at 65 + 20 = 85.
                pointF.x = (((float) timeMs / (float) this.totalDurationMs) * this.trackWidth) + this.thumbWidth;
                invalidate();
                return;
            }
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                positionMs = timeMs;
                PointF pointF = positionPoint;
                if (pointF != null) {
                    pointF.x = (((float) timeMs / (float) totalDurationMs) * trackWidth) + thumbWidth;
                    invalidate();
                }
            }
        });
    }

    @Override
    public void setTimeMs(final long start, final long end) {
        // A range whose end is not after its start is dropped without any change.
        if (end > start) {
            if (ViewCompat.isLaidOut(this)) {
                moveHandles(start, end);
            } else {
                post(new Runnable() {
                    @Override
                    public final void run() {
                        moveHandles(start, end);
                    }
                });
            }
        }
    }

    @Override
    public void setTotalDurationMs(final long duration) {
        // Zero and negative durations are ignored, so resetRange is never reached with a zero
        // total from here.
        if (duration > 0) {
            if (ViewCompat.isLaidOut(this)) {
                resetRange(duration);
            } else {
                post(new Runnable() {
                    @Override
                    public final void run() {
                        resetRange(duration);
                    }
                });
            }
        }
    }

    /**
     * Hit box for a handle whose left edge is at handle.x: strictly inside the thumb width, and
     * from the handle top down through the thumb height plus the label row.
     */
    public final boolean isTouchingHandle(float x, float y, PointF handle) {
        return (x < handle.x + this.thumbWidth && x > handle.x) &&
                (y < handle.y + this.thumbHeight + labelSize.y && y > handle.y);
    }

    public final void notifyListener(int type, long value, boolean immediately) {
        // positionMs is set on every call, including the immediate ones from ACTION_DOWN, so the
        // label shows the touched time at once.
        this.positionMs = value;
        DurationListener listener = this.durationListener;
        // Only non-immediate calls reach the activity; the listener is cast to CutVideoActivity
        // and its fields are written directly.
        if (listener != null && !immediately) {
            CutVideoActivity activity = (CutVideoActivity) listener;
            // Any Throwable from these calls is caught and dropped, so a failure partway leaves
            // the later updates undone.
            try {
                // The other bound comes from durationEndMs or durationStartMs, which change only
                // at ACTION_UP or through the setters, not during the drag. Type 2 leaves duration
                // at 0.
                long duration = 0;

                if (type == 1) {
                    duration = this.getDurationEndMs() - value;

                    // The time views keep minGapMs apart: the end view's minimum becomes start +
                    // minGapMs and the start view's maximum becomes end - minGapMs.
                    activity.endTimeView.setMinDurationMs(activity.minGapMs + value);
                    activity.startTimeView.setDurationMs(value);
                    activity.startTimeView.setMaxDurationMs(activity.endTimeView.getDurationMs() - activity.minGapMs);
                    activity.startTimeView.setText(AdHelper.formatSecondsTenths(value));

                    activity.startMs = value;
                } else if (type == 3) {
                    duration = value - this.getDurationStartMs();

                    activity.startTimeView.setMaxDurationMs(value - activity.minGapMs);
                    activity.endTimeView.setDurationMs(value);
                    activity.endTimeView.setMinDurationMs(activity.startTimeView.getDurationMs() + activity.minGapMs);
                    activity.endTimeView.setText(AdHelper.formatSecondsTenths(value));

                    activity.endMs = value;
                }

                // Only a positive length is shown, so marker drags leave the duration text
                // unchanged.
                if (duration > 0) {
                    activity.durationView.setText(AdHelper.formatSecondsTenths(duration));
                }

                // Unless seeking is turned off, the player seeks to the reported time; handle
                // drags also pause playback and refresh the play state, while marker drags only
                // seek.
                if (!activity.seekDisabled) {
                    Player playbackController = activity.player;
                    if (playbackController != null) {
                        playbackController.seekTo(value);
                    }

                    if (type != 2) {
                        Player mediaPlayer = activity.player;
                        if (mediaPlayer != null) {
                            mediaPlayer.setPlayWhenReady(false);
                        }
                        activity.updatePlayState();
                    }
                }

                // The done button is re-evaluated on every non-immediate report.
                activity.doneButton.setEnabled(activity.isSelectionValid());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Fills a thumb of size width by height with the outline colour and centres the drawable drawableRes on it. If
     * that drawable cannot be loaded, a white circle is drawn instead.
     */
    public final Bitmap createThumbBitmap(Context context, int width, int height, int drawableRes) {
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.outlineColor);
        float w = width;
        float h = height;
        canvas.drawRect(0.0f, 0.0f, w, h, paint);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            // Example: a 60 by 150 bitmap with a 24 by 24 drawable puts the drawable at 18, 63; it
            // keeps its intrinsic size and is not scaled to the thumb.
            float left = (w / 2.0f) - (drawable.getIntrinsicWidth() / 2.0f);
            float top = (h / 2.0f) - (drawable.getIntrinsicHeight() / 2.0f);
            int save = canvas.save();
            canvas.translate(left, top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setColor(Color.WHITE);
            // The circle radius is a quarter of the smaller side: 60 by 150 gives 15.
            canvas.drawCircle(w / 2.0f, h / 2.0f, Math.min(width, height) / 4.0f, paint2);
        }
        return createBitmap;
    }

    public final void initFromAttributes(Context context, AttributeSet attr) {
        // The attribute reads sit in a try so the TypedArray is recycled in finally even if a read
        // throws; an error from recycle itself is dropped.
        TypedArray obtainStyledAttributes = null;
        int startIconRes = 0, endIconRes = 0, knobRes = 0;
        try {
            obtainStyledAttributes = context.obtainStyledAttributes(attr, R.styleable.MediaSeekBarView);
            this.dimColor = obtainStyledAttributes.getColor(R.styleable.MediaSeekBarView_msb7MaskColor, -1879048192);
            this.selectedColor = obtainStyledAttributes.getColor(R.styleable.MediaSeekBarView_msb6DragColor, Color.RED);
            this.outlineColor = obtainStyledAttributes.getColor(R.styleable.MediaSeekBarView_msb8FrameColor, Color.RED);
            startIconRes = obtainStyledAttributes.getResourceId(R.styleable.MediaSeekBarView_msb4StartIcon, startIconRes);
            endIconRes = obtainStyledAttributes.getResourceId(R.styleable.MediaSeekBarView_msb1EndIcon, endIconRes);
            knobRes = obtainStyledAttributes.getResourceId(R.styleable.MediaSeekBarView_msb3Knob, knobRes);
            // The 22 by 56 dp defaults are set first so the attributes can override them, and the
            // inset is read afterwards so it equals the final thumb width.
            this.thumbWidth = DensityUtils.dpToPx(context, 22.0f);
            this.thumbHeight = DensityUtils.dpToPx(context, 56.0f);
            this.thumbWidth = obtainStyledAttributes.getDimension(R.styleable.MediaSeekBarView_msb5ThumbWidth, this.thumbWidth);
            this.thumbHeight = obtainStyledAttributes.getDimension(R.styleable.MediaSeekBarView_msb2ThumbHeight, this.thumbHeight);
            if (obtainStyledAttributes.getBoolean(R.styleable.MediaSeekBarView_msb0Inset, false)) {
                float inset = this.thumbWidth;
                this.leftInset = inset;
                this.rightInset = inset;
            }
        } finally {
            if (obtainStyledAttributes != null) {
                try {
                    obtainStyledAttributes.recycle();
                } catch (Throwable ignored) {
                }
            }
        }
        // A 10000 ms total with the whole range selected and a 1000 ms minimum gap hold until the
        // setters are called.
        this.minDurationMs = 1000L;
        this.durationStartMs = 0L;
        this.totalDurationMs = 10000L;
        this.durationEndMs = 10000L;
        this.strokeWidth = (float) DensityUtils.dpToPx(context, 2.0f);

        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setDither(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selectedPaint = paint;
        paint.setColor(this.selectedColor);
        // The drag overlay uses the selected colour at alpha 96, drawn over whichever handle is
        // being dragged.
        this.selectedPaint.setAlpha(96);

        float dps = DensityUtils.dpToPx(context, 2.0f);
        Rect rect = new Rect();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is 12 sp converted with the display metrics; if these are missing or the
        // result is zero, 12 raw pixels are used.
        float textSize = 12.0f;
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(context);
        if (metrics != null) {
            float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, metrics);
            if (scaledDensity != 0.0f) {
                textSize = scaledDensity;
            }
        }
        this.textPaint.setTextSize(textSize);
        // labelSize is measured once from a sample text, its height plus 2 dp, and feeds label
        // placement, the measured height and the handle hit boxes.
        this.textPaint.getTextBounds("99:99.9", 0, 7, rect);
        this.labelSize = new PointF((float) rect.width(), (float) (rect.height() + dps));

        // Thumb sizes are truncated to int for the bitmaps, so a 22.5 px width gives 22 px images.
        this.startHandleBitmap = createThumbBitmap(getContext(), (int) this.thumbWidth, (int) this.thumbHeight, startIconRes);
        this.endHandleBitmap = createThumbBitmap(getContext(), (int) this.thumbWidth, (int) this.thumbHeight, endIconRes);

        Context context2 = getContext();
        Drawable knob = ContextCompat.getDrawable(context2, knobRes);
        Bitmap bitmap;
        if (knob != null) {
            int dp2 = DensityUtils.dpToPx(context2, 2.0f);
            // The knob bitmap is 2 dp taller than the drawable, which is drawn below that top
            // margin.
            bitmap = Bitmap.createBitmap(knob.getIntrinsicWidth(), knob.getIntrinsicHeight() + dp2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0.0f, (float) dp2);
            knob.setBounds(0, 0, knob.getIntrinsicWidth(), knob.getIntrinsicHeight());
            knob.draw(canvas);
        } else {
            float radius = (float) DensityUtils.dpToPx(context2, 4.0f);
            int barHeight = DensityUtils.dpToPx(context2, 24.0f);
            float barHeightF = (float) barHeight;
            // Without a knob drawable, a rounded bar 0.4 times its height wide is drawn in the
            // outline colour, trimmed by the corner radius at top and bottom; with a 72 px height
            // the width is (int) 28.8 = 28.
            bitmap = Bitmap.createBitmap((int) (0.4f * barHeightF), barHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setColor(this.outlineColor);
            canvas2.drawRoundRect(new RectF(0.0f, radius, (float) ((int) (0.4f * barHeightF)), barHeightF - radius), radius, radius, paint2);
        }
        this.positionHandleBitmap = bitmap;
    }
}
