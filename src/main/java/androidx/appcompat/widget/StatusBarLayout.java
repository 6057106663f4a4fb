/*
 * A FrameLayout that pushes itself below the status bar or above the navigation bar by setting its
 * own top and bottom margins. initAttributes reads which edges to offset and whether to use window
 * insets. applyMargin then either registers an insets listener through ViewUtil or posts a one-off
 * task that uses the platform bar heights from resources. The getters report the margins currently
 * held in the layout params.
 */
package androidx.appcompat.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.InsetsCompat;
import unnamed.StyleableAttrs;

public class StatusBarLayout extends FrameLayout {

  /**
   * Bit flags for the sb_enable_margin attribute: TOP is 16, BOTTOM is 32 and BOTH is 48.
   */
  private static final int TOP = 1 << 4;
  private static final int BOTTOM = 1 << 5;
  private static final int BOTH = TOP | BOTTOM;
  private boolean enableTopMargin = false;
  private boolean enableBottomMargin = false;
  private boolean useWindowInsets = false;

  public StatusBarLayout(Context context) {
    this(context, null);
  }

  public StatusBarLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StatusBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
    applyMargin();
  }

  @TargetApi(21)
  public StatusBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs);
    applyMargin();
  }

  private void applyMargin() {
    // Both paths cast the layout params to MarginLayoutParams; if the parent supplies another
    // type, the cast fails inside the try and no margin is set.
    if (useWindowInsets) {
      try {
        ViewUtil.doOnApplyWindowInsets(this, new ViewUtil.OnApplyWindowInsetsListener() {

          @Override
          public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets,
              ViewUtil.RelativePadding initialPadding) {
            try {
              ViewGroup.MarginLayoutParams params =
                  (ViewGroup.MarginLayoutParams) StatusBarLayout.this.getLayoutParams();
              if (params != null) {
                // The margin is built from the padding values the listener receives plus the
                // inset; for example, a top padding of 0 and a 72px top inset give a 72px top
                // margin.
                params.topMargin = initialPadding.top + (enableTopMargin ? insets.getTopInset()
                    : 0);
                params.bottomMargin = initialPadding.bottom + (enableBottomMargin ? insets
                    .getBottomInset() : 0);
                view.requestLayout();
              }

              return insets;
            } catch (Throwable t) {
              return insets;
            }
          }
        });
      } catch (Throwable t) {
      }
    } else {
      // Posted because layout params are usually still null during construction; they are set once
      // the view is added to a parent.
      post(new Runnable() {
        @Override public void run() {
          try {
            ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) StatusBarLayout.this.getLayoutParams();
            if (params != null) {
              // Only the enabled edges are written here, leaving the other margin untouched,
              // whereas the insets path always sets both.
              if (enableTopMargin) params.topMargin = getStatusBarHeight();
              if (enableBottomMargin) params.bottomMargin = getNavigationBarHeight();

              StatusBarLayout.this.requestLayout();
            }
          } catch (Throwable t) {
          }
        }
      });
    }
  }

  public int getBottomMargin() {
    return getMargins().bottom;
  }

  public int getEndMargin() {
    return getMargins().right;
  }

  /**
   * Returns a new Rect on each call, with all zeros when the view has no layout params yet; start
   * and end map to left and right.
   */
  public Rect getMargins() {
    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams) StatusBarLayout.this.getLayoutParams();
    if (params != null) {
      return new Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
    }
    return new Rect();
  }

  public int getStartMargin() {
    return getMargins().left;
  }

  public int getTopMargin() {
    return getMargins().top;
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private int getNavigationBarHeight() {
    Resources resources = getResources();
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  private int getStatusBarHeight() {
    Resources resources = getResources();
    @SuppressLint("InternalInsetResource")
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    // Fallback when the dimension is missing: 24dp from API 23 up and 25dp before, rounded up, so
    // density 1.5 gives 36px or 38px (from 37.5).
    return (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * resources.getDisplayMetrics()
        .density);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.StatusBarLayout);
    // The default is TOP; any value other than the three flags enables neither edge.
    int value = arr.getInt(StyleableAttrs.StatusBarLayout_sb_enable_margin, TOP);
    enableTopMargin = value == TOP || value == BOTH;
    enableBottomMargin = value == BOTTOM || value == BOTH;
    useWindowInsets = arr.getBoolean(StyleableAttrs.StatusBarLayout_sb_window_insets, true);

    arr.recycle();
  }
}
