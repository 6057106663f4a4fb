/*
 * Fills its parent and binds a NativeMAdDetails to views, keeping the AdChoices badge added by
 * BaseAdView. setClickableViews gives all the given views one shared click listener, and both
 * setMediaView overloads fill a MediaView's fields from its layout, then show either video or
 * image. openLink hands market links and http or https links to IntentUtils and ignores any other
 * scheme.
 */
package androidx.appcompat.mad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.mad.model.NativeMAdDetails;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.IntentUtils;
import unnamed.NativeAdCallback;
import unnamed.NativeClickListener;
import unnamed.ViewIds;

public class NativeAdView extends BaseAdView {

  /**
   * The MediaView most recently passed to either setMediaView overload.
   */
  public MediaView mediaView;

  public NativeAdView(Context context) {
    this(context, null);
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * The list itself must be non-null; null entries inside it are skipped.
   */
  public final void setClickableViews(
      List<View> views,
      NativeMAdDetails details,
      NativeAdCallback callback) {
    final NativeClickListener clickListener = new NativeClickListener(this, details, callback,
        0);
    for (View view : views) {
      if (view != null) {
        view.setOnClickListener(clickListener);
      }
    }
  }

  /**
   * Video is chosen when the ad has video and either no image is given or the MediaView's random
   * flag is true; e.g. image given, video present, flag false shows the image. With no image and
   * no video both views end up hidden.
   */
  @Deprecated
  public void setMediaView(MediaView mediaView, Bitmap image,
      NativeMAdDetails details) {
    this.mediaView = mediaView;
    mediaView.adDetails = details;

    // The layout must contain these ids; when video is chosen the volume views are used without
    // null checks.
    mediaView.imageView = mediaView.findViewById(ViewIds.mad_ad_image);
    mediaView.childPlayerView = mediaView.findViewById(ViewIds.mad_child_player_view);

    if ((image != null && details.hasVideo() && mediaView.showVideo)
        || (image == null && details.hasVideo())) {

      mediaView.playerView = mediaView.findViewById(ViewIds.mad_player_view);

      mediaView.volumeUpView = mediaView.findViewById(ViewIds.mad_volume_up);
      mediaView.volumeOffView = mediaView.findViewById(ViewIds.mad_volume_off);

      mediaView.volumeUpView.setOnClickListener(mediaView.volumeUpListener);
      mediaView.volumeOffView.setOnClickListener(mediaView.volumeOffListener);

      mediaView.imageView.setVisibility(View.GONE);
      mediaView.childPlayerView.setVisibility(View.VISIBLE);

      mediaView.startPlayback();
    } else {
      mediaView.childPlayerView.setVisibility(View.GONE);
      mediaView.imageView.setVisibility(View.VISIBLE);
    }

    if (image != null) {
      mediaView.imageView.setImageBitmap(image);
    } else {
      mediaView.imageView.setVisibility(View.GONE);
    }
  }

  public static void openLink(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    if (url.startsWith("market://")) {
      IntentUtils.openMarketLink(context, url);
    } else if (url.startsWith("http://") || url.startsWith("https://")) {
      IntentUtils.openWebLink(context, url);
    }
  }

  /**
   * The boolean plays the part the image played in the other overload: false with video present
   * always picks video and hides the image; true with video present picks video only when the
   * MediaView's random flag is true.
   */
  public void setMediaView(MediaView mediaView, boolean showVideo,
      NativeMAdDetails details) {
    this.mediaView = mediaView;
    mediaView.adDetails = details;

    mediaView.imageView = mediaView.findViewById(ViewIds.mad_ad_image);
    mediaView.childPlayerView = mediaView.findViewById(ViewIds.mad_child_player_view);

    if ((showVideo && details.hasVideo() && mediaView.showVideo)
        || (!showVideo && details.hasVideo())) {

      mediaView.playerView = mediaView.findViewById(ViewIds.mad_player_view);

      mediaView.volumeUpView = mediaView.findViewById(ViewIds.mad_volume_up);
      mediaView.volumeOffView = mediaView.findViewById(ViewIds.mad_volume_off);

      mediaView.volumeUpView.setOnClickListener(mediaView.volumeUpListener);
      mediaView.volumeOffView.setOnClickListener(mediaView.volumeOffListener);

      mediaView.imageView.setVisibility(View.GONE);
      mediaView.childPlayerView.setVisibility(View.VISIBLE);

      mediaView.startPlayback();
    } else {
      mediaView.childPlayerView.setVisibility(View.GONE);
      mediaView.imageView.setVisibility(View.VISIBLE);
    }

    if (showVideo) {
      // The cover is loaded even when video is chosen, so the hidden image is ready if
      // startPlayback falls back to it.
      ImageLoader.load(details.cover, mediaView.imageView);
    } else {
      mediaView.imageView.setVisibility(View.GONE);
    }
  }
}
