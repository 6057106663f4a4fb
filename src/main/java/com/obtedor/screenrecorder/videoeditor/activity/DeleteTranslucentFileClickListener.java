/*
 * When the dialog button is pressed, deletes the file at TranslucentActivity.resultPath and, on
 * success, dismisses the dialog held by the callback's outer object. If the file is missing or
 * delete() returns false, the user sees the toast_deleted_file message.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.WeakAlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;

import unnamed.ToastUtil;

public final class DeleteTranslucentFileClickListener
  implements DialogInterface.OnClickListener
{
  public final TranslucentActivity activity;
  public final TranslucentActivity.TranslucentDeleteCallback callback;
  
  public DeleteTranslucentFileClickListener(TranslucentActivity paramTranslucentActivity, TranslucentActivity.TranslucentDeleteDialogCallback paramTranslucentDeleteDialogCallback)
  {
    activity = paramTranslucentActivity;
    callback = paramTranslucentDeleteDialogCallback;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      // A null resultPath makes the File constructor throw. That error, like any other here, is
      // silently ignored.
      File localFile = new File(activity.resultPath);
      if ((localFile.exists()) && (localFile.delete()))
      {
        TranslucentActivity.TranslucentDeleteCallback localCallback = callback;
        if (localCallback != null) {
          // The callback is cast to TranslucentDeleteDialogCallback to reach outer.dialog, and the
          // static WeakAlertDialog.dismiss closes it.
          WeakAlertDialog.dismiss(((TranslucentActivity.TranslucentDeleteDialogCallback)localCallback).outer.dialog);
        }
      }
      else
      {
        ToastUtil.show(activity, R.string.toast_deleted_file);
      }
    }
    catch (Throwable localThrowable) {}
  }
}
