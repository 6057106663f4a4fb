/*
 * Handles clicks in TranslucentActivity's permission dialog. OK passes the activity and its
 * audioPermissions to ActivityCompat.requestPermissions with request code 6004, the close icon marks the
 * callback as closed, and every click then dismisses the dialog.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;

import com.obtedor.screenrecorder.videoeditor.R;

import androidx.core.app.ActivityCompat;

public final class TranslucentDialogClickListener
  implements View.OnClickListener
{
  public final TranslucentActivity activity;
  public final PermissionActivity.PermissionCallback callback;
  public final WeakAlertDialog dialog;
  
  public TranslucentDialogClickListener(TranslucentActivity paramTranslucentActivity, TranslucentActivity.TranslucentDismissCallback paramTranslucentDismissCallback, WeakAlertDialog paramWeakAlertDialog)
  {
    activity = paramTranslucentActivity;
    callback = paramTranslucentDismissCallback;
    dialog = paramWeakAlertDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    boolean bool2;
    if (i != R.id.btn_ok)
    {
      if (i == R.id.img_close) {
        bool2 = true;
      } else {
        bool2 = false;
      }
    }
    else
    {
      TranslucentActivity localTranslucentActivity = activity;
      ActivityCompat.requestPermissions(localTranslucentActivity, localTranslucentActivity.audioPermissions, 6004);
      bool2 = false;
    }
    try
    {
      // closed is set before dismissing so that an onFinished run on dismissal sees it. If
      // dismissing throws, the activity is finished instead.
      PermissionActivity.PermissionCallback localCallback = callback;
      if (localCallback != null) {
        localCallback.closed = bool2;
      }
      WeakAlertDialog.dismiss(dialog);
    }
    catch (Throwable localThrowable)
    {
      activity.finish();
    }
  }
}
