/*
 * Plays one local video file full screen in a PlayerView, with the file name as its title.
 * onCreate reads the path and the session timeout from the intent and finishes if the path is
 * empty. It then builds a player through AdConfig.createPlayer, wraps the file Uri in a media
 * source and hands it to the player. onPause repeats the final call that onCreate makes, passing
 * false, and onDestroy releases and drops the player. A failure while setting up playback leads
 * to a warning dialog instead of a crash.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;

import unnamed.AdConfig;
import unnamed.ErrorDismissListener;
import unnamed.FormatUtil;
import unnamed.PermissionState;
import unnamed.PlayerListener;

public class SimpleVideoActivity
  extends PermissionActivity
  implements View.OnClickListener
{
  /**
   * Raw path from the intent. It also supplies the title through File.getName(), so
   * "/sdcard/a/clip.mp4" shows "clip.mp4".
   */
  public String filePath;
  public SimpleExoPlayer player;
  public PlayerView playerView;
  /**
   * Passed to showAdAfterDelay when the back control is tapped.
   */
  public int sessionTimeout;
  
  @Override
  public void onClick(View paramView)
  {
    if (paramView.getId() == R.id.mp_back) {
      showAdAfterDelay(sessionTimeout);
    }
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Intent localIntent = getIntent();
    if (localIntent == null)
    {
      finish();
      return;
    }
    sessionTimeout = localIntent.getIntExtra("session_timeout", 0);
    filePath = localIntent.getStringExtra("extra_data_result");
    if (FormatUtil.isEmpty(filePath))
    {
      finish();
      return;
    }
    applyFullscreenWindow();
    setContentView(R.layout.activity_simple_video);
    playerView = ((PlayerView)findViewById(R.id.player_view));
    // The title and the back control live inside the PlayerView's layout, so they are looked up on
    // playerView rather than on the activity.
    TextView localTextView = (TextView)playerView.findViewById(R.id.mp_title);
    File localFile = new File(filePath);
    localTextView.setText(localFile.getName());
    View localView = playerView.findViewById(R.id.mp_back);
    localView.setOnClickListener(this);
    try
    {
      DefaultTrackSelector localTrackSelector = new DefaultTrackSelector();
      // Because of the null check, an existing player is reused and its PlayerListener is not
      // registered a second time.
      if (player == null)
      {
        player = AdConfig.createPlayer(this, localTrackSelector);
        PlayerListener localPlayerListener = new PlayerListener(this);
        player.addListener(localPlayerListener);
      }
      playerView.setPlayer(player);
      DefaultDataSourceFactory localDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
      DefaultExtractorsFactory localExtractorsFactory = new DefaultExtractorsFactory();
      // The path becomes a file Uri, wrapped in a MediaItem and a progressive media source.
      Uri localUri = Uri.fromFile(new File(filePath));
      MediaItem localMediaItem = MediaItem.fromUri(localUri);
      ProgressiveMediaSource localMediaSource = new ProgressiveMediaSource.Factory(localDataSourceFactory, localExtractorsFactory).createMediaSource(localMediaItem);
      player.setMediaSource(localMediaSource);
      player.prepare();
      player.setPlayWhenReady(true);
    }
    catch (Throwable localThrowable)
    {
      if (!PermissionState.isActivityInvalid(this)) {
        try
        {
          new AlertDialog.Builder(this).setTitle(R.string.dialog_title_warning).setMessage(R.string.toast_codec_not_supported).setNegativeButton(R.string.dialog_button_ok, null).setOnDismissListener(new ErrorDismissListener(this)).show();
        }
        catch (Throwable localThrowable1) {}
      }
    }
  }
  
  @Override
  public final void onDestroy()
  {
    // If release() throws, the field keeps its value; the error is ignored so that super.onDestroy still
    // runs.
    SimpleExoPlayer localPlayer = player;
    if (localPlayer != null) {
      try
      {
        localPlayer.release();
        player = null;
      }
      catch (Throwable localThrowable) {}
    }
    super.onDestroy();
  }
  
  @Override
  public final void onPause()
  {
    super.onPause();
    try
    {
      SimpleExoPlayer localPlayer = player;
      // Playback is paused only while it is set to play, and errors are ignored so that pausing
      // never throws.
      if ((localPlayer != null) && (localPlayer.getPlayWhenReady())) {
        player.setPlayWhenReady(false);
      }
    }
    catch (Throwable localThrowable) {}
  }
}
