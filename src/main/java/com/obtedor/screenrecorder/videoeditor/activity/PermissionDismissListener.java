/*
 * Passes a dialog's dismissal on to a PermissionCallback by calling its onFinished, and skips the
 * call when no callback was given.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.DialogInterface;

public final class PermissionDismissListener
  implements DialogInterface.OnDismissListener
{
  public final PermissionActivity.PermissionCallback callback;
  
  public PermissionDismissListener(PermissionActivity.PermissionCallback paramCallback)
  {
    callback = paramCallback;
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
