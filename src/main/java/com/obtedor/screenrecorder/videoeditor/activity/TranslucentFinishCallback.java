/*
 * Re-enables TranslucentActivity's view through setViewEnabled once its permission dialog is
 * dismissed, whichever button closed it; the closed flag is not read.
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
    boolean bool = TranslucentActivity.enabled;
    localTranslucentActivity.setViewEnabled();
  }
}
