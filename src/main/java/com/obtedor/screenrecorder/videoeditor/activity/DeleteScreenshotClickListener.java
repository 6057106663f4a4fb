/*
 * When the dialog button is pressed, deletes the screenshot file that ScreenshotsActivity holds,
 * then closes the dialog through the DeleteDialogCallback it was given. A missing file or a failed
 * delete shows the toast_deleted_file message instead. Any other error is ignored.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.ToastUtil;

public final class DeleteScreenshotClickListener
  implements DialogInterface.OnClickListener
{
  public final ScreenshotsActivity activity;
  public final ScreenshotsActivity.ScreenshotDialogCallback callback;
  
  public DeleteScreenshotClickListener(ScreenshotsActivity paramScreenshotsActivity, DeleteDialogCallback paramDeleteDialogCallback)
  {
    activity = paramScreenshotsActivity;
    callback = paramDeleteDialogCallback;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      if ((activity.screenshotFile.exists()) && (activity.screenshotFile.delete()))
      {
        ScreenshotsActivity.ScreenshotDialogCallback localCallback = callback;
        if (localCallback != null)
        {
          // The callback must be a DeleteDialogCallback. Any other subtype throws here, the outer
          // catch swallows it, and the dialog stays open.
          DeleteDialogCallback localDeleteDialogCallback = (DeleteDialogCallback)localCallback;
          try
          {
            localDeleteDialogCallback.dialog.dismiss();
          }
          catch (Throwable localThrowable)
          {
            // If dismiss throws, the whole activity is finished instead.
            localDeleteDialogCallback.activity.finish();
          }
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
