/*
 * Resizes an activity's root content child to the part of the window left visible, such as when a
 * soft keyboard covers the bottom. The constructor captures the content view and its first child.
 * onResume attaches a global-layout listener to the child's view tree and onPause detaches it, so
 * these calls should pair up with the activity's lifecycle. Each layout pass compares the visible
 * height with the last one applied.
 */
package androidx.appcompat.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputAssist {

  private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
          possiblyResizeChildOfContent();
        }
      };
  private ViewGroup contentView;
  private View childView;
  private FrameLayout.LayoutParams childLayoutParams;
  private ViewTreeObserver treeObserver;
  private final Rect visibleFrame = new Rect();
  private int lastVisibleHeight = 0;

  public SoftInputAssist(Activity activity) {
    try {
      contentView = (ViewGroup) activity.findViewById(android.R.id.content);
      if (contentView != null) {
        childView = contentView.getChildAt(0);
        if (childView != null) {
          // If the child's params are not FrameLayout params the cast throws, childLayoutParams
          // stays null and every later resize returns early.
          childLayoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
        }
      }
    } catch (Throwable t) {
    }
  }

  private void possiblyResizeChildOfContent() {
    if (contentView == null) return;
    if (childLayoutParams == null) return;
    if (childView == null) return;

    try {
      contentView.getWindowVisibleDisplayFrame(visibleFrame);
      final int visibleHeight = visibleFrame.height();
      // Example: the visible height falls from 1800 to 1000 when a keyboard opens, so the child is
      // set to 1000px; an unchanged height skips the work.
      if (visibleHeight != lastVisibleHeight) {
        childLayoutParams.height = visibleHeight;
        childView.layout(visibleFrame.left, visibleFrame.top, visibleFrame.right,
            visibleFrame.bottom);
        childView.requestLayout();
        lastVisibleHeight = visibleHeight;
      }
    } catch (Throwable t) {
    }
  }

  public void onDestroy() {
    childView = null;
    contentView = null;
    treeObserver = null;
  }

  public void onPause() {
    try {
      if (treeObserver != null && treeObserver.isAlive()) {
        treeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
      }
    } catch (Throwable t) {
    }
  }

  public void onResume() {
    try {
      if (treeObserver == null || !treeObserver.isAlive()) {
        if (childView != null) {
          treeObserver = childView.getViewTreeObserver();
        }
      }
      if (treeObserver != null) {
        treeObserver.addOnGlobalLayoutListener(globalLayoutListener);
      }
    } catch (Throwable t) {
    }
  }
}
