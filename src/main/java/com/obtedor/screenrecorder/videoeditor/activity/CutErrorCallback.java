/*
 * Puts CutVideoActivity back into a ready state after a cut fails. It re-enables the cut button
 * with its cut label, shows an error toast and dismisses the progress dialog if it is showing. All
 * of this runs only when PermissionState.isActivityInvalid returns false, and any exception is ignored.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.app.Dialog;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.PermissionState;
import unnamed.ToastUtil;

public final class CutErrorCallback
  extends CutVideoActivity.CutVideoCallback
{
  public final CutVideoActivity activity;
  
  public CutErrorCallback(CutVideoActivity paramCutVideoActivity)
  {
    super();
    activity = paramCutVideoActivity;
  }
  
  @Override
  public final void onCutError()
  {
    try
    {
      if (!PermissionState.isActivityInvalid(activity))
      {
        activity.cutButton.setEnabled(true);
        activity.cutButton.setText(R.string.dialog_button_cut);
        ToastUtil.show(activity, R.string.toast_error);
        Dialog localDialog = activity.progressDialog;
        if ((localDialog != null) && (localDialog.isShowing()))
        {
          activity.progressDialog.dismiss();
          activity.progressDialog = null;
        }
      }
      return;
    }
    catch (Throwable localThrowable) {}
  }
}
