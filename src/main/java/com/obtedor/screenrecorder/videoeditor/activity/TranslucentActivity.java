package com.obtedor.screenrecorder.videoeditor.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.WeakAlertDialog;

import com.bumptech.glide.a;
import com.obtedor.screenrecorder.videoeditor.services.FloatingCameraService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdConfig;
import unnamed.AdLog;
import unnamed.BroadcastEvent;
import unnamed.CacheStrategy;
import unnamed.CommonUtils;
import unnamed.CompatUtils;
import unnamed.ConfigReader;
import unnamed.CountdownAnimatorListener;
import unnamed.DelayedTask;
import unnamed.DialogClickListener;
import unnamed.DismissListener;
import unnamed.HashUtil;
import unnamed.ImageRequestBuilder;
import unnamed.Layouts;
import unnamed.NativeAdCallback;
import unnamed.NativeAdOptions;
import unnamed.NativeClickListener;
import unnamed.PermissionCallback;
import unnamed.PermissionDialogDismissListener;
import unnamed.PreferenceHelper;
import unnamed.Strings;
import unnamed.Subscribe;
import unnamed.TimeParser;
import unnamed.ToolSwitchListener;
import unnamed.ViewIds;

public class TranslucentActivity extends PermissionActivity {

    public final String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    public TextView countdownText;
    public WeakAlertDialog toolsDialog;
    public CompoundButton cameraSwitch;
    public CompoundButton screenshotSwitch;
    public int countdownSeconds;
    public String lastAction;
    public String resultPath;
    public MediaProjectionManager projectionManager;
    public static boolean counting;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (!HashUtil.isEmpty(action)) {
            setContentView(Layouts.activity_translucent);
            countdownText = findViewById(ViewIds.text_countdown);

            // Countdown option is stored as text such as "3s"
            int seconds = 0;
            String countdownValue = AdLog.getCountdownOption(TranslucentActivity.this);
            if (countdownValue != null) {
                Pattern pattern = Pattern.compile("(\\d{1,2})s");
                Matcher matcher = pattern.matcher(countdownValue);
                if (matcher.find()) {
                    seconds = TimeParser.parseInt(0, matcher.group(1));
                }
            }
            countdownSeconds = seconds;
            handleAction(intent, action);
        } else {
            finish();
        }
    }

    // Handle intent action and delegate work to appropriate methods
    public final void handleAction(@Nullable Intent intent, @Nullable String action) {
        try {
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) this.getSystemService(
                        MEDIA_PROJECTION_SERVICE);
            }
            switch (action) {
                case "com.obtedor.screenrecorder.videoeditor.RECORDER":
                    if (!counting && !(RecorderService.running && CommonUtils.isServiceRunning(this,
                            RecorderService.class))) {
                        Intent startIntent = new Intent(this, RecorderService.class);
                        startIntent.setAction("com.obtedor.screenrecorder.videoeditor.START_FOREGROUND");
                        CompatUtils.startForegroundService(this, startIntent);
                        if (hasRequiredPermission()) {
                            requestScreenCapture(6003);
                        } else {
                            requestRequiredPermission(new PermissionCallback(this, 2));
                        }
                    } else {
                        ConfigReader.showToast(this, Strings.toast_recording);
                        finish();
                    }
                    break;
                case "com.obtedor.screenrecorder.videoeditor.SHOW_DIALOG_TOOLS":
                    showToolsDialog();
                    break;
                case "com.obtedor.screenrecorder.videoeditor.RECORD_OK":
                    resultPath = intent.getStringExtra("extra_data_result");
                    if (!HashUtil.isEmpty(resultPath) && new File(resultPath).exists()) {
                        PreferenceHelper.onRecordSaved(this);
                        showCompleteDialog();
                    } else {
                        finish();
                    }

                    SharedPreferences prefs = getSharedPreferences(
                            "screen-record_preferences", MODE_PRIVATE);
                    boolean havePref = prefs != null && prefs.getBoolean(
                            "pref_hide_when_record", false);
                    if (havePref && AdLog.canDrawOverlays(this)) {
                        FloatingRecorderService.setServiceVisible(this, true);
                    }
                    break;
                case "com.obtedor.screenrecorder.videoeditor.OPEN_APP":
                    startActivity(new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } catch (Throwable e) {
            finish();
        }
    }

    public final void onCameraSwitchChanged(CompoundButton view, boolean isChecked) {
        if (PreferenceHelper.hasCameraPermission(this)) {
            AdLog.setShowCamera(this, isChecked);
            FloatingCameraService.setServiceEnabled(this, isChecked);
            CommonUtils.postEvent(new BroadcastEvent(1, isChecked));
        } else {
            view.setChecked(false);
            PreferenceHelper.requestCameraPermission(this);
        }
    }

    public final void finishIfNoAction() {
        if (HashUtil.isEmpty(null) || HashUtil.isEmpty(lastAction)) {
            finish();
        }
    }

    public final void showCompleteDialog() {
        try {
            @SuppressLint("InflateParams")
            View contentView = getLayoutInflater().inflate(Layouts.dialog_layout_complete_view,
                    null);
            contentView.findViewById(ViewIds.btn_play).setVisibility(View.VISIBLE);
            contentView.findViewById(ViewIds.btn_edit).setVisibility(View.VISIBLE);
            ImageView imageView = contentView.findViewById(ViewIds.img_cover);
            ImageRequestBuilder requestBuilder = (ImageRequestBuilder) a.b(this).c(this).j()
                    .M(resultPath).f(CacheStrategy.DEFAULT);
            requestBuilder.into(imageView);
            WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setCancelable(false)
                    .setView(contentView)
                    .setOnDismissListener(new DismissListener(this, 0)).create();
            View.OnClickListener listener = new DialogClickListener(3, dialog, this);
            imageView.setOnClickListener(listener);
            contentView.findViewById(ViewIds.img_close).setOnClickListener(listener);
            contentView.findViewById(ViewIds.btn_share).setOnClickListener(listener);
            contentView.findViewById(ViewIds.btn_edit).setOnClickListener(listener);
            contentView.findViewById(ViewIds.btn_delete).setOnClickListener(listener);
            contentView.findViewById(ViewIds.btn_home).setOnClickListener(listener);
            ViewGroup containerView = contentView.findViewById(ViewIds.parent_ad_view);
            View adView = contentView.findViewById(ViewIds.card_view);
            adView.setVisibility(View.VISIBLE);
            NativeAdOptions options = new NativeAdOptions();
            options.customLayout = true;
            displayCustomNativeAdToView(containerView, options,
                    new NativeAdCallback(this, adView, 1));
            dialog.show();
        } catch (Throwable e) {
        }
    }

    public final void showToolsDialog() {
        try {
            @SuppressLint("InflateParams")
            View contentView = getLayoutInflater().inflate(Layouts.dialog_layout_tools_view,
                    null);
            toolsDialog = new WeakAlertDialog.Builder(this).setCancelable(false).setView(
                            contentView)
                    .setOnDismissListener(new DismissListener(this, 1)).create();
            cameraSwitch = contentView.findViewById(ViewIds.switch_camera);
            screenshotSwitch = contentView.findViewById(ViewIds.switch_sc);
            CompoundButton touchSwitch = contentView.findViewById(ViewIds.switch_show_touch);
            View screenshotImage = contentView.findViewById(ViewIds.img_screenshot);

            cameraSwitch.setChecked((getSharedPreferences("screen-record_preferences",
                    MODE_PRIVATE) != null && getSharedPreferences("screen-record_preferences",
                    MODE_PRIVATE).getBoolean("pref_show_camera", false))
                    || CommonUtils.isServiceRunning(this, FloatingCameraService.class));
            screenshotSwitch.setChecked(
                    AdLog.isScreenshotEnabled(this) || CommonUtils.isServiceRunning(this, FloatingScreenshotService.class));
            touchSwitch.setChecked(
                    getSharedPreferences("screen-record_preferences", MODE_PRIVATE) != null
                            && getSharedPreferences("screen-record_preferences",
                            MODE_PRIVATE).getBoolean("pref_show_touches", false));

            CompoundButton.OnCheckedChangeListener switchListener = new ToolSwitchListener(this,
                    screenshotImage);
            View.OnClickListener clickListener = new DialogClickListener(4, touchSwitch, this);
            cameraSwitch.setOnCheckedChangeListener(switchListener);
            screenshotSwitch.setOnCheckedChangeListener(switchListener);
            touchSwitch.setOnCheckedChangeListener(switchListener);
            contentView.findViewById(ViewIds.btn_camera).setOnClickListener(clickListener);
            contentView.findViewById(ViewIds.btn_screenshot).setOnClickListener(clickListener);
            contentView.findViewById(ViewIds.btn_show_touch).setOnClickListener(clickListener);
            contentView.findViewById(ViewIds.img_close).setOnClickListener(clickListener);
            toolsDialog.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (HashUtil.isEmpty(null) || HashUtil.isEmpty(lastAction)) {
            String action = intent != null ? intent.getAction() : null;
            if (HashUtil.isEmpty(action)) {
                finish();
            } else if (!HashUtil.isEqual(null, action)) {
                lastAction = action;
                handleAction(intent, action);
            }
        }
    }

    // 6003: start recording (asks for the microphone first), 6004: capture after a follow-up permission result
    @Override
    public final void requestScreenCapture(int requestCode) {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) this.getSystemService(
                    MEDIA_PROJECTION_SERVICE);
        }

        Intent captureIntent = projectionManager != null ? projectionManager.createScreenCaptureIntent()
                : null;
        if (captureIntent != null) {
            if (requestCode == 6003) {
                if (AdLog.hasPermissions(this, audioPermissions)) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(),
                            2002);
                } else if (AdLog.shouldShowRationale(this, audioPermissions)) {
                    PermissionCallback callback = new PermissionCallback(this, 1);
                    try {
                        @SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(
                                Layouts.dialog_layout_microphone_permission, null);
                        View imgClose = contentView.findViewById(ViewIds.img_close);
                        TextView btnOk = contentView.findViewById(ViewIds.btn_ok);
                        contentView.findViewById(ViewIds.text_hint).setVisibility(View.GONE);
                        btnOk.setText(Strings.dialog_button_ok);

                        WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setView(contentView)
                                .setCancelable(false)
                                .setOnDismissListener(
                                        new PermissionDialogDismissListener(0, this, callback)).create();
                        View.OnClickListener listener = new NativeClickListener(this, callback,
                                dialog, 8);
                        imgClose.setOnClickListener(listener);
                        btnOk.setOnClickListener(listener);
                        dialog.show();
                    } catch (Throwable e) {
                        ConfigReader.showToast(this, Strings.toast_error);
                        finish();
                    }
                } else {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(),
                            2002);
                }
            } else if (requestCode == 6004) {
                AdLog.setCaptureFlag(this, true);
                CommonUtils.postEvent(new BroadcastEvent(4, true));
                startActivityForResult(projectionManager.createScreenCaptureIntent(),
                        2002);
            }
        } else {
            ConfigReader.showToast(this, Strings.toast_error);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {
            if (resultCode == 0) {
                ConfigReader.showToast(this, Strings.toast_screen_recording_permission_denied);
                finishIfNoAction();
            } else if (resultCode == Activity.RESULT_OK) {
                WeakAlertDialog.dismiss(toolsDialog);
                counting = countdownSeconds > 0;
                if (counting) {
                    countdownText.setText(String.valueOf(countdownSeconds));
                    countdownText.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(countdownText,
                            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));

                    animator.setDuration(1000);
                    animator.setRepeatCount(countdownSeconds - 1);
                    animator.addListener(
                            new CountdownAnimatorListener(this, resultCode, data));
                    animator.start();
                } else {
                    finish();
                    postDelayed(new DelayedTask(this, data, resultCode, 11, 0), 200);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!AdConfig.isActivityInvalid(this)) {
            if (AdLog.isGranted(this, permissions, grantResults)) {
                requestScreenCapture(requestCode);
            } else if (requestCode == 6003) {
                finish();
            } else if (requestCode == 6004) {
                requestScreenCapture(6004);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (!counting) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onBroadcastEvent(BroadcastEvent event) {
        if (event != null && !AdConfig.isActivityInvalid(
                this)) {
            try {
                switch (event.type) {
                    case 1:
                        if (event.enabled != cameraSwitch.isChecked()) {
                            cameraSwitch.toggle();
                        }
                        break;

                    case 2:
                        if (event.enabled != screenshotSwitch.isChecked()) {
                            screenshotSwitch.toggle();
                        }
                        break;

                    default:
                        break;
                }
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public final void onResume() {
        CommonUtils.updateEventRegistration(this);
        super.onResume();
    }

    @Override
    public final boolean isShowOpenAdIfResume() {
        return false;
    }

    @Override
    public final void onDestroy() {
        lastAction = null;
        counting = false;
        CommonUtils.updateEventRegistration(this);
        super.onDestroy();
    }
}
