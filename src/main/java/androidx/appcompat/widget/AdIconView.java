/*
 * Image view that clips its drawing to a rounded rectangle. The corner radius comes from the
 * ad_corner_radius attribute; if that is not positive, it is set to 20% of the shorter side at the
 * first changed layout. onAdLayout turns the radius into a Path, and draw() clips to that Path
 * before painting. mRadius holds eight values, an x and a y radius per corner, all set to the same
 * value.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.Arrays;

import unnamed.StyleableAttrs;

public class AdIconView extends AppCompatImageView {

    public AdIconView(Context context) {
        this(context, null);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initParameters();

        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AdIconView);
            try {
                // A missing or zero attribute leaves mCorner at 0, so onAdLayout derives the
                // radius later from the view's size.
                mCorner = attributes.getDimension(StyleableAttrs.AdIconView_ad_corner_radius, 0);

                if(mCorner > 0) {
                    Arrays.fill(mRadius, mCorner);
                }
            } catch (Throwable e) {}
            attributes.recycle();
        }
    }

    private void initParameters() {
        if(mPath == null) {
            mPath = new Path();
        }

        if(mRadius == null) {
            mRadius = new float[8];
        }

        if(mRect == null) {
            mRect = new RectF();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The path is rebuilt only when the bounds change, and initParameters makes sure the
        // fields are non-null before use.
        if(changed) {
            initParameters();
            onAdLayout(left, top, right, bottom);
        }
    }

    public void onAdLayout(int left, int top, int right, int bottom) {
        float width = right - left;
        float height = bottom - top;

        try {
            if(mCorner <= 0) {
                // Example: a 100 x 60 view gets a radius of 12. Once set, mCorner stays positive,
                // so later size changes keep that radius instead of recomputing it.
                mCorner = Math.min(width, height) * 0.2f;
                Arrays.fill(mRadius, mCorner);
            }

            // The rectangle starts at 0,0 because draw() clips in the view's own coordinates, not
            // the parent's left and top.
            mRect.set(0, 0, width, height);
            mPath.reset();
            mPath.addRoundRect(mRect, mRadius, Path.Direction.CW);
        } catch (Throwable e) {}
    }

    @Override
    public void draw(Canvas canvas) {
        boolean saved = false;
        if(mPath != null) {
            try {
                canvas.save();
                saved = true;

                canvas.clipPath(mPath);
            } catch (Throwable e) {}
        }

        super.draw(canvas);

        // restore() runs only after save() succeeded, which keeps save and restore calls balanced
        // on the canvas.
        if(saved) {
            try {
                canvas.restore();
            } catch (Throwable e) {}
        }
    }

    protected float mCorner;
    protected Path mPath;
    protected RectF mRect;
    protected float[] mRadius;
}
