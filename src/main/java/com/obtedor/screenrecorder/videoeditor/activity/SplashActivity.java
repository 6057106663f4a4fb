/*
 * Runs the launch screen. It makes the window draw edge to edge with transparent bars, shows the
 * splash layout and runs a 20-second ValueAnimator that reports to ProgressUpdateListener and
 * SplashAnimationListener. The ad base class is given ADM and MAD as its ad types, and
 * proceedToMain opens MainActivity and closes the splash.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appsupport.internal.ads.app.SplashOpenAdActivity;

import com.obtedor.screenrecorder.videoeditor.R;

import java.util.Arrays;
import java.util.List;

import unnamed.AdType;
import unnamed.ProgressUpdateListener;
import unnamed.SplashAnimationListener;

public class SplashActivity
  extends SplashOpenAdActivity
{
  @Override
  public final List<AdType> getNativeAdOrder()
  {
    return Arrays.asList(new AdType[] { AdType.ADM, AdType.MAD });
  }
  
  @Override
  public final void proceedToMain()
  {
    try
    {
      Intent localIntent = getIntent();
      String action = null;
      if (localIntent != null) {
        action = localIntent.getAction();
      }
      // The launching intent's action is carried over, or null if there was no intent, and
      // FLAG_ACTIVITY_SINGLE_TOP is added. If startActivity throws, finish() is skipped and the
      // splash stays open.
      startActivity(new Intent(this, MainActivity.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
      finish();
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      Window localWindow = getWindow();
      if (localWindow != null)
      {
        // Same window setup as SuperActivity.applyFullscreenWindow. Failures are ignored so that
        // the layout is still set.
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        localWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        localWindow.setStatusBarColor(Color.TRANSPARENT);
        localWindow.setNavigationBarColor(Color.TRANSPARENT);
      }
    }
    catch (Throwable localThrowable) {}
    setContentView(R.layout.activity_splash);
    // Counts from 0 to 20000 over 20000 ms, so each animated value equals the elapsed
    // milliseconds.
    ValueAnimator localValueAnimator = ValueAnimator.ofInt(new int[] { 0, 20000 }).setDuration(20000L);
    localValueAnimator.addUpdateListener(new ProgressUpdateListener(this, 2));
    localValueAnimator.addListener(new SplashAnimationListener(this));
    localValueAnimator.start();
  }
  
  @Override
  public final void initAds()
  {
    super.initAds();
  }
}
