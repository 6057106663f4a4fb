/*
 * Provides a FrameLayout base for ad views that, once inflated from XML, adds an AdChoicesView
 * child showing an info icon with a shared click listener. The badge's look and place come from
 * four overridable getters (tint, background colour, corner flags, gravity), and onFinishInflate
 * reads each of them once. The constructors record in isRtl whether the view or the default locale
 * lays out right to left.
 */
package androidx.appcompat.mad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

import unnamed.AdChoicesClickListener;
import unnamed.AdChoicesView;
import unnamed.DrawableIds;
import unnamed.TintCompat;

public class BaseAdView extends FrameLayout {

  /**
   * True when either the view's own layout direction or the default locale's direction is RTL;
   * this class sets it only in its constructors.
   */
  public boolean isRtl;

  public final AdChoicesClickListener adChoicesClickListener = new AdChoicesClickListener(
      this, 0);

  public BaseAdView(Context context) {
    this(context, null);
  }

  /**
   * Zero means no tint, because onFinishInflate skips tinting when this returns 0, so fully
   * transparent black cannot be requested as a tint.
   */
  public int getAdChoicesTintColor() {
    return 0;
  }

  public int getAdChoicesBackgroundColor() {
    return 0xA0E3E3E3;
  }

  /**
   * Index order is top-left, top-right, bottom-left, bottom-right, matching the assignments below;
   * a null or shorter array leaves the view's own corner defaults.
   */
  public boolean[] getAdChoicesCorners() {
    return new boolean[]{false, false, false, true};
  }

  /**
   * END resolves to the right edge in LTR layouts and the left edge in RTL ones.
   */
  public int getAdChoicesGravity() {
    return Gravity.END | Gravity.TOP;
  }

  /**
   * Final so subclasses style the badge only through the getters; it is added after the XML
   * children, so FrameLayout draws it above them, and any failure leaves the view without a badge.
   */
  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    try {
      final AdChoicesView adChoices = new AdChoicesView(this, getContext());
      adChoices.setBackgroundColor(getAdChoicesBackgroundColor());
      final boolean[] corners = getAdChoicesCorners();
      if (corners != null && corners.length >= 4) {
        adChoices.cornerTopLeft = corners[0];
        adChoices.cornerTopRight = corners[1];
        adChoices.cornerBottomLeft = corners[2];
        adChoices.cornerBottomRight = corners[3];
      }
      // The getter is called twice here, so an override must return the same value each time.
      if (getAdChoicesTintColor() != 0x0) {
        TintCompat.setImageTintList(adChoices, ColorStateList.valueOf(getAdChoicesTintColor()));
      }
      adChoices.setScaleType(ImageView.ScaleType.FIT_CENTER);
      adChoices.setImageResource(DrawableIds.mad_ic_info_outline_black_24dp);
      adChoices.setOnClickListener(adChoicesClickListener);
      final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = getAdChoicesGravity();
      addView(adChoices, params);
    } catch (Throwable ignore) {
    }
  }

  public BaseAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
        || TextUtils
        .getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Skips the three-argument chain, so it repeats the isRtl computation itself.
   */
  public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
        || TextUtils
        .getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }
}
