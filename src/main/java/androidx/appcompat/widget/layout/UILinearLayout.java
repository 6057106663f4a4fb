package androidx.appcompat.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;
import androidx.appcompat.widget.core.CornersF;
import androidx.appcompat.widget.core.UICornersHelper;

import unnamed.StyleableAttrs;

/**
 * LinearLayout that draws rounded corners, a stroke and a fill color.
 * <p>
 * Use {@link #setCorners(CornersF)} to set your own corners, use xml to set them from attributes, use {@link #getCorner()} to get the current corners.
 */
public class UILinearLayout extends LinearLayout {

	/**
	 * Draws through this helper; the draw, layout and setter methods below only forward to it.
	 */
	private final UICornersHelper mCornersHelper = new UICornersHelper();
	/**
	 * Holds only the per-corner radii. The uniform android:radius read in init goes to the helper
	 * but is never stored here.
	 */
	private final CornersF mCorner = new CornersF();

	public UILinearLayout(Context context) {
		this(context, null);
	}

	public UILinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public UILinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}

	@SuppressLint("CustomViewStyleable")
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// The array is recycled at the end of init, so every read has to happen before that call.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.UILinearLayout);
		// Missing dimensions default to 0 and missing colors to transparent, so an unset attribute
		// paints nothing.
		float radius = typedArray.getDimension(StyleableAttrs.UILinearLayout_android_radius, 0);
		mCorner.topLeft = typedArray.getDimension(StyleableAttrs.UILinearLayout_android_topLeftRadius, 0);
		mCorner.topRight = typedArray.getDimension(StyleableAttrs.UILinearLayout_android_topRightRadius, 0);
		mCorner.bottomLeft = typedArray.getDimension(StyleableAttrs.UILinearLayout_android_bottomLeftRadius, 0);
		mCorner.bottomRight = typedArray.getDimension(StyleableAttrs.UILinearLayout_android_bottomRightRadius, 0);

		mCornersHelper.setView(this);
		mCornersHelper.setCorners(radius, mCorner);
		mCornersHelper.setStrokeWidth(
				typedArray.getDimension(StyleableAttrs.UILinearLayout_uiStrokeWidth, 0),
				typedArray.getColor(StyleableAttrs.UILinearLayout_uiStrokeColor, Color.TRANSPARENT));
		mCornersHelper.setDashPathEffect(
				typedArray.getDimension(StyleableAttrs.UILinearLayout_uiDashWidth, 0),
				typedArray.getDimension(StyleableAttrs.UILinearLayout_uiDashGap, 0));
		mCornersHelper.setFillColor(typedArray.getColor(StyleableAttrs.UILinearLayout_uiFillColor, Color.TRANSPARENT));
		// Applied when the attribute is given; otherwise drawing is turned on, because a ViewGroup
		// that will not draw and has no background has draw(Canvas) skipped, so fill and stroke
		// would not appear.
		if (typedArray.hasValue(StyleableAttrs.UILinearLayout_willNotDraw)) {
			setWillNotDraw(typedArray.getBoolean(StyleableAttrs.UILinearLayout_willNotDraw, false));
		} else {
			setWillNotDraw(false);
		}
		typedArray.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		// start and end bracket the whole pass and must stay paired. The fill precedes super.draw
		// so the background and children cover it. The stroke follows, so it lies on top of them.
		mCornersHelper.start(canvas);
		mCornersHelper.drawFillColor(canvas);
		super.draw(canvas);
		mCornersHelper.drawStrokeWidth(canvas);
		mCornersHelper.end(canvas);
	}

	/**
	 * Get the corners radius.
	 *
	 * @return The corners.
	 */
	public CornersF getCorner() {
		// Returns the field itself, not a copy. With only android:radius="8dp" in XML, all four
		// corners read 0 here.
		return mCorner;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are laid out first; the helper then receives the same bounds.
		mCornersHelper.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Sets corner radius(user values).
	 *
	 * @param corners The corners.
	 */
	public void setCorners(CornersF corners) {
		// The field and the helper are both updated, so getCorner() reports the new values. Unlike
		// init, no separate uniform radius is passed.
		mCorner.set(corners);
		mCornersHelper.setCorners(corners);
		invalidate();
	}

	/**
	 * Use this method to make dotted line.
	 *
	 * @param dashWidth The line width.
	 * @param dashGap   The width of the space.
	 */
	public void setDashPathEffect(float dashWidth, float dashGap) {
		mCornersHelper.setDashPathEffect(dashWidth, dashGap);
		invalidate();
	}

	/**
	 * Sets the fill color.
	 */
	public void setFillColor(@ColorInt int color) {
		mCornersHelper.setFillColor(color);
		invalidate();
	}

	/**
	 * Sets stroke width and color.
	 *
	 * @param strokeWidth The stroke width.
	 * @param strokeColor The stroke color.
	 */
	public void setStrokeWidth(@Px float strokeWidth, @ColorInt int strokeColor) {
		mCornersHelper.setStrokeWidth(strokeWidth, strokeColor);
		// Stroke, dash and fill only change drawing, so a redraw is requested, not a new layout.
		invalidate();
	}
}
