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
  public final void onClick(View view)
  {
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
      TranslucentActivity localTranslucentActivity = activity;
      ActivityCompat.requestPermissions(localTranslucentActivity, localTranslucentActivity.audioPermissions, 6004);
      closed = false;
    }
    try
    {
      // closed is set before dismissing so that an onFinished run on dismissal sees it. If
      // dismissing throws, the activity is finished instead.
      PermissionActivity.PermissionCallback localCallback = callback;
      if (localCallback != null) {
        localCallback.closed = closed;
      }
      WeakAlertDialog.dismiss(dialog);
    }
    catch (Throwable localThrowable)
    {
      activity.finish();
    }
  }
}
