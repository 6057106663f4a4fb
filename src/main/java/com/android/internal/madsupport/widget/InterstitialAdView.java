/*
 * Places the AdChoices badge for interstitial ads at the bottom-end, rounded only at its top-left,
 * and keeps the base class background and its untinted icon.
 */
package com.android.internal.madsupport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class InterstitialAdView extends BaseAdView {
    public InterstitialAdView(Context context)
    {
        this(context, null);
    }
    
    public InterstitialAdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public InterstitialAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public InterstitialAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
	protected boolean[] getAdChoicesCorners() {
		// Order is top-left, top-right, bottom-right, bottom-left, so only top-left is rounded.
		return new boolean[] { true, false, false, false };
	}

	@Override
	protected int getAdChoicesGravity() {
		return Gravity.END | Gravity.BOTTOM;
	}
    
}
