/*
 * Draws a HorizontalScrollView with a rounded, optionally dashed outline and a fill color, handing
 * all shape state to a UICornersHelper. init reads the XML attributes into the helper once, at
 * construction. onLayout passes each new set of bounds to the helper. draw wraps the normal scroll
 * view drawing between the helper's start and end calls. The public setters update the helper and
 * call invalidate, so the next draw pass shows the change.
 */
package androidx.appcompat.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;
import androidx.appcompat.widget.core.CornersF;
import androidx.appcompat.widget.core.UICornersHelper;

import unnamed.StyleableAttrs;

public class UIHorizontalScrollView extends HorizontalScrollView {

	private final UICornersHelper mCornersHelper = new UICornersHelper();
	private final CornersF mCorner = new CornersF();

	public UIHorizontalScrollView(Context context) {
		this(context, null);
	}

	public UIHorizontalScrollView(Context context, AttributeSet attrs) {
		// Passes the platform horizontal scroll view style, so theme defaults for this widget
		// still apply when this constructor is used.
		this(context, attrs, android.R.attr.horizontalScrollViewStyle);
	}

	public UIHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	@SuppressLint("CustomViewStyleable")
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.UIHorizontalScrollView);
		// Every dimension defaults to 0 and every color to transparent, so an omitted attribute
		// gives square corners and an invisible stroke or fill.
		float radius = typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_android_radius, 0);
		mCorner.topLeft = typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_android_topLeftRadius, 0);
		mCorner.topRight = typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_android_topRightRadius, 0);
		mCorner.bottomLeft = typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_android_bottomLeftRadius, 0);
		mCorner.bottomRight = typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_android_bottomRightRadius, 0);

		mCornersHelper.setView(this);
		mCornersHelper.setCorners(radius, mCorner);
		mCornersHelper.setStrokeWidth(
				typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_uiStrokeWidth, 0),
				typedArray.getColor(StyleableAttrs.UIHorizontalScrollView_uiStrokeColor, Color.TRANSPARENT));
		mCornersHelper.setDashPathEffect(
				typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_uiDashWidth, 0),
				typedArray.getDimension(StyleableAttrs.UIHorizontalScrollView_uiDashGap, 0));
		mCornersHelper.setFillColor(typedArray.getColor(StyleableAttrs.UIHorizontalScrollView_uiFillColor, Color.TRANSPARENT));
		// The flag is changed only when the attribute is present; otherwise it keeps whatever
		// value the superclass constructor left.
		if (typedArray.hasValue(StyleableAttrs.UIHorizontalScrollView_willNotDraw)) {
			setWillNotDraw(typedArray.getBoolean(StyleableAttrs.UIHorizontalScrollView_willNotDraw, false));
		}
		// Recycled last, after every read, because a TypedArray must not be used once it is
		// returned to the pool.
		typedArray.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		// The fill is painted beneath the background and children drawn by super.draw, and the
		// stroke is painted over them; start and end must stay paired around the whole pass.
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
		// Returns the field itself, not a copy; changing its values goes through neither the
		// helper nor invalidate.
		return mCorner;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after the superclass has placed the children, so the helper receives the final
		// bounds.
		mCornersHelper.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Sets corner radius(user values).
	 *
	 * @param corners The corners.
	 */
	public void setCorners(CornersF corners) {
		// Keeps the values for getCorner and gives the helper the same input.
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
		invalidate();
	}
}
