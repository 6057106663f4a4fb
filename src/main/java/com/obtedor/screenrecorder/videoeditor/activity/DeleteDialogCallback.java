/*
 * Holds the screenshots activity and its delete dialog, so that DeleteScreenshotClickListener can
 * dismiss the dialog after a successful delete, or finish the activity if dismissing throws.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import androidx.appcompat.app.WeakAlertDialog;

public final class DeleteDialogCallback
  extends ScreenshotsActivity.ScreenshotDialogCallback
{
  public final ScreenshotsActivity activity;
  public final WeakAlertDialog dialog;
  
  public DeleteDialogCallback(ScreenshotsActivity paramScreenshotsActivity, WeakAlertDialog paramWeakAlertDialog)
  {
    super();
    activity = paramScreenshotsActivity;
    dialog = paramWeakAlertDialog;
  }
}
