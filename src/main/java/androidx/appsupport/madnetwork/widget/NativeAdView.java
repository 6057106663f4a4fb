/*
 * BaseAdView subclass that binds ad details to views. Its tap targets open the ad's link and
 * report the click, and setMediaView configures a MediaView for video or poster. It keeps the
 * MediaView it configured so FrameAdLayout can release that view's player when clearing the
 * template.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.util.List;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.IntentUtil;
import unnamed.ImageLoader;
import unnamed.AdListener;

public class NativeAdView extends BaseAdView {

	public MediaView mediaView;

	public NativeAdView(Context context) {
		this(context, null);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static void openLink(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (url.startsWith("market://")) {
			IntentUtil.openMarketLink(context, url);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			IntentUtil.openWebLink(context, url);
		}
	}

	/**
	 * All views share one listener, null entries are skipped, and details.url is read at tap time;
	 * the link opens before the optional listener is told.
	 */
	public final void bindClickListeners(final List<View> views, final NativeMAdDetails details, final AdListener listener) {
		final View.OnClickListener clickAction = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				openLink(getContext(), details.url);
				if (listener != null) listener.onAdClicked();
			}
		};
		for (View view : views) {
			if (view != null) view.setOnClickListener(clickAction);
		}
	}

	@Deprecated public void setMediaView(MediaView mediaView, Bitmap image, NativeMAdDetails data) {
		this.mediaView = mediaView;
		// mediaView must already hold the mad_media_view layout and data must be non-null, or the
		// lookups and calls below throw.
		mediaView.adDetails = data;
		mediaView.posterImage = mediaView.findViewById(R.id.mad_ad_image);
		mediaView.playerContainer = mediaView.findViewById(R.id.mad_child_player_view);
		// Video is used when there is no image but a video exists, or when both exist and
		// preferVideo is set.
		if (image != null && data.hasVideo() && mediaView.preferVideo || image == null && data.hasVideo()) {
			mediaView.playerView = mediaView.findViewById(R.id.mad_player_view);
			mediaView.volumeUpButton = mediaView.findViewById(R.id.mad_volume_up);
			mediaView.volumeOffButton = mediaView.findViewById(R.id.mad_volume_off);
			mediaView.volumeUpButton.setOnClickListener(mediaView.muteListener);
			mediaView.volumeOffButton.setOnClickListener(mediaView.unmuteListener);
			mediaView.posterImage.setVisibility(View.GONE);
			mediaView.playerContainer.setVisibility(View.VISIBLE);
			mediaView.initPlayer();
		} else {
			mediaView.playerContainer.setVisibility(View.GONE);
			mediaView.posterImage.setVisibility(View.VISIBLE);
		}
		// The bitmap is set even in video mode, so the poster fallback in MediaView has an image
		// to show.
		if (image != null) {
			mediaView.posterImage.setImageBitmap(image);
		} else {
			// E.g. no image and no video: the else branch shows the poster, then this hides it, so
			// neither media is visible.
			mediaView.posterImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Same choice as the bitmap version, but the poster is loaded from data.cover when hasImage is
	 * true.
	 */
	public void setMediaView(MediaView mediaView, boolean hasImage, NativeMAdDetails data) {
		this.mediaView = mediaView;
		mediaView.adDetails = data;
		mediaView.posterImage = mediaView.findViewById(R.id.mad_ad_image);
		mediaView.playerContainer = mediaView.findViewById(R.id.mad_child_player_view);
		// E.g. cover present, video present, preferVideo false: the poster branch runs.
		if (hasImage && data.hasVideo() && mediaView.preferVideo || !hasImage && data.hasVideo()) {
			mediaView.playerView = mediaView.findViewById(R.id.mad_player_view);
			mediaView.volumeUpButton = mediaView.findViewById(R.id.mad_volume_up);
			mediaView.volumeOffButton = mediaView.findViewById(R.id.mad_volume_off);
			mediaView.volumeUpButton.setOnClickListener(mediaView.muteListener);
			mediaView.volumeOffButton.setOnClickListener(mediaView.unmuteListener);
			mediaView.posterImage.setVisibility(View.GONE);
			mediaView.playerContainer.setVisibility(View.VISIBLE);
			mediaView.initPlayer();
		} else {
			mediaView.playerContainer.setVisibility(View.GONE);
			mediaView.posterImage.setVisibility(View.VISIBLE);
		}
		if (hasImage) {
			// The cover is loaded even in video mode, for the same fallback.
			ImageLoader.load(data.cover, mediaView.posterImage);
		} else {
			mediaView.posterImage.setVisibility(View.GONE);
		}
	}
}
