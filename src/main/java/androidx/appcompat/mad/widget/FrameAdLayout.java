/*
 * Hosts two full-size InternalAdLayout layers, a template layer under a monetize layer, and
 * removes any other children added to this view. setupLayouts runs from the constructors and
 * installs one shared listener on both inner layouts and a second on this view.
 * removeNonAdChildren, guarded by lock, deletes every child that is not an InternalAdLayout and
 * stops trying once only the two layers remain. setShimmerTimeout cancels any pending
 * removeShimmerRunnable and posts it again, either after the timeout or on the next pass of the
 * message queue.
 */
package androidx.appcompat.mad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.HierarchyChangeListener;
import unnamed.RemoveShimmerRunnable;

public class FrameAdLayout extends FrameLayout {

  /**
   * Set true when a delayed post is made and false when setShimmerTimeout cancels the pending one.
   */
  public boolean shimmerScheduled;
  /**
   * Once true, removeNonAdChildren does nothing on later calls.
   */
  public boolean childrenRemoved;
  /**
   * Serialises removeNonAdChildren so two callers cannot scan and remove children at the same
   * time.
   */
  public final Object lock = new Object();

  public final ArrayList<View> pendingViews = new ArrayList<>();
  public final RemoveShimmerRunnable removeShimmerRunnable = new RemoveShimmerRunnable(this, 9);

  /**
   * Both listeners receive this layout and differ only in the int argument; this one goes on the
   * two inner layers, the other on this view.
   */
  public final HierarchyChangeListener childHierarchyListener = new HierarchyChangeListener(
      this, 0);
  public final HierarchyChangeListener rootHierarchyListener = new HierarchyChangeListener(
      this, 1);

  public InternalAdLayout monetizeView;
  public InternalAdLayout templateView;
  public boolean enableRemoveShimmer;

  public FrameAdLayout(Context context) {
    this(context, null);
  }

  public FrameAdLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FrameAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupLayouts(context);
  }

  public FrameAdLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupLayouts(context);
  }

  /**
   * The template layer is added first, so it sits at index 0 and the monetize layer is drawn above
   * it; the root listener is installed last, so these two addView calls are not reported to it.
   */
  public final void setupLayouts(Context context) {
    enableRemoveShimmer = true;

    monetizeView = new InternalAdLayout(context);
    monetizeView.setTemplateView(false);
    final FrameLayout.LayoutParams monetizeParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    monetizeParams.gravity = Gravity.CENTER;
    monetizeView.setLayoutParams(monetizeParams);

    templateView = new InternalAdLayout(context);
    templateView.setTemplateView(true);
    final FrameLayout.LayoutParams templateParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    templateParams.gravity = Gravity.CENTER;
    templateView.setLayoutParams(templateParams);

    monetizeView.setOnHierarchyChangeListener(childHierarchyListener);
    templateView.setOnHierarchyChangeListener(childHierarchyListener);

    addView(templateView);
    addView(monetizeView);

    setOnHierarchyChangeListener(rootHierarchyListener);
  }

  /**
   * Children are collected first and removed afterwards, because removing inside the index loop
   * would shift later children down and skip some.
   */
  public final void removeNonAdChildren() {
    synchronized (lock) {
      final int childCount = getChildCount();

      // The flag ends true only when exactly two children remain; if one removal failed and that
      // view was only hidden, the count is 3 and the next call tries again.
      if (!childrenRemoved && childCount > 0) {
        final ArrayList<View> removedViews = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
          try {
            final View child = getChildAt(i);

            if (child != null && !(child instanceof InternalAdLayout)) {
              removedViews.add(child);
            }
          } catch (Throwable ignore) {
          }
        }

        if (removedViews.size() > 0) {
          for (View view : removedViews) {
            try {
              removeView(view);
            } catch (Throwable e) {

              try {
                // Fallback when removal throws: the view stays attached but takes no space.
                view.setVisibility(View.GONE);
              } catch (Throwable ignore) {
              }
            }
          }

          removedViews.clear();
        }

        // Only the monetize and template layouts are left.
        childrenRemoved = getChildCount() == 2;
      }
    }
  }

  public void setEnableRemoveShimmer(boolean enableRemoveShimmer) {
    this.enableRemoveShimmer = enableRemoveShimmer;
  }

  /**
   * 15_000 ms, that is 15 seconds.
   */
  public void setDefaultShimmerTimeout() {
    setShimmerTimeout(15_000);
  }

  /**
   * A timeout of 0 or less still cancels first, then runs the task at once via post without
   * setting shimmerScheduled; for example 5000 reposts it 5 s from now.
   */
  public void setShimmerTimeout(long timeout) {
    try {
      removeCallbacks(removeShimmerRunnable);
      shimmerScheduled = false;
    } catch (Throwable ignore) {
    }

    if (timeout > 0) {
      shimmerScheduled = true;
      postDelayed(removeShimmerRunnable, timeout);
    } else {
      scheduleRemoveShimmer();
    }
  }

  public final void scheduleRemoveShimmer() {
    post(removeShimmerRunnable);
  }

  /**
   * Calling this replaces rootHierarchyListener installed by setupLayouts; the override only
   * forwards to the superclass.
   */
  @Override
  @Deprecated
  public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
    super.setOnHierarchyChangeListener(listener);
  }

  /**
   * Returns the monetize layer, typed as ViewGroup.
   */
  public ViewGroup getMonetizeView() {
    return monetizeView;
  }

  public ViewGroup getTemplateView() {
    return templateView;
  }
}
