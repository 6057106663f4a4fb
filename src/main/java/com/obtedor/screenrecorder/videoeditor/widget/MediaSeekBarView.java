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
    public PointF touchPoint;
    /**
     * Pixel x of the selected range's left and right edges, kept apart from the handle points so
     * the range can be drawn without reading them.
     */
    public float rangeStartX, rangeEndX;

    public Bitmap startHandleBitmap;
    public Bitmap endHandleBitmap;
    public Bitmap positionHandleBitmap;

    public Paint trackPaint;
    public Paint selectedPaint;
    public Paint unselectedPaint;

    public int leftPadding;
    public int topPadding;
    public int rightPadding;

    public float handleWidth;
    public float handleHeight;
    public float positionX;
    public float trackHeight;
    public float stepWidth;
    public float dragStartX;

    /**
     * All times are in milliseconds; the start and end of the selection are expected to stay
     * within zero and totalDurationMs.
     */
    public long minDurationMs;
    public long totalDurationMs;
    public long durationStartMs;
    public long durationEndMs;
    public long positionMs;

    /**
     * At most one of these flags is expected to be set during a drag, so a touch moves a single
     * handle.
     */
    public boolean draggingEnd;
    public boolean draggingStart;
    public boolean draggingPosition;

    public DurationListener durationListener;

    /**
     * Movement under touchSlop from touchDownX and touchDownY can be treated as a tap rather than
     * a drag.
     */
    public float touchSlop;
    public float touchDownX;
    public float touchDownY;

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
