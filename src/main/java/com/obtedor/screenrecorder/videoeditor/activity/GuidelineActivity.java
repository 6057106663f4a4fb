/*
 * Explains why the floating controls need the "display over other apps" permission. Allow opens
 * the system's overlay-permission screen, "don't show again" writes pref_skip_guideline (which
 * MainActivity reads before starting this screen), close just leaves. The screen closes by itself
 * once the permission is granted.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.PermissionChecker;

public class GuidelineActivity
  extends SuperActivity
  implements View.OnClickListener
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guideline);
    findViewById(R.id.btn_allow).setOnClickListener(this);
    findViewById(R.id.btn_skip).setOnClickListener(this);
    findViewById(R.id.img_close).setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    int viewId = view.getId();
    if (viewId == R.id.btn_allow)
    {
      if (!PermissionChecker.requestIfNeeded(this)) {
        finish();
      }
    }
    else
    {
      if (viewId == R.id.btn_skip) {
        getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit().putBoolean("pref_skip_guideline", true).apply();
      }
      finish();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (PermissionChecker.canDrawOverlays(this)) {
      finish();
    }
  }
}
