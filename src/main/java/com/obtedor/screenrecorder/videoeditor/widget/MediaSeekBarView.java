package com.obtedor.screenrecorder.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shared state for a trim bar with a start handle, an end handle and a playback position handle;
 * subclasses supply drawing, touch handling and the abstract time accessors below.
 */
public abstract class MediaSeekBarView extends View {

    public PointF startPoint;
    public PointF endPoint;
    public PointF positionPoint;
    public PointF labelSize;
    /**
     * The outline's stroke width, and the furthest right the start handle may go (the end handle
     * less the minimum gap).
     */
    public float strokeWidth, startMaxX;

    public Bitmap startHandleBitmap;
    public Bitmap positionHandleBitmap;
    public Bitmap endHandleBitmap;

    public Paint trackPaint;
    public Paint selectedPaint;
    public Paint textPaint;

    public int dimColor;
    public int outlineColor;
    public int selectedColor;

    public float lastTouchX;
    public float leftInset;
    public float startMinX;
    public float rightInset;
    public float endMaxX;
    public float trackWidth;

    /**
     * All times are in milliseconds; the start and end of the selection are expected to stay
     * within zero and totalDurationMs.
     */
    public long positionMs;
    public long durationEndMs;
    public long minDurationMs;
    public long totalDurationMs;
    public long durationStartMs;

    /**
     * At most one of these flags is expected to be set during a drag, so a touch moves a single
     * handle.
     */
    public boolean draggingStart;
    public boolean draggingEnd;
    public boolean draggingPosition;

    public DurationListener durationListener;

    /**
     * The furthest left the end handle may go (the start handle plus the minimum gap), and the
     * size of each thumb.
     */
    public float endMinX;
    public float thumbWidth;
    public float thumbHeight;

    public void setOnDurationListener(DurationListener durationListener) {
        this.durationListener = durationListener;
    }

    /**
     * Declares no callbacks, so a listener set here cannot be told about anything through this
     * type.
     */
    public interface DurationListener {
    }

    public MediaSeekBarView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MediaSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaSeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Setting the minimum time for this SeekBar
     *
     * @param min The minimum time for this SeekBar in millisecond
     */
    public abstract void setMinDurationMs(long min);

    /**
     * Get the minimum time of this SeekBar in millisecond
     *
     * @return Return the minimum time of this SeekBar in millisecond
     */
    public abstract long getMinDurationMs();

    /**
     * Setting the duration for this SeekBar
     *
     * @param start The start time for this SeekBar in millisecond
     * @param end   The end time for this SeekBar in millisecond
     */
    public abstract void setTimeMs(long start, long end);

    /**
     * Setting the total duration for this SeekBar
     *
     * @param duration The total duration for this SeekBar in millisecond
     */
    public abstract void setTotalDurationMs(long duration);

    /**
     * Get the total duration of this SeekBar in millisecond
     *
     * @return Return the total duration of this SeekBar in millisecond
     */
    public abstract long getTotalDurationMs();

    /**
     * Setting the start time for this SeekBar
     *
     * @param timeMs The start time for this SeekBar in millisecond
     */
    public abstract void setDurationStartMs(long timeMs);

    /**
     * Get the start time of this SeekBar in millisecond
     *
     * @return Return the start time of this SeekBar in millisecond
     */
    public abstract long getDurationStartMs();

    /**
     * Setting the end time for this SeekBar
     *
     * @param timeMs The end time for this SeekBar in millisecond
     */
    public abstract void setDurationEndMs(long timeMs);

    /**
     * Get the end time of this SeekBar in millisecond
     *
     * @return Return the end time of this SeekBar in millisecond
     */
    public abstract long getDurationEndMs();

    /**
     * setting the time of live position
     *
     * @param timeMs The position time for this SeekBar in millisecond
     */
    public abstract void setPositionMs(long timeMs);

}
