/*
 * Specializes the native ad view's AdChoices badge for banners: bottom-start placement, top-right
 * corner rounded, a dark translucent background and a cyan tint.
 */
package com.android.internal.madsupport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class BannerAdView extends NativeAdView
{
    public BannerAdView(Context context)
    {
        this(context, null);
    }
    
    public BannerAdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
	protected boolean[] getAdChoicesCorners() {
		// Order is top-left, top-right, bottom-right, bottom-left, as read by setCorners, so only
		// the top-right corner is rounded.
		return new boolean[] { false, true, false, false };
	}

	@Override
	protected int getAdChoicesBackgroundColor() {
		return 0xa0000000;
	}

	@Override
	protected int getAdChoicesGravity() {
		return Gravity.START | Gravity.BOTTOM;
	}

	@Override
	protected int getAdChoicesTintColor() {
		// A non-zero tint, so the base class applies it to the info icon.
		return 0xff00ffff;
	}
   
}
