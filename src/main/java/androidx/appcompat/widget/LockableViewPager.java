/*
 * A ViewPager whose paging by touch can be switched off; it starts locked, so swipes do nothing
 * until setSwipeLocked(false) or setUserInputEnabled(true) is called.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

  private boolean swipeLocked = true;

  public LockableViewPager(@NonNull Context context) {
    this(context, null);
  }

  public LockableViewPager(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * While locked, reports that the pager cannot scroll in either direction, whatever page it is
   * on.
   */
  @Override public boolean canScrollHorizontally(int direction) {
    return !swipeLocked && super.canScrollHorizontally(direction);
  }

  public boolean getSwipeLocked() {
    return swipeLocked;
  }

  /**
   * Any exception thrown by the base intercept logic is swallowed and treated as not intercepting.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      return (!swipeLocked && super.onInterceptTouchEvent(ev));
    } catch (Throwable t) {
      return false;
    }
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return !(swipeLocked) && super.onTouchEvent(ev);
  }

  public void setSwipeLocked(boolean swipeLocked) {
    this.swipeLocked = swipeLocked;
  }

  public void setUserInputEnabled(boolean userInputEnabled) {
    this.swipeLocked = !userInputEnabled;
  }
}
