/*
 * Shows one full-screen interstitial ad built from the NativeMAdDetails passed in the launching
 * Intent, and finishes straight away when none is supplied. onCreate picks one of three layouts: a
 * simple one when the cover is not available, otherwise one of two image layouts chosen at random,
 * the second of which may instead play the ad's video muted through an ExoPlayer-based controller.
 * Back presses are ignored while delaySeconds is above zero. The lifecycle callbacks pause and
 * resume the player, replay a deferred back press, and cancel every posted task when the activity
 * is destroyed.
 */
package androidx.appcompat.mad.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.mad.model.NativeMAdDetails;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Collections;
import java.util.Random;

import unnamed.ActionClickListener;
import unnamed.AdConfig;
import unnamed.CoverChecker;
import unnamed.MAdTask;
import unnamed.MediaItemBuilder;
import unnamed.NativeVideoController;
import unnamed.PlayerBuilder;
import unnamed.PlayerListener;
import unnamed.ImageLoader;
import unnamed.LayoutRes;
import unnamed.HashUtil;
import unnamed.ViewIds;

public class MAdActivity extends AppCompatActivity {

  public static final int NONE = 0;
  /**
   * Shared click handlers: back and ad taps go through ActionClickListener with distinct integer
   * selectors, so every tappable ad view in any layout shares the same adClickListener.
   */
  public final ActionClickListener backClickListener = new ActionClickListener(this, 0);
  public final ActionClickListener adClickListener = new ActionClickListener(this, 1);

  public NativeMAdDetails adDetails;

  public ImageView adImageView;
  public TextView skipAdView;

  public View backView;

  public PlayerView playerView;
  public View childPlayerView;

  public View volumeUpView;
  public View volumeOffView;

  /**
   * Field default of 3 matches the fallback used when the Intent lacks a "delay" extra.
   */
  public int delaySeconds = 3;
  public NativeVideoController player;

  /**
   * Checked and cleared in onResume, which then calls onBackPressed once.
   */
  public boolean backPressedPending;
  /**
   * Records that onPause, not the user, stopped the video, so onResume only restarts playback it
   * paused itself.
   */
  public boolean pausedOnPause;

  /**
   * Bound to the main looper so every posted MAdTask runs on the UI thread; all four are removed
   * in onDestroy.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final MAdTask countdownTask = new MAdTask(this, 0);
  public final MAdTask backTask = new MAdTask(this, 1);
  public final MAdTask cleanupTask = new MAdTask(this, 2);
  public final MAdTask initialTask = new MAdTask(this, 3);
  public final ActionClickListener volumeUpClickListener = new ActionClickListener(this, 2);
  public final ActionClickListener volumeOffClickListener = new ActionClickListener(this, 3);

  @Override
  public final void onBackPressed() {
    // While delaySeconds is above zero the press is swallowed entirely: backTask is not posted and
    // the activity stays open.
    if (delaySeconds <= 0) {
      handler.post(backTask);
      super.onBackPressed();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // A missing Intent leaves adDetails null, and the default of 3 below keeps the delay rule in
    // force.
    adDetails = intent != null ? intent.getParcelableExtra("data") : null;
    delaySeconds = intent != null ? intent.getIntExtra("delay", 3) : 3;
    if (adDetails == null) {
      handler.post(backTask);
      finish();
      return;
    }
    // Must precede setContentView; Android rejects window features requested after content has
    // been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    if (window != null) {
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    // Falls back to the simple layout, which has no cover image or player, when CoverChecker
    // reports the cover unusable.
    if (!CoverChecker.isAvailable(this, adDetails.cover)) {
      setContentView(LayoutRes.mad_layout_simple_interstitial);
      skipAdView = findViewById(ViewIds.mad_skip_ad);
      backView = findViewById(ViewIds.mad_back);
      ImageView adIconView = findViewById(ViewIds.mad_ad_icon);
      TextView adTitleView = findViewById(ViewIds.mad_ad_title);
      TextView adBodyView = findViewById(ViewIds.mad_ad_body);
      backView.setOnClickListener(backClickListener);
      adIconView.setOnClickListener(adClickListener);
      adTitleView.setOnClickListener(adClickListener);
      findViewById(ViewIds.mad_get_app).setOnClickListener(adClickListener);
      findViewById(ViewIds.mad_ad_cta).setOnClickListener(adClickListener);
      ImageLoader.load(adDetails.icon, adIconView);
      // Empty or null title and body show as blank text rather than the string "null".
      adTitleView.setText(adDetails.hasTitle() ? HashUtil.toDisplayText(adDetails.title) : "");
      adBodyView.setText(adDetails.hasBody() ? HashUtil.toDisplayText(adDetails.body) : "");
      // The skip view starts showing the full delay and the back view is hidden; countdownTask is
      // first posted one second later while initialTask runs on the next loop pass.
      skipAdView.setText(String.valueOf(delaySeconds));
      skipAdView.setVisibility(View.VISIBLE);
      backView.setVisibility(View.GONE);
      handler.postDelayed(countdownTask, 1000L);
      handler.post(initialTask);
      return;
    }
    Random random = new Random();
    // The same Random later decides on video, so with a video present the player path is taken
    // with odds of one in four: both nextBoolean calls must return true.
    boolean useLayout2 = random.nextBoolean();
    setContentView(useLayout2 ? LayoutRes.mad_layout_interstitial2 : LayoutRes.mad_layout_interstitial);
    skipAdView = findViewById(ViewIds.mad_skip_ad);
    backView = findViewById(ViewIds.mad_back);
    adImageView = findViewById(ViewIds.mad_ad_image);
    ImageView adIconView = findViewById(ViewIds.mad_ad_icon);
    TextView adTitleView = findViewById(ViewIds.mad_ad_title);
    // The extra title and sponsored views exist only in some layouts, hence the null checks before
    // use.
    TextView titleExtraView = findViewById(ViewIds.mad_ad_title2);
    TextView adBodyView = findViewById(ViewIds.mad_ad_body);
    TextView sponsoredView = findViewById(ViewIds.mad_ad_sponsored);
    backView.setOnClickListener(backClickListener);
    adImageView.setOnClickListener(adClickListener);
    adIconView.setOnClickListener(adClickListener);
    adTitleView.setOnClickListener(adClickListener);
    findViewById(ViewIds.mad_get_app).setOnClickListener(adClickListener);
    findViewById(ViewIds.mad_ad_cta).setOnClickListener(adClickListener);
    CharSequence title = adDetails.hasTitle() ? HashUtil.toDisplayText(adDetails.title) : "";
    if (titleExtraView != null) {
      titleExtraView.setText(title);
      titleExtraView.setOnClickListener(adClickListener);
    }
    if (sponsoredView != null) {
      // Sponsored text is shown only when it is non-empty; otherwise the view is removed from the
      // layout with GONE.
      sponsoredView.setText(adDetails.sponsored != null && adDetails.sponsored.length() > 0 ? adDetails.sponsored : "");
      sponsoredView.setVisibility(adDetails.sponsored != null && adDetails.sponsored.length() > 0 ? View.VISIBLE : View.GONE);
    }
    adTitleView.setText(title);
    adBodyView.setText(adDetails.hasBody() ? HashUtil.toDisplayText(adDetails.body) : "");
    ImageLoader.load(adDetails.icon, adIconView);
    ImageLoader.load(adDetails.cover, adImageView);
    skipAdView.setText(String.valueOf(delaySeconds));
    skipAdView.setVisibility(View.VISIBLE);
    backView.setVisibility(View.GONE);
    handler.postDelayed(countdownTask, 1000L);
    handler.post(initialTask);
    childPlayerView = findViewById(ViewIds.mad_child_player_view);
    if (useLayout2 && adDetails.hasVideo() && random.nextBoolean()) {
      playerView = findViewById(ViewIds.mad_player_view);
      volumeUpView = findViewById(ViewIds.mad_volume_up);
      volumeOffView = findViewById(ViewIds.mad_volume_off);
      if (volumeUpView != null) {
        volumeUpView.setOnClickListener(volumeUpClickListener);
      }
      if (volumeOffView != null) {
        volumeOffView.setOnClickListener(volumeOffClickListener);
      }
      // The cover image is hidden and the player container shown before playback is attempted, so
      // the catch below must reverse both.
      if (adImageView != null) {
        adImageView.setVisibility(View.GONE);
      }
      if (childPlayerView != null) {
        childPlayerView.setVisibility(View.VISIBLE);
      }
      try {
        // The player is built and given its listener only once per activity instance.
        if (player == null) {
          player = new PlayerBuilder(this).build();
          player.addListener(new PlayerListener(this, 0));
        }
        playerView.setKeepContentOnPlayerReset(true);
        playerView.setPlayer(player);
        String videoUrl = adDetails.video;
        MediaItemBuilder mediaItemBuilder = new MediaItemBuilder(1);
        mediaItemBuilder.uri = videoUrl == null ? null : Uri.parse(videoUrl);
        player.setMediaItems(Collections.singletonList(mediaItemBuilder.build()));
        // The video starts muted; volumeUpView and volumeOffView are the only controls wired to
        // change that.
        player.setVolume(0.0f);
        player.prepare();
        player.setPlayWhenReady(true);
      } catch (Throwable throwable) {
        try {
          // Fall back to the cover image when the video cannot be played
          if (!AdConfig.isInactive(this)) {
            if (adImageView != null) {
              adImageView.setVisibility(View.VISIBLE);
            }
            if (childPlayerView != null) {
              childPlayerView.setVisibility(View.GONE);
            }
          }
        } catch (Throwable sub) {
        }
      }
    } else {
      // Image-only case for every route that skips video: first layout, no video, or the second
      // coin flip lost.
      if (adImageView != null) {
        adImageView.setVisibility(View.VISIBLE);
      }
      if (childPlayerView != null) {
        childPlayerView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void onDestroy() {
    // Release is wrapped because the player may already be in a failed state; the field is nulled
    // so onPause and onResume cannot touch a released player.
    if (player != null) {
      try {
        player.release();
      } catch (Throwable throwable) {
      }
      player = null;
    }
    try {
      // Removing all four tasks stops any of them from running against a destroyed activity.
      handler.removeCallbacks(countdownTask);
      handler.removeCallbacks(backTask);
      handler.removeCallbacks(cleanupTask);
      handler.removeCallbacks(initialTask);
    } catch (Throwable throwable) {
    }
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    try {
      // Only a playing video is paused and flagged, so a video that never started is not started
      // by the next onResume.
      if (player != null && player.isPlaying()) {
        player.setPlayWhenReady(false);
        pausedOnPause = true;
      }
    } catch (Throwable throwable) {
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    try {
      if (player != null && pausedOnPause) {
        player.setPlayWhenReady(true);
      }
    } catch (Throwable throwable) {
    }
    // Cleared unconditionally so a stale flag cannot restart playback after a later pause.
    pausedOnPause = false;
    if (backPressedPending) {
      backPressedPending = false;
      onBackPressed();
    }
  }
}
