/*
 * Closes TranslucentActivity once its permission dialog is dismissed while the required
 * permissions are still missing, whichever button closed it; the closed flag is not read.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

public final class TranslucentFinishCallback
  extends PermissionActivity.PermissionCallback
{
  public final TranslucentActivity activity;
  
  public TranslucentFinishCallback(TranslucentActivity paramTranslucentActivity)
  {
    super();
    activity = paramTranslucentActivity;
  }
  
  @Override
  public final void onFinished()
  {
    TranslucentActivity localTranslucentActivity = activity;
    if (!localTranslucentActivity.hasRequiredPermission()) {
      localTranslucentActivity.finish();
    }
  }
}
