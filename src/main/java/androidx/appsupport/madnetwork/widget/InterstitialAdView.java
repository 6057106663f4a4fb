/*
 * BaseAdView variant, not a NativeAdView, that keeps the default icon colours but moves the icon
 * to the bottom-end corner.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class InterstitialAdView extends BaseAdView {

	public InterstitialAdView(Context context) {
		this(context, null);
	}

	public InterstitialAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterstitialAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InterstitialAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean[] getAdChoicesCorners() {
		// In a left-to-right layout this rounds only the top-left corner, the one facing into the
		// ad from the bottom-end position.
		return new boolean[] { true, false, false, false };
	}

	@Override
	public int getAdChoicesGravity() {
		return Gravity.END | Gravity.BOTTOM;
	}
}
