/*
 * Takes a screenshot (action TAKE_SCREENSHOT): makes sure of the storage permissions, asks for the
 * screen-capture consent, mirrors the screen into an ImageReader through a virtual display and
 * saves the first frame as a PNG in the screenshot folder. The file is recorded in
 * ScreenshotDatabase and posted over EventBus to the screenshot tab. With pref_popup_after_take_sc
 * on, a popup shows it with share and delete; the activity closes when the popup goes.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.content.FileProvider;

import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import unnamed.DensityUtils;
import unnamed.EventBusHelper;
import unnamed.ScreenshotDatabase;
import unnamed.ScreenshotItem;
import unnamed.StorageConstants;
import unnamed.StorageDirs;
import unnamed.ToastUtil;

/**
 * The activity has no layout of its own, and each path here ends in finish(): after the result
 * popup goes, after the failure toast, or when permission or consent is refused. The capture
 * objects live in fields so that releaseCapture can tear them down from onFrame, from the
 * projection's onStop and from onDestroy.
 */
public class ScreenshotsActivity
  extends PermissionActivity
{
  public static final String ACTION_TAKE_SCREENSHOT = "com.obtedor.screenrecorder.videoeditor.TAKE_SCREENSHOT";
  /**
   * Passed to requestScreenCapture and matched in onActivityResult. It is separate from the 6003
   * code that the permission flow uses.
   */
  public static final int REQUEST_SCREEN_CAPTURE = 7001;

  /**
   * Main-looper handler that runs the delayed startCapture, the projection callback and the
   * image-available callback, so onFrame and releaseCapture always run on the UI thread; onDestroy
   * drops its pending posts.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set in onScreenshotSaved before the popup opens; the popup preview and shareScreenshot read
   * it.
   */
  public File screenshotFile;
  public MediaProjection mediaProjection;
  public VirtualDisplay virtualDisplay;
  public ImageReader imageReader;
  /**
   * Set before the permission request so that onRestart can tell a return from the app's settings
   * apart from an ordinary restart; onPermissionGranted and onRestart clear it.
   */
  public boolean waitingForPermission;
  /**
   * Guards against a second frame, since the mirrored display keeps producing frames until it is
   * released.
   */
  public boolean captured;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (!ACTION_TAKE_SCREENSHOT.equals(getIntent().getAction()))
    {
      finish();
      return;
    }
    // A recreated instance does not start the flow again; the earlier request's result still comes
    // back through onActivityResult or onRequestPermissionsResult.
    if (savedInstanceState != null) {
      return;
    }
    if (hasRequiredPermission())
    {
      requestScreenCapture(REQUEST_SCREEN_CAPTURE);
    }
    else
    {
      waitingForPermission = true;
      // The flag is set first so onRestart can pick up where the settings detour left off.
      requestRequiredPermission(new ScreenshotsFinishCallback(this));
    }
  }

  @Override
  public void onPermissionGranted(int requestCode)
  {
    waitingForPermission = false;
    requestScreenCapture(REQUEST_SCREEN_CAPTURE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // super runs first, so a grant has already started the consent request through
    // onPermissionGranted; any permission still missing, including a partial grant, closes the
    // screen.
    if (!hasRequiredPermission()) {
      finish();
    }
  }

  /**
   * Back from the app's settings (the permission dialog's OK): go on when the permissions were
   * granted there, else close.
   */
  @Override
  public void onRestart()
  {
    super.onRestart();
    if (waitingForPermission)
    {
      waitingForPermission = false;
      if (hasRequiredPermission()) {
        requestScreenCapture(REQUEST_SCREEN_CAPTURE);
      } else {
        finish();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_SCREEN_CAPTURE) {
      return;
    }
    // A refused consent dialog returns without RESULT_OK, and the screen simply closes.
    if (resultCode != RESULT_OK || data == null)
    {
      finish();
      return;
    }
    // Gives the consent dialog time to leave the screen before the frame is taken.
    handler.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        startCapture(resultCode, data);
      }
    }, 400L);
  }

  public final void startCapture(int resultCode, Intent data)
  {
    try
    {
      MediaProjectionManager manager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      mediaProjection = manager.getMediaProjection(resultCode, data);
      // getMediaProjection can return null, and this is treated like any other capture failure.
      if (mediaProjection == null)
      {
        onCaptureFailed();
        return;
      }
      // The callback is registered before createVirtualDisplay, since recent Android versions
      // throw when a projection without a registered callback creates a virtual display.
      mediaProjection.registerCallback(new MediaProjection.Callback()
      {
        @Override
        public final void onStop()
        {
          releaseCapture();
        }
      }, handler);
      // The full display size in pixels, so the captured frame matches the screen one to one.
      DisplayMetrics metrics = DensityUtils.getDisplayMetrics(this);
      final int width = metrics.widthPixels;
      final int height = metrics.heightPixels;
      // RGBA_8888 gives 4 bytes per pixel, the layout that copyPixelsFromBuffer expects for an
      // ARGB_8888 bitmap. At most 2 images are held at once.
      imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
      imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener()
      {
        @Override
        public final void onImageAvailable(ImageReader reader)
        {
          onFrame(reader, width, height);
        }
      }, handler);
      // AUTO_MIRROR copies the default display into the reader's surface, and each frame then
      // triggers onImageAvailable on the handler.
      virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
          DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }
    catch (Throwable localThrowable)
    {
      onCaptureFailed();
    }
  }

  /**
   * Takes the first frame only: copies it into a bitmap (dropping the row padding), stops the
   * capture and saves the bitmap off the UI thread.
   */
  public final void onFrame(ImageReader reader, int width, int height)
  {
    if (captured) {
      return;
    }
    final Bitmap bitmap;
    Image image = null;
    try
    {
      // acquireLatestImage skips older queued frames. When it returns null, captured stays false,
      // so the next callback tries again.
      image = reader.acquireLatestImage();
      if (image == null) {
        return;
      }
      // This is set before decoding, so a failure below reports once instead of retrying on later
      // frames.
      captured = true;
      Image.Plane plane = image.getPlanes()[0];
      ByteBuffer buffer = plane.getBuffer();
      int pixelStride = plane.getPixelStride();
      // Example: width 1080 and pixelStride 4 give 4320 bytes of pixels per row; with a rowStride
      // of 4352, rowPadding is 32 bytes, so the bitmap is made 1088 pixels wide and then cropped
      // back to 1080.
      int rowPadding = plane.getRowStride() - pixelStride * width;
      Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
      padded.copyPixelsFromBuffer(buffer);
      bitmap = rowPadding == 0 ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
    }
    catch (Throwable localThrowable)
    {
      releaseCapture();
      onCaptureFailed();
      return;
    }
    finally
    {
      if (image != null) {
        // Closing in finally frees the reader's slot even on the early null return or on a
        // failure.
        image.close();
      }
    }
    // Capture stops right after the first frame, before the slow save, so mirroring does not keep
    // running.
    releaseCapture();
    // PNG compression of a full-screen bitmap and the file write run on a worker thread; the
    // outcome goes back to the UI thread.
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        final File file = saveBitmap(bitmap);
        runOnUiThread(new Runnable()
        {
          @Override
          public final void run()
          {
            if (file == null) {
              onCaptureFailed();
            } else {
              onScreenshotSaved(file);
            }
          }
        });
      }
    }, "screenshot-saver").start();
  }

  /** Saves the bitmap as Screenshot_yyyyMMdd_HHmmss.png in the screenshot folder; null on failure. */
  public final File saveBitmap(Bitmap bitmap)
  {
    File dir = StorageDirs.getDirectory(this, StorageConstants.SCREENSHOT_DIR);
    File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
    try (OutputStream out = new FileOutputStream(file))
    {
      // PNG is lossless, so the quality value 100 has no effect on it.
      if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
        return file;
      }
    }
    catch (Throwable localThrowable) {}
    // Reached when compress returns false or the stream throws; it removes the partial file.
    file.delete();
    return null;
  }

  public final void onScreenshotSaved(File file)
  {
    screenshotFile = file;
    try
    {
      // A failed database insert is ignored; the file is still scanned, posted and shown.
      ScreenshotDatabase.getInstance(this).insertItems(Collections.singletonList(
          new ScreenshotItem(file.getPath(), file.getName(), file.length(), file.lastModified())));
    }
    catch (Throwable localThrowable) {}
    // The media scan lets other apps' media views see the new PNG.
    MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getPath() }, new String[] { "image/png" }, null);
    EventBusHelper.post(file);

    // The popup is on unless the user turned it off (default true).
    boolean popup = getSharedPreferences("screen-record_preferences", MODE_PRIVATE).getBoolean("pref_popup_after_take_sc", true);
    // No dialog is shown on an activity that is already finishing; it just completes the finish.
    if (popup && !isFinishing()) {
      showResultDialog();
    } else {
      finish();
    }
  }

  public final void onCaptureFailed()
  {
    ToastUtil.show(this, R.string.toast_screenshot_error);
    finish();
  }

  public final void releaseCapture()
  {
    try
    {
      if (virtualDisplay != null)
      {
        // The virtual display goes before the reader whose surface it draws into. Each field is
        // nulled, so repeated calls do nothing.
        virtualDisplay.release();
        virtualDisplay = null;
      }
      if (imageReader != null)
      {
        imageReader.close();
        imageReader = null;
      }
      if (mediaProjection != null)
      {
        MediaProjection projection = mediaProjection;
        // The field is cleared before stop(), so the onStop callback that stop() triggers finds no
        // projection left to stop.
        mediaProjection = null;
        projection.stop();
      }
    }
    catch (Throwable localThrowable) {}
  }

  /**
   * The result popup: the screenshot, share, delete (after a confirmation) and close. Closing
   * the popup closes the activity.
   */
  public final void showResultDialog()
  {
    View contentView = getLayoutInflater().inflate(R.layout.dialog_layout_screenshot_view, null);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Decodes at half width and half height, a quarter of the pixels (1080×2400 becomes 540×1200),
    // which is enough for the preview.
    options.inSampleSize = 2;
    ((ImageView)contentView.findViewById(R.id.img_screenshot)).setImageBitmap(BitmapFactory.decodeFile(screenshotFile.getPath(), options));
    // Every way the popup leaves (share, close icon, back, or a delete that dismisses it) goes
    // through this listener and ends the activity.
    final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setView(contentView)
        .setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public final void onDismiss(DialogInterface paramDialogInterface)
          {
            finish();
          }
        }).create();
    View.OnClickListener listener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        int id = paramView.getId();
        if (id == R.id.btn_share)
        {
          // The chooser starts before the dismiss, because the dismiss finishes this activity.
          shareScreenshot();
          WeakAlertDialog.dismiss(dialog);
        }
        else if (id == R.id.btn_delete)
        {
          // The popup stays open behind the confirmation, and cancel leaves both dialogs as they
          // are.
          new WeakAlertDialog.Builder(ScreenshotsActivity.this).setMessage(R.string.dialog_message_delete_file)
              .setPositiveButton(R.string.dialog_button_delete, new DeleteScreenshotClickListener(ScreenshotsActivity.this,
                  new DeleteDialogCallback(ScreenshotsActivity.this, dialog)))
              .setNegativeButton(R.string.dialog_button_cancel, null).show();
        }
        else
        {
          WeakAlertDialog.dismiss(dialog);
        }
      }
    };
    contentView.findViewById(R.id.btn_share).setOnClickListener(listener);
    contentView.findViewById(R.id.btn_delete).setOnClickListener(listener);
    contentView.findViewById(R.id.img_close).setOnClickListener(listener);
    dialog.show();
  }

  public final void shareScreenshot()
  {
    try
    {
      // A content URI under the authority "<package>.provider"; the read grant lets the chosen app
      // open it.
      Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", screenshotFile);
      Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
    }
    catch (Throwable localThrowable) {}
  }

  @Override
  public void onDestroy()
  {
    // Drops a startCapture that is still waiting out its 400 ms delay, so it never runs on a
    // destroyed activity.
    handler.removeCallbacksAndMessages(null);
    releaseCapture();
    super.onDestroy();
  }

  /**
   * Base of the callbacks of the result popup's delete (DeleteDialogCallback).
   */
  public static class ScreenshotDialogCallback {}
}
