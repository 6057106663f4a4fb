/*
 * Plays one local video file full screen in a PlayerView, with the file name as its title.
 * onCreate reads the path and the session timeout from the intent and finishes if the path is
 * empty. It then builds a player through AdConfig.createPlayer, wraps the file Uri in a media
 * source and hands it to the player. onPause repeats the final call that onCreate makes, passing
 * false, and onDestroy calls L() and drops the player. A failure while setting up playback leads
 * to a warning dialog instead of a crash.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;

import unnamed.AdConfig;
import unnamed.ErrorDismissListener;
import unnamed.FormatUtil;
import unnamed.PermissionState;
import unnamed.PlayerListener;
import unnamed.lw;
import unnamed.mn;
import unnamed.q41;
import unnamed.ri1;
import unnamed.rn;
import unnamed.xf0;

public class SimpleVideoActivity
  extends PermissionActivity
  implements View.OnClickListener
{
  /**
   * Raw path from the intent. It also supplies the title through File.getName(), so
   * "/sdcard/a/clip.mp4" shows "clip.mp4".
   */
  public String filePath;
  public q41 player;
  public PlayerView playerView;
  /**
   * Passed to navigateBack when the back control is tapped.
   */
  public int sessionTimeout;
  
  @Override
  public void onClick(View paramView)
  {
    if (paramView.getId() == R.id.mp_back) {
      navigateBack(sessionTimeout);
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
        player.c.c(localPlayerListener);
      }
      playerView.setPlayer(player);
      mn localDataSourceFactory = new mn(this, ri1.w(this));
      rn localExtractorsFactory = new rn();
      com.google.android.exoplayer2.upstream.a localLoadErrorPolicy = new com.google.android.exoplayer2.upstream.a();
      // The path becomes a file Uri and is set on the builder. The built item's field b then
      // supplies the fields a and f that lw takes.
      Uri localUri = Uri.fromFile(new File(filePath));
      xf0.b localBuilder = new xf0.b();
      localBuilder.b = localUri;
      xf0 localMediaItem = localBuilder.a();
      xf0.f localPlaybackProperties = localMediaItem.b;
      Object localTag = localPlaybackProperties.f;
      lw localMediaSource = new lw(localPlaybackProperties.a, localDataSourceFactory, localExtractorsFactory, localLoadErrorPolicy, 1048576, localTag);
      player.K(localMediaSource);
      player.p(true);
    }
    catch (Throwable localThrowable)
    {
      if (!PermissionState.isGranted(this)) {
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
    // If L() throws, the field keeps its value; the error is ignored so that super.onDestroy still
    // runs.
    q41 localPlayer = player;
    if (localPlayer != null) {
      try
      {
        localPlayer.L();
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
      q41 localPlayer = player;
      // p(false) is called only when g() returns true, and errors are ignored so that pausing
      // never throws.
      if ((localPlayer != null) && (localPlayer.g())) {
        player.p(false);
      }
    }
    catch (Throwable localThrowable) {}
  }
}
