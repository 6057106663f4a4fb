/*
 * Shows either a still image or a muted video for a NativeMAdDetails, inside a layout inflated at
 * construction. NativeAdView.setMediaView fills adDetails, imageView, childPlayerView, playerView
 * and the volume views from that layout before calling startPlayback, so they are null until then.
 * The player is built on first playback, and on detach it is either released or only paused,
 * depending on adRecycler.
 */
package androidx.appcompat.mad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.mad.model.NativeMAdDetails;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Collections;
import java.util.Random;

import unnamed.LayoutIds;
import unnamed.MediaItemBuilder;
import unnamed.NativeVideoController;
import unnamed.PlaybackItem;
import unnamed.PlayerBuilder;
import unnamed.PlayerListener;
import unnamed.StyleableAttrs;
import unnamed.VolumeClickListener;

public class MediaView extends FrameLayout {

  public static final int DEFAULT_MEDIA_VIEW_ID = 0;
  /**
   * Picked at random at inflation; NativeAdView uses it to choose video over image when both are
   * available, so about half of the views choose video.
   */
  public boolean showVideo;
  public NativeMAdDetails adDetails;
  public View childPlayerView;
  public View volumeUpView;
  public View volumeOffView;
  public PlayerView playerView;
  public NativeVideoController player;
  public ImageView imageView;
  /**
   * False releases the player on detach; true only pauses it, so the same player is reused on the
   * next startPlayback.
   */
  public boolean adRecycler;

  /**
   * Index 0 and 1 select the two volume actions; NativeAdView attaches them to the volume-up and
   * volume-off views.
   */
  public final VolumeClickListener volumeUpListener = new VolumeClickListener(this, 0);
  public final VolumeClickListener volumeOffListener = new VolumeClickListener(this, 1);

  public MediaView(Context context) {
    this(context, null);
  }

  public MediaView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context, attrs);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inflateLayout(context, attrs);
  }

  /**
   * A layout given by the ad_media_view_layout_id attribute replaces the default, which is kept if
   * the lookup fails; the array is recycled after the read and the layout is inflated into this
   * view.
   */
  public final void inflateLayout(Context context, AttributeSet attrs) {
    int resId = LayoutIds.mad_media_view;

    if (attrs != null) {
      final TypedArray array = context
          .obtainStyledAttributes(attrs, StyleableAttrs.MediaView);
      try {
        resId = array
            .getResourceId(StyleableAttrs.MediaView_ad_media_view_layout_id, resId);
      } catch (Throwable ignore) {
      }
      array.recycle();
    }

    inflate(context, resId, this);
    showVideo = new Random().nextBoolean();
  }

  /**
   * Needs playerView and adDetails set first; if either is null the exception is caught and the
   * image fallback below is used. A null video string leaves the item's uri null.
   */
  public final void startPlayback() {
    try {
      final Context context = getContext();

      if (player == null) {
        player = new PlayerBuilder(context).build();
        player.addListener(new PlayerListener(this, 1));
      }

      playerView.setKeepContentOnPlayerReset(true);
      playerView.setPlayer(player);

      final String video = adDetails.video;
      final MediaItemBuilder builder = new MediaItemBuilder(1);
      builder.uri = video == null ? null : Uri.parse(video);
      final PlaybackItem mediaItem = builder.build();
      player.setMediaItems(Collections.singletonList(mediaItem));
      // Starts muted; playback begins once preparation has buffered enough, because playWhenReady
      // is set.
      player.setVolume(0f);
      player.prepare();
      player.setPlayWhenReady(true);

    } catch (Throwable e) {
      // The fallback needs both views; if either is unassigned the current visibility stays as it
      // is.
      if (imageView != null && childPlayerView != null) {
        try {
          imageView.setVisibility(VISIBLE);
          childPlayerView.setVisibility(GONE);
        } catch (Throwable ignore) {
        }
      }
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    if (!adRecycler) {
      if (player != null) {
        try {
          player.release();
        } catch (Throwable ignore) {
        }
        // Cleared so the next startPlayback builds a fresh player.
        player = null;
      }
    } else {
      try {
        if (player != null && player.isPlaying()) {
          player.setPlayWhenReady(false);
        }
      } catch (Throwable ignore) {
      }
    }
  }

  public void setAdRecycler(boolean adRecycler) {
    this.adRecycler = adRecycler;
  }

  /**
   * Clicks go only to the inner image, not to this container or the video; before imageView is
   * assigned the listener is dropped.
   */
  @Override
  public void setOnClickListener(View.OnClickListener l) {
    if (imageView != null) {
      imageView.setOnClickListener(l);
    }
  }

  /**
   * Returns 0 when there is no player or the query throws.
   */
  public long getPositionMs() {
    try {
      if (player != null) {
        return player.getCurrentPosition();
      }
    } catch (Throwable ignore) {
    }
    return 0;
  }
}
