/*
 * A FrameLayout that clips itself, children included, to a rounded rectangle. init reads the
 * corner radii from XML attributes into mRadius once. onLayout rebuilds mPath from the current
 * size whenever the bounds change, and draw clips the canvas to that path before drawing. The
 * three shared fields are created lazily by initVariableIfNull, which both init and onLayout call
 * first.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import unnamed.StyleableAttrs;

@Deprecated public class ShapeBarLayout extends FrameLayout {

  protected Path mPath;
  /**
   * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect expects:
   * top-left, top-right, bottom-right, bottom-left.
   */
  protected float[] mRadius;
  protected RectF mRect;

  public ShapeBarLayout(Context context) {
    this(context, null);
  }

  public ShapeBarLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShapeBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void initVariableIfNull() {
    if (mPath == null) {
      mPath = new Path();
    }
    if (mRadius == null) {
      mRadius = new float[8];
    }
    if (mRect == null) {
      mRect = new RectF();
    }
  }

  @Override public void draw(Canvas canvas) {
    boolean hasRestore = false;
    try {
      canvas.save();
      // Set only after save succeeds, so restore is never called without a matching save.
      hasRestore = true;
      canvas.clipPath(mPath);
    } catch (Throwable t) {
    }
    super.draw(canvas);
    try {
      if (hasRestore) canvas.restore();
    } catch (Throwable t) {
    }
  }

  public void init(Context context, AttributeSet attrs) {
    initVariableIfNull();

    TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.ShapeBarLayout);

    float radius = arr.getDimension(StyleableAttrs.ShapeBarLayout_sb_radius, 0);
    float topLeftRadius = arr.getDimension(StyleableAttrs.ShapeBarLayout_sb_top_left_radius, 0);
    float topRightRadius = arr.getDimension(StyleableAttrs.ShapeBarLayout_sb_top_right_radius, 0);
    float bottomLeftRadius =
        arr.getDimension(StyleableAttrs.ShapeBarLayout_sb_bottom_left_radius, 0);
    float bottomRightRadius =
        arr.getDimension(StyleableAttrs.ShapeBarLayout_sb_bottom_right_radius, 0);

    // A positive overall radius wins over every per-corner value; corners left at zero keep a
    // square edge.
    if (radius > 0) {
      Arrays.fill(mRadius, radius);
    } else {
      // The view's own direction is not resolved yet here, so read the app's RTL support and locale.
      final boolean isRTL = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0
          && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      if (topLeftRadius > 0) {
        // Under RTL the left and right corners swap: a top-left radius of 8px lands in slots 2 and
        // 3, the top-right pair.
        mRadius[isRTL ? 2 : 0] = topLeftRadius;
        mRadius[isRTL ? 3 : 1] = topLeftRadius;
      }
      if (topRightRadius > 0) {
        mRadius[isRTL ? 0 : 2] = topRightRadius;
        mRadius[isRTL ? 1 : 3] = topRightRadius;
      }
      if (bottomRightRadius > 0) {
        mRadius[isRTL ? 6 : 4] = bottomRightRadius;
        mRadius[isRTL ? 7 : 5] = bottomRightRadius;
      }
      if (bottomLeftRadius > 0) {
        mRadius[isRTL ? 4 : 6] = bottomLeftRadius;
        mRadius[isRTL ? 5 : 7] = bottomLeftRadius;
      }
    }

    arr.recycle();
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      initVariableIfNull();

      onShapeBarLayout(left, top, right, bottom);
    }
  }

  public void onShapeBarLayout(int left, int top, int right, int bottom) {
    // The rect uses local coordinates: bounds with left 10 and right 110 give a path 100px wide
    // starting at 0.
    mRect.set(0, 0, right - left, bottom - top);

    mPath.reset();
    mPath.addRoundRect(mRect, mRadius, Path.Direction.CW);
  }
}
