package androidx.appcompat.widget;

import android.view.View;

import java.util.WeakHashMap;

import unnamed.ViewCache;

class NavigationBarLayoutClosure2 implements Runnable {

  final NavigationBarLayout navigationBarLayout;

  public NavigationBarLayoutClosure2(NavigationBarLayout navigationBarLayout) {
    this.navigationBarLayout = navigationBarLayout;
  }

  @Override public void run() {
    try {
      View view = navigationBarLayout;
      WeakHashMap views = ViewCache.views;
      final int originalStartPadding = view.getPaddingStart();
      final int originalTopPadding = navigationBarLayout.getPaddingTop();
      final int originalEndPadding = view.getPaddingEnd();
      final int originalBottomPadding = navigationBarLayout.getPaddingBottom();

      final ViewUtil.RelativePadding initialPadding =
          new ViewUtil.RelativePadding(originalStartPadding, originalTopPadding, originalEndPadding,
              originalBottomPadding);
      // Offset the bottom padding to be above the nav bar, and not underneath it.
      initialPadding.bottom += navigationBarLayout.getNavigationBarHeight();

      // Apply the updated padding.
      initialPadding.applyToView(view);
    } catch (Throwable t) {
    }
  }
}
