/*
 * Shows an image that can be drawn as a circle or with rounded corners. The setters store the
 * shape, and setImageBitmap or applyRounding does the rounding. Any bitmap passed in while a shape
 * is set is wrapped in a rounded drawable. If rounding throws, the plain bitmap is shown instead.
 */
package com.android.appsupport.internal.ads.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ApImageView extends AppCompatImageView implements RoundableView {
	
	private boolean circular;
	
	private float cornerRadius;
	
	/**
	 * Marks that the current drawable is already rounded, so applyRounding does not wrap it twice;
	 * each new bitmap clears it.
	 */
	private boolean roundingApplied;
	
	public ApImageView(Context context)
	{
		this(context, null);
	}
	
	public ApImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public ApImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	private void init()
	{
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// A null bitmap is ignored, so the previous image stays on screen.
		if (bm == null) {
			return;
		}
		roundingApplied = false;
		
		// Rounding applies when circular is set or the radius is positive; a radius of zero or
		// less with circular off shows the bitmap unchanged.
		if ((circular || cornerRadius > 0.0f) && !roundingApplied) {
			try {
				applyRoundedBitmap(bm);
				roundingApplied = true;
			} catch (Throwable e) {
				super.setImageBitmap(bm);
			}
			
		} else {
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setCircular(boolean value)
	{
		circular = value;
	}

	@Override
	public void setCornerRadius(float radius)
	{
		cornerRadius = radius;
	}

	@Override
	public void applyRounding()
	{
		// Rounds whatever drawable is already shown, for shape setters called after the image was
		// set; a failure is swallowed and leaves the flag false, so a later call can try again.
		if ((circular || cornerRadius > 0.0f) && !roundingApplied) {
			try {
				Drawable d = getDrawable();
				Bitmap bm = ApIconView.drawableToBitmap(d);
				applyRoundedBitmap(bm);
				roundingApplied = true;
			} catch (Throwable e) {
				
			}
			
		}
	}
	
	private void applyRoundedBitmap(Bitmap bm)
	{
		if (bm == null)
		{
			return;
		}
		
		RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bm);
		rounded.a(true);
		rounded.setDither(true);
		rounded.setFilterBitmap(true);

		// Circular wins over the corner radius when both are set.
		if (circular) {
			rounded.setCircular(true);
		} else {
			rounded.setCornerRadius(cornerRadius);
		}

		setImageDrawable(rounded);
	}
}
