/*
 * Handles clicks inside a permission dialog. The OK button opens this app's system settings page,
 * the close icon records that the user closed the dialog, and every click then dismisses the
 * dialog. The outcome reaches the callback through its closed flag, which onFinished
 * implementations such as ScreenshotsFinishCallback read.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;

public final class PermissionDialogClickListener
  implements View.OnClickListener
{
  public final PermissionActivity activity;
  public final PermissionActivity.PermissionCallback callback;
  public final AlertDialog dialog;
  
  public PermissionDialogClickListener(PermissionActivity paramPermissionActivity, PermissionActivity.PermissionCallback paramCallback, AlertDialog paramAlertDialog)
  {
    activity = paramPermissionActivity;
    callback = paramCallback;
    dialog = paramAlertDialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Only img_close sets true; OK and any other id set false.
    int viewId = view.getId();
    boolean closed;
    if (viewId != R.id.btn_ok)
    {
      if (viewId == R.id.img_close) {
        closed = true;
      } else {
        closed = false;
      }
    }
    else
    {
      // Open the app's system settings page so the user can grant the permission
      try
      {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
        localIntent.addCategory("android.intent.category.DEFAULT");
        // Adds FLAG_ACTIVITY_NEW_TASK. If the settings page cannot open, the error is ignored and
        // the dialog still closes.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(localIntent);
      }
      catch (Throwable localThrowable) {}
      closed = false;
    }
    try
    {
      // closed is written before dismiss() so that an onFinished run from the dialog's dismiss
      // listener sees the result of this click.
      PermissionActivity.PermissionCallback localCallback = callback;
      if (localCallback != null) {
        localCallback.closed = closed;
      }
      dialog.dismiss();
    }
    catch (Throwable localThrowable) {}
  }
}
