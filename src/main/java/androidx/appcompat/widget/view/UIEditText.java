/*
 * An EditText that adds configurable rounded corners, a fill and a solid or dashed stroke through
 * a UICornersHelper. The constructor chain ends in init, which reads the XML settings and passes
 * them to the helper. draw then places the text field's own drawing between the helper's fill and
 * stroke steps, and onLayout passes each new set of bounds on. The setters change the helper at
 * runtime and call invalidate.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.core.CornersF;
import androidx.appcompat.widget.core.UICornersHelper;

import unnamed.StyleableAttrs;

public class UIEditText extends EditText {

    /**
     * Drawing state for corners, fill and stroke, shared by init, draw, onLayout and the setters.
     */
    private final UICornersHelper mCornersHelper = new UICornersHelper();
    /**
     * Holds the per-corner radii read in init; later updates are copied into this same object.
     */
    private final CornersF mCorner = new CornersF();

    public UIEditText(Context context) {
        this(context, null);
    }

    public UIEditText(Context context, AttributeSet attrs) {
        // Uses the platform edit-text style attribute, so the field keeps its usual theme look by
        // default.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // If the view is built in code, attrs is null and each read returns its default.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.UIEditText);

        // Pixel values as floats: 6dp at density 2.5 reads as 15f. A missing attribute gives 0.
        float radius = a.getDimension(StyleableAttrs.UIEditText_android_radius, 0.0f);
        mCorner.topLeft = a.getDimension(StyleableAttrs.UIEditText_android_topLeftRadius, 0.0f);
        mCorner.topRight = a.getDimension(StyleableAttrs.UIEditText_android_topRightRadius, 0.0f);
        mCorner.bottomLeft = a.getDimension(StyleableAttrs.UIEditText_android_bottomLeftRadius, 0.0f);
        mCorner.bottomRight = a.getDimension(StyleableAttrs.UIEditText_android_bottomRightRadius, 0.0f);

        mCornersHelper.setView(this);
        mCornersHelper.setCorners(radius, mCorner);

        float strokeWidth = a.getDimension(StyleableAttrs.UIEditText_uiStrokeWidth, 0.0f);
        int strokeColor = a.getColor(StyleableAttrs.UIEditText_uiStrokeColor, Color.TRANSPARENT);
        // The stroke colour defaults to transparent, so a width set without a colour still gives
        // an invisible stroke colour.
        mCornersHelper.setStrokeWidth(strokeWidth, strokeColor);

        float dashWidth = a.getDimension(StyleableAttrs.UIEditText_uiDashWidth, 0.0f);
        float dashGap = a.getDimension(StyleableAttrs.UIEditText_uiDashGap, 0.0f);
        mCornersHelper.setDashPathEffect(dashWidth, dashGap);

        int fillColor = a.getColor(StyleableAttrs.UIEditText_uiFillColor, Color.TRANSPARENT);
        mCornersHelper.setFillColor(fillColor);
        // setWillNotDraw is called only when the attribute is written, so the field's existing
        // flag survives otherwise.
        if (a.hasValue(StyleableAttrs.UIEditText_willNotDraw)) {
            setWillNotDraw(a.getBoolean(StyleableAttrs.UIEditText_willNotDraw, false));
        }
        // Must come after all reads, because a recycled TypedArray cannot be read.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The order sets the layers: the helper's fill, then the text field with its text and
        // cursor, then the stroke. start and end come first and last.
        mCornersHelper.start(canvas);
        mCornersHelper.drawFillColor(canvas);
        super.draw(canvas);
        mCornersHelper.drawStrokeWidth(canvas);
        mCornersHelper.end(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super so the helper works from the same bounds the field was just given.
        mCornersHelper.onLayout(changed, left, top, right, bottom);
    }

    public CornersF getCorner() {
        // Returns the live field, so callers see later updates, but direct edits skip invalidate.
        return mCorner;
    }

    public void setCorners(CornersF corner) {
        // Copies into the final field. The helper gets the argument itself, without the separate
        // radius used in init.
        mCorner.set(corner);
        mCornersHelper.setCorners(corner);
        invalidate();
    }

    public void setFillColor(@ColorInt int fillColor) {
        mCornersHelper.setFillColor(fillColor);
        // Requests a redraw, since the new fill is applied only in draw.
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth, @ColorInt int strokeColor) {
        mCornersHelper.setStrokeWidth(strokeWidth, strokeColor);
        invalidate();
    }

    public void setDashPathEffect(float dashWidth, float dashGap) {
        mCornersHelper.setDashPathEffect(dashWidth, dashGap);
        invalidate();
    }

}
