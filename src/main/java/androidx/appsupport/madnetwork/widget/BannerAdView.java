/*
 * NativeAdView variant that restyles the inherited info icon with a translucent dark background
 * and an opaque tint. It places the icon at the bottom-start corner and rounds only its top-right
 * corner.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class BannerAdView extends NativeAdView {

	public BannerAdView(Context context) {
		this(context, null);
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public int getAdChoicesBackgroundColor() {
		return 0xA0000000;
	}

	@Override
	public int getAdChoicesTintColor() {
		return 0xFF00FFFF;
	}

	@Override
	public int getAdChoicesGravity() {
		return Gravity.START | Gravity.BOTTOM;
	}

	@Override
	public boolean[] getAdChoicesCorners() {
		// In a left-to-right layout this rounds the one corner of the icon that faces into the ad.
		return new boolean[] { false, true, false, false };
	}
}
