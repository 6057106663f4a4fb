/*
 * Adds a small AdChoices info badge to an ad layout once it is inflated, and shows an information
 * dialog when the badge is tapped. Subclasses change the badge's corner rounding, background
 * color, gravity and tint by overriding the protected getters, which are read once when the badge
 * is built. The inner image view draws its own partly rounded background path behind the icon.
 */
package com.android.internal.madsupport.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.MadResources;

public class BaseAdView extends FrameLayout
{
    public BaseAdView(Context context)
    {
        this(context, null);
    }
    
    public BaseAdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The badge is added after inflation so it is the last child and is drawn over the
        // inflated ad content.
        addAdChoicesIcon();
    }
    
    /**
     * Corners in order top-left, top-right, bottom-right, bottom-left; the default rounds only the
     * bottom-left.
     */
    protected boolean[] getAdChoicesCorners() {
        return new boolean[] { false, false, false, true };
    }

    private void addAdChoicesIcon() {
		try {
			RoundedCornerImageView imageView = new RoundedCornerImageView(getContext());
			imageView.setBackgroundColor(getAdChoicesBackgroundColor());
			imageView.setCorners(getAdChoicesCorners());
			// A tint of 0 means no tint, so the icon keeps its own colors.
			if (getAdChoicesTintColor() != 0) {
				ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(getAdChoicesTintColor()));
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(MadResources.DrawableIds.mad_ic_info_outline_black_24dp);
			imageView.setOnClickListener(adChoicesClickListener);
			// Wrap-content size; the gravity from the subclass pins the badge inside this
			// FrameLayout.
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = getAdChoicesGravity();

			addView(imageView, lp);

		} catch (Throwable e) {
			// Could not create or initialize AdChoices View
		}
	}

	protected int getAdChoicesBackgroundColor() {
		return 0xa0e3e3e3;
	}
	
	protected int getAdChoicesGravity() {
		return Gravity.END | Gravity.TOP;
	}
    
    protected int getAdChoicesTintColor() {
    	// Zero turns tinting off.
    	return 0;
    }
    
    private final OnClickListener adChoicesClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				LayoutInflater inflater =  LayoutInflater.from(getContext());
				
				// Passing this view as parent with attach false gives the inflated root layout
				// params without adding it here.
				View dialogView = inflater.inflate(MadResources.LayoutIds.mad_dialog_adchoice_view, BaseAdView.this, false);
				
				View button = dialogView.findViewById(MadResources.IdIds.mad_ad_cta);
				
				final Dialog dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(dialogView);
				final Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					window.setGravity(Gravity.CENTER);
				}
				
				// The CTA button in the dialog only closes the dialog.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
						} catch (Throwable e) {
							
						}
					}
				});
				
				dialog.show();
				
			} catch (Throwable e) {
				// Could not handle click
			}
		}
	};
    
    /**
     * Draws a filled path with rounded chosen corners in the background color, then the image on
     * top. The path is rebuilt on each size change, so corner flags set after layout take effect
     * at the next size change.
     */
    class RoundedCornerImageView extends ImageView {
		private final Paint paint;
		private final Path clipPath;
		private int backgroundColor;

		private boolean roundTopLeft;
		private boolean roundTopRight;
		private boolean roundBottomRight;
		private boolean roundBottomLeft;

		public RoundedCornerImageView(Context context) {
			this(context, null);
		}

		public RoundedCornerImageView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			this.paint = new Paint();
			this.clipPath = new Path();
			initPaint();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldW, int oldH) {
			super.onSizeChanged(w, h, oldW, oldH);
			try {
				// Each rounded corner uses half the shorter side; a 48 by 32 view gets radius 16
				// for the chosen corners and square ones elsewhere.
				final float r = Math.min(w, h) / 2.0f;
				final float[] outerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
				if (roundTopLeft) {
					outerRadii[0] = r;
					outerRadii[1] = r;
				}
				if (roundTopRight) {
					outerRadii[2] = r;
					outerRadii[3] = r;
				}
				if (roundBottomRight) {
					outerRadii[4] = r;
					outerRadii[5] = r;
				}
				if (roundBottomLeft) {
					outerRadii[6] = r;
					outerRadii[7] = r;
				}
				clipPath.reset();
				// The eight radii are x,y pairs clockwise from the top-left, matching the corner
				// flags.
				clipPath.addRoundRect(new RectF(0, 0, w, h), outerRadii, Path.Direction.CW);

			} catch (Throwable e) {
				// Could not build the rounded path
			}
		}

		@Override
		public void setBackgroundColor(int color) {
			// Only the paint color changes, so the color fills the rounded path instead of the
			// whole view rectangle.
			this.backgroundColor = color;
			paint.setColor(backgroundColor);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				// The path is drawn before super.onDraw so the icon sits above its background.
				canvas.drawPath(clipPath, paint);
				
			} catch (Throwable e) {
				// Could not draw round rect
			}
			super.onDraw(canvas);
		}

		private void initPaint() {
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffe3e3e3);
		}

		void setCorners(boolean[] corners) {
			// A null or short array is ignored and the current corners stay as they are.
			if (corners == null || corners.length < 4) {
				return;
			}
			roundTopLeft = corners[0];
			roundTopRight = corners[1];
			roundBottomRight = corners[2];
			roundBottomLeft = corners[3];
		}
	}
    
}
