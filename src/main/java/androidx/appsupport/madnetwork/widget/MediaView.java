package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;
import java.util.Random;

import unnamed.LayoutRes;
import unnamed.Timeline;
import unnamed.TrackSelectionArray;
import unnamed.AdConfig;
import unnamed.DataSourceFactory;
import unnamed.MediaController;
import unnamed.Util;
import unnamed.PlayerDefaults;
import unnamed.PlaybackParameters;
import unnamed.Player;
import unnamed.PlaybackItem;
import unnamed.MediaSource;

/**
 * Shows an ad either as a poster image or as muted autoplay video; NativeAdView.setMediaView wires
 * the child views before use.
 */
public class MediaView extends FrameLayout {

	public static final int DEFAULT_FLAG = 0;

	public ImageView posterImage;
	public View playerContainer;

	public View volumeUpButton, volumeOffButton;
	public NativeMAdDetails adDetails;
	public PlayerView playerView;
	public MediaController player;

	/**
	 * randomFlag picks video over the poster when both exist; adRecycler keeps the player alive
	 * across detach.
	 */
	public boolean randomFlag, adRecycler;

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, LayoutRes.mad_media_view, this);
		// Chosen once per instance, so a reused view keeps the same image-or-video choice.
		randomFlag = new Random().nextBoolean();
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, LayoutRes.mad_media_view, this);
		randomFlag = new Random().nextBoolean();
	}

	/**
	 * Requires playerView and adDetails to be set; any failure falls back to showing the poster
	 * image.
	 */
	public final void initPlayer() {
		try {
			final Context context = getContext();
			final DefaultTrackSelector trackSelector = new DefaultTrackSelector();
			// An existing player is reused so rebinding does not create a second player or
			// listener.
			if (player == null) {
				player = AdConfig.createPlayer(context, trackSelector);
				final PlayerEventListener eventListener = new PlayerEventListener();
				player.core.addListener(eventListener);
			}
			playerView.setKeepContentOnPlayerReset(true);
			playerView.setPlayer(player);
			final DataSourceFactory dataSourceFactory = new DataSourceFactory(context, Util.getUserAgent(context));
			final MediaSource mediaSource = new MediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(adDetails.video));
			// Starts muted; the volume buttons toggle between 0 and 1.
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

	public long getPositionMs() {
		try {
			if (player != null) return player.getCurrentPosition();
		} catch (Throwable t) { /* IGNORE */}
		// Zero when there is no player or the query fails.
		return 0L;
	}

	/**
	 * Set on the volume-up button: tapping it mutes and swaps in the volume-off button.
	 */
	public final View.OnClickListener muteListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			// Without a player the buttons stay as they are.
			if (player == null) return;
			try {
				player.setVolume(0.0f);
				v.setVisibility(View.GONE);
				volumeOffButton.setVisibility(View.VISIBLE);
			} catch (Throwable t) { /* IGNORE */}
		}
	};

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

	public final class PlayerEventListener implements Player.EventListener {

		@Override
		public final void onEvents(Player.Events events) { /* IGNORE */ }

		@Override
		public final void onTimelineReasonChanged(int timelineChangeReason) { /* IGNORE */ }

		@Override
		public final void onTimelineChanged(Timeline timeline, int reason) {
			PlayerDefaults.onTimelineChanged(this, timeline, reason);
		}

		@Override
		public final void onPlaybackItemTransition(PlaybackItem mediaItem, int reason) { /* IGNORE */ }

		@Override
		public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { /* IGNORE */ }

		@Override
		public final void onLoadingReasonChanged(int loadingReason) { /* IGNORE */ }

		@Override
		public final void onMetadataChanged(List metadataList) { /* IGNORE */ }

		@Override
		public final void onSeekReasonChanged(int seekReason, boolean shuffleModeEnabled) { /* IGNORE */ }

		@Override
		public final void onPlaybackReset() { /* IGNORE */ }

		@Override
		public final void onFirstFrameRendered() { /* IGNORE */ }

		@Override
		public final void onDeviceMutedChanged(boolean isDeviceVolumeMuted) { /* IGNORE */ }

		@Override
		public final void onRepeatModeChanged(int repeatMode) { /* IGNORE */ }

		@Override
		public final void onPlaybackIdle() { /* IGNORE */ }

		@Override
		public final void onLoadingChanged(boolean isLoading) { /* IGNORE */ }

		@Override
		public final void onSeekProcessed() { /* IGNORE */ }

		@Override
		public final void onPlayerError(ExoPlaybackException error) {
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
		public final void onPlayerStateChanged(int state, boolean playWhenReady) {
			// State 4 is treated as ended; rewinding to 0 and pausing leaves the first frame
			// visible.
			if (4 == state) { // Playback ended: stop and rewind
				try {
					player.setPlayWhenReady(false);
					player.seekTo(/*positionMs: */0);
				} catch (Throwable t) { /* IGNORE */}
			}
		}

		@Override
		public final void onShuffleModeChanged(int shuffleModeEnabled) { /* IGNORE */ }

		@Override
		public final void onPlayWhenReadyChanged(boolean playWhenReady) { /* IGNORE */ }
	}

	public void setAdRecycler(boolean adRecycler) {
		this.adRecycler = adRecycler;
	}

	/**
	 * The container itself never becomes clickable; before posterImage is bound the listener is
	 * dropped.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Only the ad image receives the click listener
		if (posterImage != null) {
			posterImage.setOnClickListener(onClickListener);
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Non-recycled views release the player on detach; recycled ones only pause, so the player
		// is reused when reattached.
		if (!adRecycler) {
			if (player != null) {
				try {
					player.release();
				} catch (Throwable t) { /* IGNORE */}
				player = null;
			}
		} else {
			try {
				if (player != null && player.isPlaying()) { // Pause if playing
					player.setPlayWhenReady(false);
				}
			} catch (Throwable t) { /* IGNORE */}
		}
	}
}
