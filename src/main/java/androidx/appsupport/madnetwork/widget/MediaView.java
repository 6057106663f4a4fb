/*
 * Shows a native ad's media as either a poster image or a muted, auto-playing ExoPlayer video.
 * NativeAdView.setMediaView fills the view fields, chooses the mode and calls initPlayer, and the
 * two sound buttons switch the volume between 0 and 1. A player failure at setup or during
 * playback falls back to the poster, and the end of playback rewinds and pauses. On detach the
 * player is released and nulled, or only paused when adRecycler is set.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.List;
import java.util.Random;

import unnamed.AdConfig;

public class MediaView extends FrameLayout {

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Null until setMediaView looks them up, which is why both fallback paths check them.
	 */
	public ImageView posterImage;
	public View playerContainer;

	public View volumeUpButton, volumeOffButton;
	public NativeMAdDetails adDetails;
	public PlayerView playerView;
	/**
	 * Created lazily by initPlayer and nulled after release, here or by FrameAdLayout.
	 */
	public SimpleExoPlayer player;

	/**
	 * preferVideo picks video over the poster when both exist; adRecycler keeps the player alive
	 * across detach.
	 */
	public boolean preferVideo, adRecycler;

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.mad_media_view, this);
		// A coin flip per instance; it only matters when an ad has both an image and a video.
		preferVideo = new Random().nextBoolean();
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, R.layout.mad_media_view, this);
		preferVideo = new Random().nextBoolean();
	}

	/**
	 * Needs playerView and adDetails set first; any failure, such as either being null, lands in
	 * the catch and shows the poster.
	 */
	public final void initPlayer() {
		try {
			final Context context = getContext();
			final DefaultTrackSelector trackSelector = new DefaultTrackSelector();
			// An existing player is reused, so the event listener is added only once per player.
			if (player == null) {
				player = AdConfig.createPlayer(context, trackSelector);
				final PlayerEventListener eventListener = new PlayerEventListener();
				player.addListener(eventListener);
			}
			// Keeps the last frame on screen if the player is reset.
			playerView.setKeepContentOnPlayerReset(true);
			playerView.setPlayer(player);
			final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
			final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(adDetails.video)));
			player.setVolume(0.0f); // Mute by default
			player.prepare(mediaSource); // Initializing media
			player.setPlayWhenReady(true); // Play when ready
		} catch (Throwable t) {
			if (posterImage != null && playerContainer != null) {
				try {
					posterImage.setVisibility(View.VISIBLE);
					playerContainer.setVisibility(View.GONE);
				} catch (Throwable tt) { /* IGNORE */}
			}
		}
	}

	/**
	 * Returns 0 when there is no player or the call fails.
	 */
	public long getPositionMs() {
		try {
			if (player != null) return player.getCurrentPosition();
		} catch (Throwable t) { /* IGNORE */}
		return 0L;
	}

	/**
	 * Attached to volumeUpButton: sets volume 0 and swaps to volumeOffButton; with no player the
	 * buttons stay as they are.
	 */
	public final View.OnClickListener muteListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			if (player == null) return;
			try {
				player.setVolume(0.0f);
				v.setVisibility(View.GONE);
				volumeOffButton.setVisibility(View.VISIBLE);
			} catch (Throwable t) { /* IGNORE */}
		}
	};

	/**
	 * Mirror of muteListener for volumeOffButton, restoring full volume 1.
	 */
	public final View.OnClickListener unmuteListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			if (player == null) return;
			try {
				player.setVolume(1f);
				v.setVisibility(View.GONE);
				volumeUpButton.setVisibility(View.VISIBLE);
			} catch (Throwable t) { /* IGNORE */}
		}
	};

	/**
	 * Only errors and the ended state are acted on; the other callbacks do nothing.
	 */
	public final class PlayerEventListener implements Player.EventListener {

		@Override
		public final void onEvents(Player player, Player.Events events) { /* IGNORE */ }

		@Override
		public final void onMediaItemTransition(MediaItem mediaItem, int reason) { /* IGNORE */ }

		@Override
		public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { /* IGNORE */ }

		@Override
		public final void onStaticMetadataChanged(List<Metadata> metadataList) { /* IGNORE */ }

		@Override
		public final void onRepeatModeChanged(int repeatMode) { /* IGNORE */ }

		@Override
		public final void onLoadingChanged(boolean isLoading) { /* IGNORE */ }

		@Override
		public final void onSeekProcessed() { /* IGNORE */ }

		@Override
		public final void onPlayerError(ExoPlaybackException error) {
			// Same fallback as initPlayer's catch: hide the player, show the poster.
			if (posterImage != null && playerContainer != null) {
				try {
					posterImage.setVisibility(View.VISIBLE);
					playerContainer.setVisibility(View.GONE);
				} catch (Throwable t) { /* IGNORE */}
			}
		}

		@Override
		public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { /* IGNORE */ }

		@Override
		public final void onPlayerStateChanged(boolean playWhenReady, int state) {
			// Once ended, rewinding to 0 and pausing leaves the first frame
			// visible.
			if (Player.STATE_ENDED == state) { // Playback ended: stop and rewind
				try {
					// This is MediaView's player field, not a callback parameter.
					player.setPlayWhenReady(false);
					player.seekTo(/*positionMs: */0);
				} catch (Throwable t) { /* IGNORE */}
			}
		}

		@Override
		public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { /* IGNORE */ }

		@Override
		public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { /* IGNORE */ }
	}

	/**
	 * Read only in onDetachedFromWindow, so it must be set before the view detaches to take
	 * effect.
	 */
	public void setAdRecycler(boolean adRecycler) {
		this.adRecycler = adRecycler;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Only the ad image receives the click listener
		if (posterImage != null) {
			// Calls made before setMediaView sets posterImage are dropped, and the video area
			// never gets the listener.
			posterImage.setOnClickListener(onClickListener);
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!adRecycler) {
			if (player != null) {
				try {
					player.release();
				} catch (Throwable t) { /* IGNORE */}
				// The null lets a later initPlayer create a new player instead of reusing a
				// released one.
				player = null;
			}
		} else {
			// Recycled views keep their player paused; nothing in this class resumes it on
			// reattach.
			try {
				if (player != null && player.isPlaying()) { // Pause if playing
					player.setPlayWhenReady(false);
				}
			} catch (Throwable t) { /* IGNORE */}
		}
	}
}
