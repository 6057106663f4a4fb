/*
 * A TextView that paints a fill with rounded corners beneath its text and an optional stroke,
 * solid or dashed, over it. The work is handed to a UICornersHelper. The settings are read once
 * from XML attributes during construction. Public setters replace them at run time, each followed
 * by invalidate so the next frame uses them.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.core.CornersF;
import androidx.appcompat.widget.core.UICornersHelper;

import unnamed.StyleableAttrs;

public class UITextView extends TextView {
    private final UICornersHelper mCornersHelper = new UICornersHelper();
    private final CornersF mCorner = new CornersF();

    public UITextView(Context context) {
        this(context, null);
    }

    public UITextView(Context context, AttributeSet attrs) {
        // Falls back to the theme's text view style as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public UITextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array =
                context.obtainStyledAttributes(attrs,
                        StyleableAttrs.UITextView);

        // Absent attributes read as 0f dimensions or transparent colours, so by default there are
        // no radii, no stroke and no fill colour.
        final float radius = array.getDimension(StyleableAttrs.UITextView_android_radius, 0f);
        mCorner.topLeft = array.getDimension(StyleableAttrs.UITextView_android_topLeftRadius, 0f);
        mCorner.topRight = array.getDimension(StyleableAttrs.UITextView_android_topRightRadius, 0f);
        mCorner.bottomLeft = array
                .getDimension(StyleableAttrs.UITextView_android_bottomLeftRadius, 0f);
        mCorner.bottomRight = array
                .getDimension(StyleableAttrs.UITextView_android_bottomRightRadius, 0f);

        mCornersHelper.setView(this);
        mCornersHelper.setCorners(radius, mCorner);
        mCornersHelper.setStrokeWidth(array
                        .getDimension(StyleableAttrs.UITextView_uiStrokeWidth, 0f),
                array.getColor(StyleableAttrs.UITextView_uiStrokeColor, Color.TRANSPARENT));
        mCornersHelper.setDashPathEffect(
                array.getDimension(StyleableAttrs.UITextView_uiDashWidth, 0f),
                array.getDimension(StyleableAttrs.UITextView_uiDashGap, 0f));
        mCornersHelper.setFillColor(array
                .getColor(StyleableAttrs.UITextView_uiFillColor, Color.TRANSPARENT));

        // Changes the draw flag only when XML sets it explicitly.
        if (array.hasValue(StyleableAttrs.UITextView_willNotDraw)) {
            setWillNotDraw(array.getBoolean(StyleableAttrs.UITextView_willNotDraw, false));
        }

        // The array has to be recycled after the last read; reading it afterward is not allowed.
        array.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Paint order sets the layers: the fill sits below the text drawn by super.draw, and the
        // stroke sits above it; start opens and end closes the helper's drawing.
        mCornersHelper.start(canvas);
        mCornersHelper.drawFillColor(canvas);

        super.draw(canvas);

        mCornersHelper.drawStrokeWidth(canvas);
        mCornersHelper.end(canvas);
    }

    /**
     * Hands out the live field; mutating it does not trigger a redraw.
     */
    public CornersF getCorner() {
        return mCorner;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Forwards this pass's bounds to the helper after the superclass has finished its own
        // layout.
        mCornersHelper.onLayout(changed, left, top, right, bottom);
    }

    public void setCorners(CornersF corner) {
        // Keeps the field in step with the helper so getCorner returns what was last set.
        mCorner.set(corner);
        mCornersHelper.setCorners(corner);
        invalidate();
    }

    /**
     * Each setter ends with invalidate because the helper's new state is only seen on the next
     * draw.
     */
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
