/*
 * Calls the callback's onFinished when the dialog is dismissed, and does nothing if the callback
 * is null. It accepts only a TranslucentDismissCallback but keeps it as the base
 * PermissionCallback type.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.DialogInterface;

public final class TranslucentDismissListener
  implements DialogInterface.OnDismissListener
{
  public final PermissionActivity.PermissionCallback callback;
  
  public TranslucentDismissListener(TranslucentActivity.TranslucentDismissCallback paramTranslucentDismissCallback)
  {
    callback = paramTranslucentDismissCallback;
  }
  
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    PermissionActivity.PermissionCallback localCallback = callback;
    if (localCallback != null) {
      localCallback.onFinished();
    }
  }
}
