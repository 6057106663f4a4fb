/*
 * Base activity that adds optional analytics, an edge-to-edge window helper and a feedback e-mail
 * launcher on top of the app-open ad activity. onCreate creates the FirebaseAnalytics instance
 * only when AdConfig.analyticsEnabled is set. logEvent and onResume send events through it and do
 * nothing while it is null. isOpenAdEnabled turns app-open ads off for ScreenshotsActivity.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appsupport.internal.ads.app.AppOpenAdActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.Date;

import unnamed.AdConfig;
import unnamed.IntentUtil;

public class SuperActivity
  extends AppOpenAdActivity
{
  public FirebaseAnalytics analytics;
  public float scale;
  
  /**
   * Sends the named event with an empty Bundle. Nothing happens when analytics was never created,
   * and errors are swallowed.
   */
  public final void logEvent(String eventName)
  {
    FirebaseAnalytics localFirebaseAnalytics = analytics;
    if (localFirebaseAnalytics != null) {
      try
      {
        Bundle localBundle = new Bundle();
        localFirebaseAnalytics.logEvent(eventName, localBundle);
      }
      catch (Throwable localThrowable) {}
    }
  }
  
  public final void sendFeedbackEmail()
  {
    // The subject takes the form "App(2.0): [Model, 13] <Date.toString()>", built from the app
    // name, the installed versionName, Build.MODEL, Build.VERSION.RELEASE and the current time.
    StringBuilder localStringBuilder = new StringBuilder().append(getString(R.string.app_name)).append("(");
    String packageName = getPackageName();
    String[] emailClients = IntentUtil.preferredEmailClients;
    String versionName;
    try
    {
      PackageInfo localPackageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      if (localPackageInfo != null) {
        versionName = localPackageInfo.versionName;
      } else {
        // A fixed fallback string is used when the package info is null or the lookup throws.
        versionName = "1.1.2";
      }
    }
    catch (Throwable localThrowable)
    {
      versionName = "1.1.2";
    }
    String subject = localStringBuilder.append(versionName).append("): [").append(Build.MODEL).append(", ")
        .append(Build.VERSION.RELEASE).append("] ").append(new Date().toString()).toString();
    String mail = getString(R.string.text_publisher_mail);
    // Try Gmail first, then a generic send intent, then a mailto link
    try
    {
      Intent localIntent = new Intent();
      localIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
      localIntent.setData(Uri.parse(mail));
      localIntent.putExtra("android.intent.extra.EMAIL", new String[] { mail });
      localIntent.putExtra("android.intent.extra.SUBJECT", subject);
      startActivity(localIntent);
    }
    catch (Exception localException1)
    {
      // Reached when the explicitly named component cannot be started. A SEND intent typed
      // message/rfc822 lets any mail app handle the message.
      try
      {
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.putExtra("android.intent.extra.EMAIL", new String[] { mail });
        localIntent.setDataAndType(Uri.parse(mail), "message/rfc822");
        localIntent.putExtra("android.intent.extra.SUBJECT", subject);
        startActivity(localIntent);
      }
      catch (Exception localException2)
      {
        // Last attempt: a SENDTO mailto URI that carries the subject as a query. If this also
        // fails, nothing happens.
        Intent localIntent = new Intent("android.intent.action.SENDTO");
        localIntent.setData(Uri.parse("mailto:" + mail + "?subject=" + subject));
        try
        {
          startActivity(localIntent);
        }
        catch (Exception localException3) {}
      }
    }
  }
  
  /**
   * Clears FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION and lays content out behind
   * both system bars. It
   * then enables FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and makes both bars transparent. A failure
   * stops the remaining steps without an error.
   */
  public final void applyFullscreenWindow()
  {
    try
    {
      Window localWindow = getWindow();
      if (localWindow != null)
      {
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        localWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        localWindow.setStatusBarColor(Color.TRANSPARENT);
        localWindow.setNavigationBarColor(Color.TRANSPARENT);
      }
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (AdConfig.analyticsEnabled)
    {
      analytics = FirebaseAnalytics.getInstance(this);
      analytics.setAnalyticsCollectionEnabled(true);
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (analytics != null) {
      try
      {
        Class localClass = getClass();
        Bundle localBundle = new Bundle();
        // The screen name is the simple class name and the screen class is the fully qualified
        // name, so each subclass reports itself, for example "SimpleVideoActivity".
        localBundle.putString("screen_name", localClass.getSimpleName());
        localBundle.putString("screen_class", localClass.getName());
        analytics.logEvent("screen_view", localBundle);
      }
      catch (Throwable localThrowable) {}
    }
  }
  
  @Override
  public boolean isOpenAdEnabled()
  {
    // False for ScreenshotsActivity and its subclasses, true for every other activity.
    return !(this instanceof ScreenshotsActivity);
  }
}
