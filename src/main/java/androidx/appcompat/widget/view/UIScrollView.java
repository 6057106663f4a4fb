/*
 * A scroll container that draws a filled background with rounded corners behind its content and an
 * optional stroke, which can be dashed, on top of it. The UICornersHelper does the drawing. The
 * constructors load the corner, stroke, dash and fill settings from XML into the helper once. The
 * public setters change them later and request a redraw.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.WrapScrollView;
import androidx.appcompat.widget.core.CornersF;
import androidx.appcompat.widget.core.UICornersHelper;

import unnamed.StyleableAttrs;

public class UIScrollView extends WrapScrollView {
    /**
     * Receives every drawing setting, from init or from the setters; init binds it to this view.
     */
    private final UICornersHelper mCornersHelper = new UICornersHelper();
    private final CornersF mCorner = new CornersF();

    public UIScrollView(Context context) {
        this(context, null);
    }

    public UIScrollView(Context context, AttributeSet attrs) {
        // Uses the theme's scroll view style as the default style attribute, so themed defaults
        // apply.
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public UIScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public UIScrollView(Context context,
            AttributeSet attrs,
            int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array =
                context.obtainStyledAttributes(attrs,
                        StyleableAttrs.UIScrollView);

        // Each dimension and colour below defaults to 0f or Color.TRANSPARENT when its attribute
        // is absent.
        final float radius = array.getDimension(StyleableAttrs.UIScrollView_android_radius, 0f);

        mCorner.topLeft = array.getDimension(StyleableAttrs.UIScrollView_android_topLeftRadius, 0f);
        mCorner.topRight = array.getDimension(StyleableAttrs.UIScrollView_android_topRightRadius, 0f);
        mCorner.bottomLeft = array
                .getDimension(StyleableAttrs.UIScrollView_android_bottomLeftRadius, 0f);
        mCorner.bottomRight = array
                .getDimension(StyleableAttrs.UIScrollView_android_bottomRightRadius, 0f);

        mCornersHelper.setView(this);
        mCornersHelper.setCorners(radius, mCorner);
        mCornersHelper.setStrokeWidth(array
                        .getDimension(StyleableAttrs.UIScrollView_uiStrokeWidth, 0f),
                array.getColor(StyleableAttrs.UIScrollView_uiStrokeColor, Color.TRANSPARENT));
        mCornersHelper.setDashPathEffect(
                array.getDimension(StyleableAttrs.UIScrollView_uiDashWidth, 0f),
                array.getDimension(StyleableAttrs.UIScrollView_uiDashGap, 0f));
        mCornersHelper.setFillColor(array
                .getColor(StyleableAttrs.UIScrollView_uiFillColor, Color.TRANSPARENT));

        // Only an explicit attribute changes the flag; otherwise the value set while the
        // superclass was built is kept.
        if (array.hasValue(StyleableAttrs.UIScrollView_willNotDraw)) {
            setWillNotDraw(array.getBoolean(StyleableAttrs.UIScrollView_willNotDraw, false));
        }

        // All reads happen above because the array must not be used once recycle returns it to the
        // pool.
        array.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is painted before super.draw so the scrolled content covers it, and the stroke
        // afterward so it lies over the content; start and end are paired around both.
        mCornersHelper.start(canvas);
        mCornersHelper.drawFillColor(canvas);

        super.draw(canvas);

        mCornersHelper.drawStrokeWidth(canvas);
        mCornersHelper.end(canvas);
    }

    /**
     * Returns the field itself, not a copy, so edits made through it skip the invalidate that
     * setCorners performs.
     */
    public CornersF getCorner() {
        return mCorner;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the helper always holds the latest bounds.
        mCornersHelper.onLayout(changed, left, top, right, bottom);
    }

    public void setCorners(CornersF corner) {
        // Copies into the field so getCorner reflects the new values, then updates the helper.
        mCorner.set(corner);
        mCornersHelper.setCorners(corner);
        invalidate();
    }

    public void setDashPathEffect(float dashWidth, float dashGap) {
        mCornersHelper.setDashPathEffect(dashWidth, dashGap);
        invalidate();
    }

    public void setFillColor(int color) {
        mCornersHelper.setFillColor(color);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth, int color) {
        mCornersHelper.setStrokeWidth(strokeWidth, color);
        invalidate();
    }
}
