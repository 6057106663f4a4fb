/*
 * Shows a native ad's media as either a static image or a muted looping-style video inside an
 * inflated layout. bindAd chooses between them from the bitmap, the ad's video flag and a coin
 * flip made once at construction. The player is created on bind or when the view is attached
 * again, and released on detach. Playback errors fall back to the image.
 */
package com.android.internal.madsupport.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

import unnamed.MadResources;

public class MediaView extends FrameLayout
{
    
    private ImageView adImage;
    private View childPlayerView;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Decided once per instance, so rebinding the same view keeps the same choice when both image
     * and video exist.
     */
    private boolean showPlayer;
    private View volumeUpView;
    private View volumeOffView;
    private NativeMAdDetails adDetails;
    
    public MediaView(Context context)
    {
        this(context, null);
    }
    
    public MediaView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public MediaView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this view in the constructor means findViewById in bindAd finds the
        // layout's children.
        inflate(context, MadResources.LayoutIds.mad_media_view, this);
        final Random random = new Random();
        showPlayer = random.nextBoolean();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Restarts video after detach and reattach: playerView is set only when the video branch
        // was taken, and the container must still be visible, so a view that fell back to the
        // image does not restart.
        if (player == null && playerView != null && childPlayerView.getVisibility() == View.VISIBLE) {
            startPlayer();
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        releasePlayer();
    }
    
    /**
     * Must be called before setOnClickListener, as the image view is looked up here. Example:
     * bitmap present, video present and showPlayer false gives the image; bitmap null with a video
     * gives the video.
     */
    void bindAd(Bitmap bm, NativeMAdDetails adDetails)
    {
        this.adDetails = adDetails;
        
        adImage = findViewById(MadResources.IdIds.mad_ad_image);
        childPlayerView = findViewById(MadResources.IdIds.mad_child_player_view);
        
        if (bm != null && adDetails.hasVideo() && showPlayer
                || bm == null && adDetails.hasVideo()) {
            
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
            childPlayerView.setVisibility(View.GONE);
        }
        
        // A null bitmap hides the image in every case, so with no bitmap and no video both the
        // image and the player area are hidden.
        if (bm != null) {
            adImage.setImageBitmap(bm);
            
        } else {
            adImage.setVisibility(GONE);
        }
        
    }
    
    /**
     * Clicks go only to the ad image, not the whole view, and a listener set before bindAd is
     * dropped.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        if (adImage != null) {
            adImage.setOnClickListener(listener);
        }
    }
    
    private View.OnClickListener volumeUpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The control shown while sound is on mutes the player and swaps to the muted control;
            // the next listener does the reverse.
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
            Context context = getContext();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            
            // Reuses an existing player, so one listener is attached per player; a new player is
            // made after release.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                player.addListener(new MediaPlayerListener());
            }
            
            playerView.setKeepContentOnPlayerReset(true);
            playerView.setPlayer(player);
            
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            context, Util.getUserAgent(context, "exo-player"));
            
            ExtractorMediaSource mediaSrc = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(adDetails.getVideoUrl()));
            
            // Starts muted; any setup failure shows the image instead.
            player.setVolume(0.0f);
            player.prepare(mediaSrc);
            player.setPlayWhenReady(true);
        } catch (Throwable e) {
            showFallback();
        }
    }
    
    /**
     * Called on detach; the field is cleared after release so reattach can build a fresh player.
     */
    void releasePlayer()
    {
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Throwable e) {
        
            }
        }
    }
    
    class MediaPlayerListener implements Player.EventListener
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
            // At the end the video rewinds to the start and stays paused instead of replaying.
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
    
    void pausePlayer()
    {
        try {
            // Pauses only when e() is true; unlike the activity, it does not record that it
            // paused, so nothing resumes playback here.
            if (player != null && player.e()) {
                player.setPlayWhenReady(false);
            }
        } catch (Throwable e) {
        
        }
    }
    
    long getPositionMs()
    {
        // Returns 0 when no player exists or the position read fails.
        long progressMs = 0;
        try {
            if (player != null) {
                progressMs = player.getCurrentPosition();
            }
        } catch (Throwable e) {
        
        }
        return progressMs;
    }
    
    private void showFallback()
    {
        // Unlike the activity, the image replaces the video here without checking connectivity.
        if (adImage != null && childPlayerView != null) {
            try {
                adImage.setVisibility(View.VISIBLE);
                childPlayerView.setVisibility(View.GONE);
            } catch (Throwable e) {
            
            }
        }
    }
}
