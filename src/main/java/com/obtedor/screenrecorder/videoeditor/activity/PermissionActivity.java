/*
 * Base of the app's screens: the runtime permissions the app needs (storage/media), the dialog
 * that asks for a permission or sends the user to the app's settings, the screen-capture consent
 * request, and the remote-config hook that MainActivity fills in (loadConfig runs off the UI
 * thread through configRunnable, then onConfigLoaded runs on it).
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.app.ActivityCompat;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.IntentUtil;
import unnamed.PermissionState;
import unnamed.PermissionUtil;
import unnamed.RemoteConfig;
import unnamed.RestrictionChecker;
import unnamed.UpdateInfo;

public abstract class PermissionActivity
  extends SuperActivity
{
  // Texts and link of the store dialog that replaces the exit dialog when its ad fails.
  public String titleText;
  public String messageText;
  public String linkUrl;
  public boolean forceUpdate;
  public float ratingValue;

  public final Runnable configRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      try
      {
        loadConfig();
      }
      catch (Throwable localThrowable) {}
      runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          if (!PermissionState.isActivityInvalid(PermissionActivity.this)) {
            onConfigLoaded();
          }
        }
      });
    }
  };

  /**
   * Read access to the recorded videos and screenshots: the media permissions on API 33+, the
   * storage read permission before, plus the write permission up to API 28.
   */
  public static String[] getRequiredPermissions()
  {
    if (Build.VERSION.SDK_INT >= 33) {
      return new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
    }
    if (Build.VERSION.SDK_INT >= 29) {
      return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    }
    return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
  }

  public void onPermissionGranted(int requestCode) {}

  public void loadConfig() {}

  /**
   * The store dialog shown on exit when the exit ad fails offers the update of the loaded config,
   * when there is one (same condition as MainActivity's update dialog).
   */
  public void onConfigLoaded()
  {
    RemoteConfig config = MainActivity.promoConfig;
    UpdateInfo update = config != null ? config.updateInfo : null;
    if (offersUpdate(update))
    {
      titleText = update.title;
      messageText = update.message;
      linkUrl = update.link;
      forceUpdate = update.forceUpdate;
    }
  }

  /**
   * An update is offered when its versionCode is above 16, its text passes the restriction check,
   * and its package is either not installed or is this app.
   */
  public boolean offersUpdate(UpdateInfo update)
  {
    return update != null && update.versionCode > 16 && !RestrictionChecker.isRestricted(update.title, update.message, update.link)
        && !(IntentUtil.isInstalled(this, update.packageName) && !TextUtils.equals(update.packageName, getPackageName()));
  }

  public boolean hasRequiredPermission()
  {
    return PermissionUtil.hasPermissions(this, getRequiredPermissions());
  }

  public void requestRequiredPermission(PermissionCallback callback)
  {
    requestPermissionFlow(callback);
  }

  /**
   * Asks for the required permissions with request code 6003 while the system can still ask;
   * once they were refused for good, shows the dialog that leads to the app's settings.
   */
  public void requestPermissionFlow(PermissionCallback callback)
  {
    String[] permissions = getRequiredPermissions();
    if (canAsk(permissions)) {
      askPermissions(permissions, 6003);
    } else {
      showPermissionDialog(permissions, R.layout.dialog_layout_storage_permission, 6003, callback);
    }
  }

  /**
   * The system asks again while a rationale is due, and the first time ever; after a refusal
   * without rationale it no longer shows its dialog.
   */
  public final boolean canAsk(String[] permissions)
  {
    SharedPreferences prefs = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
    return PermissionUtil.shouldShowRationale(this, permissions) || !prefs.getBoolean("pref_asked_" + permissions[0], false);
  }

  public final void askPermissions(String[] permissions, int requestCode)
  {
    getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE).edit().putBoolean("pref_asked_" + permissions[0], true).apply();
    ActivityCompat.requestPermissions(this, permissions, requestCode);
  }

  /**
   * Shows layoutRes (with btn_ok and img_close) as a dialog. OK asks for the permissions with
   * requestCode, or opens the app's settings when the system no longer asks; the close icon marks
   * the callback closed. The callback's onFinished runs when the dialog goes away.
   */
  public void showPermissionDialog(final String[] permissions, int layoutRes, final int requestCode, final PermissionCallback callback)
  {
    View contentView = getLayoutInflater().inflate(layoutRes, null);
    final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setView(contentView).setCancelable(false)
        .setOnDismissListener(new PermissionDismissListener(callback)).create();
    final PermissionDialogClickListener settingsListener = new PermissionDialogClickListener(this, callback, dialog);
    View.OnClickListener listener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        if (paramView.getId() == R.id.btn_ok && canAsk(permissions))
        {
          WeakAlertDialog.dismiss(dialog);
          askPermissions(permissions, requestCode);
        }
        else
        {
          settingsListener.onClick(paramView);
        }
      }
    };
    contentView.findViewById(R.id.btn_ok).setOnClickListener(listener);
    contentView.findViewById(R.id.img_close).setOnClickListener(listener);
    dialog.show();
  }

  /**
   * Asks for the screen-capture consent; the result comes to onActivityResult with requestCode.
   */
  public void requestScreenCapture(int requestCode)
  {
    MediaProjectionManager manager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
    startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
  }

  public void openUrl(String url)
  {
    try
    {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    catch (Throwable localThrowable) {}
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (PermissionUtil.isGranted(this, permissions, grantResults)) {
      onPermissionGranted(requestCode);
    }
  }

  /**
   * Told when a permission dialog goes away; closed is true when it was closed with its ✕.
   */
  public static abstract class PermissionCallback
  {
    public boolean closed;

    public abstract void onFinished();
  }
}
