/*
 * Decides whether ScreenshotsActivity should close once its permission dialog is gone.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import unnamed.PermissionUtil;

public final class ScreenshotsFinishCallback
  extends PermissionActivity.PermissionCallback
{
  public final ScreenshotsActivity activity;
  
  public ScreenshotsFinishCallback(ScreenshotsActivity paramScreenshotsActivity)
  {
    super();
    activity = paramScreenshotsActivity;
  }
  
  @Override
  public final void onFinished()
  {
    ScreenshotsActivity localScreenshotsActivity = activity;
    // Finishes only when the required permissions are still missing and the dialog was closed with
    // the close icon. Granting them, or leaving through OK, keeps the activity open.
    if ((!PermissionUtil.hasPermissions(localScreenshotsActivity, PermissionActivity.getRequiredPermissions())) && (closed)) {
      activity.finish();
    }
  }
}
