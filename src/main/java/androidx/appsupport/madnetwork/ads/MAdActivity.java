/*
 * Full-screen interstitial for a house ad passed as the "data" extra, with a countdown length in
 * the "delay" extra. Without an available cover image it uses a simple layout; otherwise it picks
 * one of two layouts at random and in the second may play a muted video. A countdown on the
 * main-looper handler hides the skip text and shows the back button, which only then closes the
 * ad. Shown, click and close reports are posted as task objects to that handler and cancelled in
 * onDestroy. An ad click opens the link and sets pendingBackPress, so returning to this screen
 * closes the ad.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.List;
import java.util.Random;

import unnamed.AdConfig;
import unnamed.AdUtils;
import unnamed.FormatUtil;
import unnamed.ImageLoader;
import unnamed.PermissionState;

public class MAdActivity extends AppCompatActivity {

    public NativeMAdDetails adDetails;
    public TextView skipAdText;
    public View backButton;
    public ImageView adImage;
    /**
     * Default 3 seconds, replaced in onCreate by the "delay" extra.
     */
    public int countdownSeconds = 3;

    public final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the countdown ends do nothing. Example: with delay 3 the button works
            // after the third one-second tick.
            if (countdownSeconds <= 0) {
                onBackPressed();
            }
        }
    };

    public final View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // If opening the link throws, neither the pending close nor the click report
                // happens.
                NativeAdView.openLink(MAdActivity.this, adDetails.url);
                pendingBackPress = true;
                handler.post(reportClickTask);
            } catch (Throwable ignored) {}
        }
    };

    /**
     * Main-looper handler that runs the countdown and all report tasks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only ended playback and errors are acted on; every other callback is left empty.
     */
    public final class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            try {
                // rewind and stop once playback has ended
                if (Player.STATE_ENDED == state) {
                    // Ended playback is paused and rewound to the start rather than released.
                    player.setPlayWhenReady(false);
                    player.seekTo(0L);
                }
            } catch (Throwable ignored) {}
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A playback error swaps the video area back to the cover image.
            showNoVideo();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onEvents(Player player, Player.Events events) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int reason) {

        }

        @Override
        public void onStaticMetadataChanged(List<Metadata> metadataList) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        }

        @Override
        public void onPlaybackStateChanged(int state) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffle) {

        }
    }

    /**
     * One tick per second. Example with delay 3: after 1 s the text shows 2, after 2 s it shows 1,
     * after 3 s the text hides and the back button appears, and no further tick is posted.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    skipAdText.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    skipAdText.setText(String.valueOf(countdownSeconds));
                    handler.postDelayed(this, 1000L);
                }
            } catch (Throwable ignored) {}
        }
    };

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public View childPlayerView;
    public View volumeUpButton, volumeOffButton;

    /**
     * Single instances are posted each time, so removeCallbacks in onDestroy can cancel any still
     * queued.
     */
    public final ReportCloseTask reportCloseTask = new ReportCloseTask();
    public final ReportClickTask reportClickTask = new ReportClickTask();
    public final ReportShownTask reportShownTask = new ReportShownTask();

    /**
     * Muting hides the tapped volume-up button and shows the volume-off button; unmuting reverses
     * this.
     */
    public final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(0);
                    v.setVisibility(View.GONE);
                    volumeOffButton.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) {}
            }
        }
    };

    public final View.OnClickListener unmuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(1.0f);
                    v.setVisibility(View.GONE);
                    volumeUpButton.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) {}
            }
        }
    };

    @Override
    public final void onBackPressed() {
        // Reports the close through the shared relay on the main looper, after this message, not inline.
        handler.post(reportCloseTask);
        // Runs after the close task is queued, so the close is reported even as the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        try {
            // pausedOnPause is set only when the video was actually playing, so onResume does not
            // start a video that was stopped.
            if (player != null && player.isPlaying()) {
                player.setPlayWhenReady(false);
                pausedOnPause = true;
            }

        } catch (Throwable ignored) {}
        super.onPause();
    }

    public boolean pendingBackPress, pausedOnPause;
    @Override
    public final void onResume() {
        super.onResume();
        // A video paused by onPause plays on.
        if (player != null && pausedOnPause) player.setPlayWhenReady(true);
        pausedOnPause = false;
        // Set by an ad click: coming back from the opened link closes the ad and reports the
        // close.
        if (pendingBackPress) {
            pendingBackPress = false;
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // With no ad data the close is still reported and the activity ends at once.
        adDetails = intent != null ? intent.getParcelableExtra("data") : null;
        countdownSeconds = intent != null ? intent.getIntExtra("delay", 3) : 3;

        if (adDetails == null) {
            handler.post(reportCloseTask);
            finish();
            return;
        }

        // Requested before any setContentView call, which the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Without an available cover image the simple layout shows only icon, title and body.
        if (!AdUtils.isImageAvailable(this, adDetails.cover)) {
            setContentView(R.layout.mad_layout_simple_interstitial);

            skipAdText = findViewById(R.id.mad_skip_ad);
            backButton = findViewById(R.id.mad_back);

            final ImageView icon = findViewById(R.id.mad_ad_icon);
            final TextView title = findViewById(R.id.mad_ad_title);
            final TextView description = findViewById(R.id.mad_ad_body);

            backButton.setOnClickListener(skipClickListener);
            icon.setOnClickListener(adClickListener);
            title.setOnClickListener(adClickListener);
            findViewById(R.id.mad_get_app).setOnClickListener(adClickListener);
            findViewById(R.id.mad_ad_cta).setOnClickListener(adClickListener);

            ImageLoader.load(adDetails.icon, icon);

            title.setText(adDetails.hasTitle() ? FormatUtil.toDisplayText(adDetails.title) : "");
            description.setText(adDetails.hasBody() ? FormatUtil.toDisplayText(adDetails.body) : "");

            skipAdText.setText(String.valueOf(countdownSeconds));
            skipAdText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            // Countdown ticks start one second later; the shown report is queued right away and
            // runs once.
            handler.postDelayed(countdownRunnable, 1000L);
            handler.post(reportShownTask);

            return;
        }

        final Random random = new Random();
        // Chooses between the two image layouts with equal chance.
        final boolean useSecondLayout = random.nextBoolean();

        setContentView(useSecondLayout ? R.layout.mad_layout_interstitial2 : R.layout.mad_layout_interstitial);

        skipAdText = findViewById(R.id.mad_skip_ad);
        backButton = findViewById(R.id.mad_back);

        adImage = findViewById(R.id.mad_ad_image);

        final ImageView icon = findViewById(R.id.mad_ad_icon);
        final TextView title = findViewById(R.id.mad_ad_title);
        // The title2 and sponsored views are null-checked because a layout may not contain them.
        final TextView title2 = findViewById(R.id.mad_ad_title2);
        final TextView description = findViewById(R.id.mad_ad_body);
        final TextView sponsored = findViewById(R.id.mad_ad_sponsored);

        backButton.setOnClickListener(skipClickListener);
        adImage.setOnClickListener(adClickListener);
        icon.setOnClickListener(adClickListener);
        title.setOnClickListener(adClickListener);
        findViewById(R.id.mad_get_app).setOnClickListener(adClickListener);
        findViewById(R.id.mad_ad_cta).setOnClickListener(adClickListener);

        final CharSequence displayTitle = adDetails.hasTitle() ? FormatUtil.toDisplayText(adDetails.title) : "";
        if (title2 != null) {
            title2.setText(displayTitle);
            title2.setOnClickListener(adClickListener);
        }

        if (sponsored != null) {
            // Sponsored text is shown only when non-empty and hidden otherwise.
            sponsored.setText(adDetails.sponsored != null && adDetails.sponsored.length() > 0 ? adDetails.sponsored : "");
            sponsored.setVisibility(adDetails.sponsored != null && adDetails.sponsored.length() > 0 ? View.VISIBLE : View.GONE);
        }

        title.setText(displayTitle);
        description.setText(adDetails.hasBody() ? FormatUtil.toDisplayText(adDetails.body) : "");

        ImageLoader.load(adDetails.icon, icon);
        ImageLoader.load(adDetails.cover, adImage);
        skipAdText.setText(String.valueOf(countdownSeconds));
        skipAdText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        handler.postDelayed(countdownRunnable, 1000L);
        handler.post(reportShownTask);

        childPlayerView = findViewById(R.id.mad_child_player_view);

        // Video needs the second layout, a video URL and a second coin flip, so about 1/2 × 1/2 =
        // 1/4 of covered ads that have video play it.
        if (useSecondLayout && adDetails.hasVideo() && random.nextBoolean()) {

            playerView = findViewById(R.id.mad_player_view);
            volumeUpButton = findViewById(R.id.mad_volume_up);
            volumeOffButton = findViewById(R.id.mad_volume_off);
            // Volume buttons may be absent from the layout, so each gets its listener only when
            // found.
            if (volumeUpButton != null) {
                volumeUpButton.setOnClickListener(muteClickListener);
            }

            if (volumeOffButton != null) {
                volumeOffButton.setOnClickListener(unmuteClickListener);
            }

            if (adImage != null) adImage.setVisibility(View.GONE);
            if (childPlayerView != null) childPlayerView.setVisibility(View.VISIBLE);

            try {

                final DefaultTrackSelector selector = new DefaultTrackSelector();

                // A player is created and gets its listener only once; onDestroy releases it and
                // sets it back to null.
                if (player == null) {
                    player = AdConfig.createPlayer(this, selector);
                    player.addListener(new PlayerEventListener());
                }

                playerView.setKeepContentOnPlayerReset(true);
                playerView.setPlayer(player);

                // Streams the video URL through a progressive source that uses the app's user
                // agent and a shared bandwidth meter.
                MediaSource video = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()), DefaultBandwidthMeter.getSingletonInstance(this))).createMediaSource(MediaItem.fromUri(adDetails.video));
                // Playback starts muted; the volume buttons change it later.
                player.setVolume(0);
                player.prepare(video);
                player.setPlayWhenReady(true);

            } catch (Throwable e) {
                // fall back to the cover image when the video can't be played
                showNoVideo();
            }
        } else {
            if (adImage != null) adImage.setVisibility(View.VISIBLE);
            if (childPlayerView != null) childPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cover image instead of the video area; nothing changes while PermissionState
     * reports blocked.
     */
    void showNoVideo() {
        try {
            if (!PermissionState.isBlocked(this)) {
                if (adImage != null) adImage.setVisibility(View.VISIBLE);
                if (childPlayerView != null) childPlayerView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public final void onDestroy() {
        // Releases the player first so no playback callback arrives after teardown.
        if (player != null) {
            try {
                player.release();
            } catch (Throwable ignored) {}
            player = null;
        }
        try {
            // Drops any pending countdown tick and report still queued on the handler.
            handler.removeCallbacks(countdownRunnable);
            handler.removeCallbacks(reportCloseTask);
            handler.removeCallbacks(reportClickTask);
            handler.removeCallbacks(reportShownTask);
        } catch (Throwable ignored) {}
        super.onDestroy();
    }
}
