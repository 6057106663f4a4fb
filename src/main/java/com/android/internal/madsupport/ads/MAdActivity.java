/*
 * Shows a full-screen interstitial ad built from the NativeMAdDetails passed in the launching
 * intent. onCreate picks one of two layouts at random, fills in text and images, and starts a skip
 * countdown on a main-thread Handler. It either plays the ad video muted or shows the static
 * image. Clicks open the ad's URL; back presses and clicks set static flags and notify
 * AdPlaybackController on the handler. When the activity resumes after a click, it closes itself
 * through the back path.
 */
package com.android.internal.madsupport.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Random;

import unnamed.AdUrlOpener;
import unnamed.ConnectivityChecker;
import unnamed.TextFormatter;
import unnamed.MadResources;

public class MAdActivity extends Activity
{
    /**
     * Seconds left before the ad may be closed; the back control works only once this reaches zero
     * or below.
     */
    private int countdown = 3;
    /**
     * Static, so the flag outlives this instance and is shared by every instance until a caller
     * clears it with the reset method.
     */
    private static boolean adClicked = false;
    private static boolean backPressed = false;
    private TextView skipText;
    private View backView;
    private ImageView adImage;
    private NativeMAdDetails adDetails;
    /**
     * Set after an ad click opens the URL, so the next onResume closes the ad once the user
     * returns.
     */
    private boolean clickReturnPending;
    /**
     * Records that onPause stopped a playing video, so onResume restarts it only in that case.
     */
    private boolean pausedOnPause;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private View childPlayerView;
    private View volumeUpView;
    private View volumeOffView;
    
    public static boolean isAdClicked()
    {
        return adClicked;
    }
    
    public static void resetAdClicked()
    {
        adClicked = false;
    }
    
    public static boolean isBackPressed()
    {
        return backPressed;
    }
    
    public static void resetBackPressed()
    {
        backPressed = false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Without the "data" extra there is nothing to show and the activity finishes at once; the
        // delay defaults to 3 seconds.
        adDetails = intent != null ? intent.getParcelableExtra("data") : null;
        countdown = intent != null ? intent.getIntExtra("delay", 3) : 3;
        
        if (adDetails == null) {
            finish();
            return;
        }
        
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        final Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        final Random random = new Random();
        // The layout is a coin flip, and the second layout also allows the video branch below.
        final boolean layout2 = random.nextBoolean();
        final int layoutId = layout2 ? MadResources.LayoutIds.mad_layout_interstitial2
                                     : MadResources.LayoutIds.mad_layout_interstitial;
        setContentView(layoutId);
        
        skipText = findViewById(MadResources.IdIds.mad_skip_ad);
        backView = findViewById(MadResources.IdIds.mad_back);
        
        adImage = findViewById(MadResources.IdIds.mad_ad_image);
        ImageView adIconImage = findViewById(MadResources.IdIds.mad_ad_icon);
        TextView adTitleText = findViewById(MadResources.IdIds.mad_ad_title);
        TextView adTitleText2 = findViewById(MadResources.IdIds.mad_ad_title2);
        TextView adBodyText = findViewById(MadResources.IdIds.mad_ad_body);
        TextView adSponsoredText = findViewById(MadResources.IdIds.mad_ad_sponsored);
        
        // The back view gets only the close listener; image, icon, title, get-app and CTA views
        // all open the ad.
        backView.setOnClickListener(backClickListener);
        adImage.setOnClickListener(adClickListener);
        adIconImage.setOnClickListener(adClickListener);
        adTitleText.setOnClickListener(adClickListener);
        findViewById(MadResources.IdIds.mad_get_app).setOnClickListener(adClickListener);
        findViewById(MadResources.IdIds.mad_ad_cta).setOnClickListener(adClickListener);
        
        CharSequence title = "";
        if (adDetails.hasTitle()) {
            title = TextFormatter.format(adDetails.getTitle());
        }
        
        // The second title and sponsored views are null-checked because not every layout is
        // assumed to have them; missing sponsored text hides its view.
        if (adTitleText2 != null) {
            adTitleText2.setText(title);
            adTitleText2.setOnClickListener(adClickListener);
        }
        
        if (adSponsoredText != null) {
            CharSequence sponsored = adDetails.hasSponsoredText() ? adDetails.getSponsoredText() : "";
            adSponsoredText.setText(sponsored);
            adSponsoredText.setVisibility(adDetails.hasSponsoredText() ? View.VISIBLE : View.GONE);
        }
        
        adTitleText.setText(title);
        
        
        CharSequence body = "";
        if (adDetails.hasBody()) {
            body = TextFormatter.format(adDetails.getBody());
        }
        
        adBodyText.setText(body);
        
        // The loaded bitmap may be null, and a null image bitmap decides the video-or-image choice
        // below.
        Bitmap icon = ImageLoader.loadBitmap(this, adDetails.getIconUrl());
        adIconImage.setImageBitmap(icon);
        
        Bitmap img = ImageLoader.loadBitmap(this, adDetails.getImageUrl());
        adImage.setImageBitmap(img);
        
        // The skip text shows the count and the back view stays hidden until the countdown ends.
        skipText.setText(String.valueOf(countdown));
        skipText.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);
        
        // The first tick comes one second after start, while the shown notice is posted to run
        // right away.
        handler.postDelayed(countdownTask, 1000);
        handler.post(sessionTask);
        
        childPlayerView = findViewById(MadResources.IdIds.mad_child_player_view);
        
        // Video is chosen when there is no image and a video exists, or when there is an image,
        // the second layout was picked, a video exists and a second coin flip succeeds. For
        // example, with an image, layout 1 and a video, the image is shown.
        if (img != null && layout2 && adDetails.hasVideo() && random.nextBoolean()
                || img == null && adDetails.hasVideo()) {
        	
            playerView = findViewById(MadResources.IdIds.mad_player_view);
            volumeUpView = findViewById(MadResources.IdIds.mad_volume_up);
            volumeOffView = findViewById(MadResources.IdIds.mad_volume_off);
            volumeUpView.setOnClickListener(volumeUpListener);
            volumeOffView.setOnClickListener(volumeOffListener);
        	
            adImage.setVisibility(View.GONE);
            childPlayerView.setVisibility(View.VISIBLE);
            
            startPlayer();
            
        } else {
        	
            adImage.setVisibility(View.VISIBLE);
            
            // The player container is null-checked on this path, as it may be absent from the
            // layout.
            if (childPlayerView != null) {
                childPlayerView.setVisibility(View.GONE);
            }
            
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // The flag is set and the dismiss notice is queued before the superclass call finishes the
        // activity.
        backPressed = true;
        handler.post(sessionDismissTask);
        super.onBackPressed();
    }
    
    @Override
    protected void onPause()
    {
        // Pausing first lets pausePlayer record whether the video was playing.
        pausePlayer();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        try {
            // Playback resumes only if onPause stopped it, so a video paused by its own end stays
            // paused.
            if (player != null && pausedOnPause) {
                player.setPlayWhenReady(true);
            }
        } catch (Throwable e) {
            
        }
        pausedOnPause = false;
        
        // The flag is cleared before onBackPressed so the close runs only once for a click.
        if (clickReturnPending) {
            clickReturnPending = false;
            onBackPressed();
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        releasePlayer();
        super.onDestroy();
    }
    
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks on the back control do nothing while the countdown is still running.
            if (countdown <= 0) {
                onBackPressed();
            }
        }
    };
    
    private View.OnClickListener adClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try {
                // The flags are set and the click notice is posted only after openUrl returns; if
                // it throws, nothing is recorded.
                AdUrlOpener.openUrl(MAdActivity.this, adDetails.getClickUrl());
                clickReturnPending = true;
                adClicked = true;
                handler.post(sessionClickTask);
            } catch (Throwable e) {
    
            }
        }
    };
    
    /**
     * Created on the main thread with the activity, so all posted tasks run on the UI thread.
     */
    private Handler handler = new Handler();
    
    private Runnable countdownTask = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                // Each tick lowers the count by one. With a delay of 3 the text shows 3, then 2
                // after one second and 1 after two seconds; at three seconds the count is 0, so
                // the text hides, the back view appears and no further tick is posted.
                countdown--;
                
                if (countdown <= 0) {
                    skipText.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);
                } else {
                    skipText.setText(String.valueOf(countdown));
                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable e) {
    
            }
        }
    };
    
    private Runnable sessionDismissTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Each notice locks the shared AdPlaybackController.playbackController, so it does not
            // overlap other code that locks the same object, and it swallows any error.
            synchronized(AdPlaybackController.playbackController) {
                try {
                    AdPlaybackController.playbackController.onAdDismissed();
                } catch (Throwable e) {
            
                }
            }
        }
    };
    
    private Runnable sessionClickTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized(AdPlaybackController.playbackController) {
                try {
                    AdPlaybackController.playbackController.onAdClicked();
                } catch (Throwable e) {
        
                }
            }
        }
    };
    
    private Runnable sessionTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized(AdPlaybackController.playbackController) {
                try {
                    AdPlaybackController.playbackController.onAdShown();
                } catch (Throwable e) {
        
                }
            }
        }
    };
    
    /**
     * The control shown while sound is on mutes the player and swaps to the muted control; the
     * listener below does the reverse.
     */
    private View.OnClickListener volumeUpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (player != null) {
                try {
                    player.setVolume(0.0f);
                    v.setVisibility(View.GONE);
                    volumeOffView.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
            
                }
            }
        }
    };
    
    private View.OnClickListener volumeOffListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (player != null) {
                try {
                    player.setVolume(1.0f);
                    v.setVisibility(View.GONE);
                    volumeUpView.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
            
                }
            }
        }
    };
    
    private void startPlayer()
    {
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            
            // The player is built once and reused if this runs again, with a single listener
            // attached.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                player.addListener(new AdPlayerListener());
            }
            
            playerView.setKeepContentOnPlayerReset(true);
            playerView.setPlayer(player);
            
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                                    this, Util.getUserAgent(this, "exo-player"));
            
            ExtractorMediaSource mediaSrc = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(adDetails.getVideoUrl()));
            
            // Playback starts muted; any failure in setup switches to the fallback image check.
            player.setVolume(0.0f);
            player.prepare(mediaSrc);
            player.setPlayWhenReady(true);
        } catch (Throwable e) {
            showFallback();
        }
    }
    
    private void releasePlayer()
    {
        // The field is cleared after release so later calls do not touch a released player.
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Throwable e) {
        
            }
        }
        
        // Removing the queued tasks keeps them from running against a destroyed activity.
        if (handler != null) {
            try {
                handler.removeCallbacks(countdownTask);
                handler.removeCallbacks(sessionDismissTask);
                handler.removeCallbacks(sessionClickTask);
                handler.removeCallbacks(sessionTask);
            } catch (Throwable e) {
        
            }
        }
    }
    
    private void pausePlayer()
    {
        try {
            // The player is paused only when e() is true, and only then is pausedOnPause set.
            if (player != null && player.e()) {
                player.setPlayWhenReady(false);
                pausedOnPause = true;
            }
        } catch (Throwable e) {
            
        }
    }
    
    /**
     * Only two events are handled: at the end the video rewinds to the start and stays paused, and
     * on a player error the fallback check runs.
     */
    class AdPlayerListener implements Player.EventListener
    {
        @Override
        public void onSeekProcessed()
        {
        }
        
        @Override
        public void a(boolean b)
        {
        }
        
        @Override
        public void b(boolean b)
        {
        }
        
        @Override
        public void a_(int i)
        {
        }
        
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            if (Player.STATE_ENDED == playbackState) {
                try {
                    player.setPlayWhenReady(false);
                    player.seekTo(0L);
                } catch (Throwable e) {
                
                }
            }
        }
        
        @Override
        public void b(int i)
        {
        }
        
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
        {
        }
        
        @Override
        public void onPlayerError(ExoPlaybackException e)
        {
            showFallback();
        }
        
        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelection)
        {
        }
        
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
        {
        }
    }
    
    private void showFallback()
    {
        try {
            // The image replaces the video only when there is no connection; with a connection the
            // player view stays visible.
            if (!ConnectivityChecker.isConnected(this)) {
                
                if (adImage != null) {
                	adImage.setVisibility(View.VISIBLE);
                }
                
                if (childPlayerView != null) {
                    childPlayerView.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            
        }
    }
}
