/*
 * A FrameLayout that keeps its content clear of the bottom system bar by growing its bottom
 * padding. Every constructor ends in init, which registers a window-insets listener through
 * ViewUtil. That listener adds the bottom inset to the padding object it receives and applies the
 * result to the view. NavigationBarPaddingRunnable does the same job from the resource-based bar
 * height instead of insets, reading the layout's current padding at the moment it runs. Errors in
 * either path are swallowed.
 */
package androidx.appcompat.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.InsetsCompat;

public class NavigationBarLayout extends FrameLayout {

  public NavigationBarLayout(@NonNull Context context) {
    this(context, null);
  }

  public NavigationBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(21)
  public NavigationBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle,
      int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    init();
  }

  /**
   * Looks up the platform dimension by name; getIdentifier returns 0 when the name is missing, so
   * the method then returns 0 and no offset is added.
   */
  final int getNavigationBarHeight() {
    Resources resources = getResources();
    @SuppressLint("InternalInsetResource")
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  private void init() {
    try {
      ViewUtil.doOnApplyWindowInsets(this, new ViewUtil.OnApplyWindowInsetsListener() {

        @Override
        public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets,
            ViewUtil.RelativePadding initialPadding) {
          try {
            // Example: a bottom padding of 16px and a bottom inset of 48px give 64px.
            initialPadding.bottom += insets.getBottomInset();

            // Apply the updated padding.
            initialPadding.applyToView(view);

            return insets;
          } catch (Throwable t) {
            return insets;
          }
        }
      });
    } catch (Throwable t) {
    }
  }

  static class NavigationBarPaddingRunnable implements Runnable {

    final NavigationBarLayout navigationBarLayout;

    public NavigationBarPaddingRunnable(NavigationBarLayout navigationBarLayout) {
      this.navigationBarLayout = navigationBarLayout;
    }

    /**
     * Each run adds the bar height on top of whatever bottom padding is current, so running it
     * twice offsets by twice the height.
     */
    @Override public void run() {
      try {
        // Reads relative start and end padding so the result stays correct under right-to-left
        // layout.
        final int originalStartPadding = navigationBarLayout.getPaddingStart();
        final int originalTopPadding = navigationBarLayout.getPaddingTop();
        final int originalEndPadding = navigationBarLayout.getPaddingEnd();
        final int originalBottomPadding = navigationBarLayout.getPaddingBottom();

        final ViewUtil.RelativePadding initialPadding =
            new ViewUtil.RelativePadding(originalStartPadding, originalTopPadding, originalEndPadding,
                originalBottomPadding);
        // Offset the bottom padding to be above the nav bar, and not underneath it.
        initialPadding.bottom += navigationBarLayout.getNavigationBarHeight();

        // Apply the updated padding.
        initialPadding.applyToView(navigationBarLayout);
      } catch (Throwable t) {
      }
    }
  }
}
