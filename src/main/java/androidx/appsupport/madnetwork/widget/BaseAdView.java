/*
 * Base FrameLayout for ad layouts that, once its XML children are inflated, appends a small info
 * icon which opens a dialog when tapped. Subclasses restyle the icon only through four getters,
 * which onFinishInflate reads once. The icon is a RoundedImageView that fills a rounded path with
 * its background colour and draws the drawable over it. Every step swallows errors, so a failure
 * leaves the ad without an icon or the tap without a dialog.
 */
package androidx.appsupport.madnetwork.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.obtedor.screenrecorder.videoeditor.R;

public class BaseAdView extends FrameLayout {

	public BaseAdView(Context context) {
		this(context, null);
	}

	public BaseAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		try {
			final RoundedImageView image = new RoundedImageView(getContext());
			image.setBackgroundColor(getAdChoicesBackgroundColor());

			final boolean[] corners = getAdChoicesCorners();
			// Order is top-left, top-right, bottom-right, bottom-left; a null or shorter array
			// leaves every corner square.
			if (corners != null && corners.length >= 4) {
				image.roundTopLeft = corners[0];
				image.roundTopRight = corners[1];
				image.roundBottomRight = corners[2];
				image.roundBottomLeft = corners[3];
			}

			// A tint of 0 means no tint list is set and the drawable keeps its own colours.
			if (getAdChoicesTintColor() != 0) {
				ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(getAdChoicesTintColor()));
			}

			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.mad_ic_info_outline_black_24dp);
			image.setOnClickListener(adChoicesListener);
			// WRAP_CONTENT in both directions, so the icon keeps its drawable size.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = getAdChoicesGravity();
			addView(image, params);
		} catch (Throwable t) { /* IGNORE */}
	}

	public int getAdChoicesBackgroundColor() {
		return 0xA0E3E3E3;
	}

	public int getAdChoicesTintColor() {
		return 0;
	}

	public int getAdChoicesGravity() {
		return Gravity.END | Gravity.TOP;
	}

	/**
	 * The default rounds only bottom-left, the corner facing inward when the icon sits at the
	 * top-end of a left-to-right layout.
	 */
	public boolean[] getAdChoicesCorners() {
		return new boolean[] { false, false, false, true };
	}

	/**
	 * Built as a field initializer, so it already exists when onFinishInflate hands it to the
	 * icon.
	 */
	public final View.OnClickListener adChoicesListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			try {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				final View dialogView = inflater.inflate(R.layout.mad_dialog_adchoice_view, null);
				final View button = dialogView.findViewById(R.id.mad_ad_cta);
				final Dialog dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(dialogView);
				final Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					window.setGravity(Gravity.CENTER);
				}
				// If the dialog layout has no mad_ad_cta view, this throws before show and the
				// catch leaves no dialog.
				button.setOnClickListener(new DialogDismissListener(dialog));
				dialog.show();
			} catch (Throwable t) { /* IGNORE */}
		}
	};

	public final class RoundedImageView extends ImageView {

		public final Paint paint;
		public final Path path;

		/**
		 * Read only in onSizeChanged, so changing them later has no effect until the next size
		 * change.
		 */
		public boolean roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft;

		public RoundedImageView(Context context) {
			super(context, null, 0);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFE3E3E3);

			path = new Path();
		}

		@Override
		public final void onDraw(Canvas canvas) {
			try {
				// The rounded path is filled first so super.onDraw paints the icon drawable on top
				// of it.
				canvas.drawPath(path, paint);
			} catch (Throwable t) { /* IGNORE */}
			super.onDraw(canvas);
		}

		@Override
		public final void onSizeChanged(int w, int h, int oldW, int oldH) {
			super.onSizeChanged(w, h, oldW, oldH);
			try {
				final float width = w;
				final float height = h;
				// Half the shorter side, e.g. 48 by 24 pixels gives radius 12, so two rounded
				// corners on one short edge would meet in a semicircle.
				final float radius = Math.min(width, height) / 2f;
				// Path.addRoundRect reads these as x,y radius pairs for top-left, top-right,
				// bottom-right, bottom-left, matching the flag order.
				final float[] radiiList = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
				if (roundTopLeft) {
					radiiList[0] = radius;
					radiiList[1] = radius;
				}
				if (roundTopRight) {
					radiiList[2] = radius;
					radiiList[3] = radius;
				}
				if (roundBottomRight) {
					radiiList[4] = radius;
					radiiList[5] = radius;
				}
				if (roundBottomLeft) {
					radiiList[6] = radius;
					radiiList[7] = radius;
				}
				path.reset();
				path.addRoundRect(new RectF(0, 0, width, height), radiiList, Path.Direction.CW);
			} catch (Throwable t) { /* IGNORE */}
		}

		@Override
		public final void setBackgroundColor(int color) {
			// The colour only fills the rounded path; this call sets no rectangular View
			// background.
			paint.setColor(color);
		}
	}
}
