/*
 * A transparent screen that receives action intents, carries out one screen-recording task for
 * each, and then closes. onCreate reads the countdown preference and passes the action to
 * handleAction; onNewIntent passes later actions to the same method. A recording request goes
 * through permission checks, then the system's screen-capture consent (request 2002), then
 * onActivityResult. That method either plays a countdown animation or schedules a DelayedTask with
 * the consent data. The static counting flag, the tools dialog and its switches are shared state
 * between these steps, and the event-bus subscriber keeps the switches in step with SwitchEvents.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.services.FloatingCameraService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CountdownAnimatorListener;
import unnamed.DelayedTask;
import unnamed.DialogClickListener;
import unnamed.DismissListener;
import unnamed.EventBusHelper;
import unnamed.NativeAdCallback;
import unnamed.NativeAdOptions;
import unnamed.PermissionChecker;
import unnamed.PermissionState;
import unnamed.PermissionUtil;
import unnamed.PreferenceHelper;
import unnamed.PrefsUtil;
import unnamed.ServiceUtil;
import unnamed.SwitchEvent;
import unnamed.TimeParser;
import unnamed.ToastUtil;
import unnamed.ToolSwitchListener;

public class TranslucentActivity extends PermissionActivity {

    /**
     * Checked and explained only for request 6003 in requestScreenCapture before the consent
     * screen is launched.
     */
    public final String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    public TextView countdownText;
    public WeakAlertDialog toolsDialog;
    public CompoundButton cameraSwitch;
    public CompoundButton screenshotSwitch;
    /**
     * Set once in onCreate; 0 means onActivityResult skips the countdown and starts at once.
     */
    public int countdownSeconds;
    /**
     * Assigned only in onNewIntent and cleared in onDestroy.
     */
    public String lastAction;
    public String resultPath;
    public MediaProjectionManager projectionManager;
    /**
     * Static, so it is shared by every instance. It is true from a successful consent until
     * onDestroy, and while it is true the back key is ignored and a new RECORDER action only shows
     * a toast.
     */
    public static boolean counting;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        // A missing or empty action closes the screen before any layout is set.
        if (!TextUtils.isEmpty(action)) {
            setContentView(R.layout.activity_translucent);
            countdownText = findViewById(R.id.text_countdown);

            // Countdown option is stored as text such as "3s"
            int seconds = 0;
            // The pattern takes one or two digits before an "s": "3s" gives 3 and "10s" gives 10.
            // Text with no match leaves 0. With find(), "123s" fails at index 0 and matches "23s"
            // at index 1.
            String countdownValue = PrefsUtil.getCountdown(TranslucentActivity.this);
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
            // The manager is fetched lazily here and again in requestScreenCapture, so either
            // entry point works first.
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) this.getSystemService(
                        MEDIA_PROJECTION_SERVICE);
            }
            // Every path either finishes, opens a dialog, or starts a permission or consent flow.
            // Any exception, including one thrown from a switch on a null action, ends in
            // finish().
            switch (action) {
                case "com.obtedor.screenrecorder.videoeditor.RECORDER":
                    // A start is refused while a countdown runs, or while RecorderService reports
                    // recording and is still running. A stale isRecording flag alone does not
                    // block a start.
                    if (!counting && !(RecorderService.isRecording && ServiceUtil.isServiceRunning(this,
                            RecorderService.class))) {
                        // The foreground service is started before any permission or consent is
                        // asked for, so it is already running when consent returns.
                        Intent startIntent = new Intent(this, RecorderService.class);
                        startIntent.setAction("com.obtedor.screenrecorder.videoeditor.START_FOREGROUND");
                        ContextCompat.startForegroundService(this, startIntent);
                        // When the parent's required permission is held, the flow moves on to
                        // request 6003. Otherwise callback type 2 closes the screen if the
                        // permission is still missing afterwards.
                        if (hasRequiredPermission()) {
                            requestScreenCapture(6003);
                        } else {
                            requestRequiredPermission(new TranslucentDismissCallback(2));
                        }
                    } else {
                        ToastUtil.show(this, R.string.toast_recording);
                        finish();
                    }
                    break;
                case "com.obtedor.screenrecorder.videoeditor.SHOW_DIALOG_TOOLS":
                    showToolsDialog();
                    break;
                case "com.obtedor.screenrecorder.videoeditor.RECORD_OK":
                    // The finished recording's path comes from the "extra_data_result" extra and
                    // is kept for the cover image in showCompleteDialog.
                    resultPath = intent.getStringExtra("extra_data_result");
                    // The dialog appears only for a non-empty path whose file exists; anything
                    // else closes the screen.
                    if (!TextUtils.isEmpty(resultPath) && new File(resultPath).exists()) {
                        PreferenceHelper.onRecordSaved(this);
                        showCompleteDialog();
                    } else {
                        finish();
                    }

                    // This runs whether or not the file was found. The floating recorder is shown
                    // again only when "hide when recording" is set and overlays are allowed.
                    SharedPreferences prefs = getSharedPreferences(
                            "screen-record_preferences", MODE_PRIVATE);
                    boolean havePref = prefs != null && prefs.getBoolean(
                            "pref_hide_when_record", false);
                    if (havePref && PermissionChecker.canDrawOverlays(this)) {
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

    /**
     * Without camera permission the switch is forced back off and the permission is requested.
     * With it, the preference, the floating camera and the type-1 SwitchEvent all take the new
     * value.
     */
    public final void onCameraSwitchChanged(CompoundButton view, boolean isChecked) {
        if (PreferenceHelper.hasCameraPermission(this)) {
            PrefsUtil.setShowCamera(this, isChecked);
            FloatingCameraService.toggle(this, isChecked);
            // onBroadcastEvent also receives this event, but the switch already matches, so it
            // does not toggle again.
            EventBusHelper.post(new SwitchEvent(1, isChecked));
        } else {
            view.setChecked(false);
            PreferenceHelper.requestCameraPermission(this);
        }
    }

    public final void finishIfNoAction() {
        // TextUtils.isEmpty(null) is true, so this condition always holds and the screen always
        // finishes.
        if (TextUtils.isEmpty(null) || TextUtils.isEmpty(lastAction)) {
            finish();
        }
    }

    /**
     * Builds the "recording saved" dialog for resultPath. Glide decodes the file into the cover
     * image, and one type-3 DialogClickListener serves the cover and all six buttons. Any
     * exception is swallowed, so no dialog appears.
     */
    public final void showCompleteDialog() {
        try {
            @SuppressLint("InflateParams")
            View contentView = getLayoutInflater().inflate(R.layout.dialog_layout_complete_view,
                    null);
            contentView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            ImageView imageView = contentView.findViewById(R.id.img_cover);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap()
                    .load(resultPath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            requestBuilder.into(imageView);
            // The dialog is not cancelable, so it closes only through its buttons; DismissListener
            // type 0 then runs.
            WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setCancelable(false)
                    .setView(contentView)
                    .setOnDismissListener(new DismissListener(this, 0)).create();
            View.OnClickListener listener = new DialogClickListener(3, dialog, this);
            imageView.setOnClickListener(listener);
            contentView.findViewById(R.id.btn_play).setOnClickListener(listener);
            contentView.findViewById(R.id.img_close).setOnClickListener(listener);
            contentView.findViewById(R.id.btn_share).setOnClickListener(listener);
            contentView.findViewById(R.id.btn_edit).setOnClickListener(listener);
            contentView.findViewById(R.id.btn_delete).setOnClickListener(listener);
            contentView.findViewById(R.id.btn_home).setOnClickListener(listener);
            ViewGroup containerView = contentView.findViewById(R.id.parent_ad_view);
            View adView = contentView.findViewById(R.id.card_view);
            // The ad card is made visible before the ad request, and the same card is given to
            // NativeAdCallback.
            adView.setVisibility(View.VISIBLE);
            NativeAdOptions options = new NativeAdOptions();
            options.customLayout = true;
            displayCustomNativeAdToView(containerView, options,
                    new NativeAdCallback(this, adView, 1));
            dialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the tools dialog and keeps it in toolsDialog so that onActivityResult can dismiss it
     * when consent is granted.
     */
    public final void showToolsDialog() {
        try {
            @SuppressLint("InflateParams")
            View contentView = getLayoutInflater().inflate(R.layout.dialog_layout_tools_view,
                    null);
            toolsDialog = new WeakAlertDialog.Builder(this).setCancelable(false).setView(
                            contentView)
                    .setOnDismissListener(new DismissListener(this, 1)).create();
            cameraSwitch = contentView.findViewById(R.id.switch_camera);
            screenshotSwitch = contentView.findViewById(R.id.switch_sc);
            CompoundButton touchSwitch = contentView.findViewById(R.id.switch_show_touch);
            View screenshotImage = contentView.findViewById(R.id.img_screenshot);

            // Camera is shown as on if its preference is set or FloatingCameraService is already
            // running. The screenshot switch uses the same rule with its own preference and
            // service.
            cameraSwitch.setChecked((getSharedPreferences("screen-record_preferences",
                    MODE_PRIVATE) != null && getSharedPreferences("screen-record_preferences",
                    MODE_PRIVATE).getBoolean("pref_show_camera", false))
                    || ServiceUtil.isServiceRunning(this, FloatingCameraService.class));
            screenshotSwitch.setChecked(
                    PrefsUtil.isFloatingScreenshotEnabled(this) || ServiceUtil.isServiceRunning(this, FloatingScreenshotService.class));
            // Show-touches comes only from its preference, with no service check.
            touchSwitch.setChecked(
                    getSharedPreferences("screen-record_preferences", MODE_PRIVATE) != null
                            && getSharedPreferences("screen-record_preferences",
                            MODE_PRIVATE).getBoolean("pref_show_touches", false));

            // Listeners are attached after the initial setChecked calls, so setting up the
            // switches does not fire ToolSwitchListener.
            CompoundButton.OnCheckedChangeListener switchListener = new ToolSwitchListener(this,
                    screenshotImage);
            // The three row buttons and the close icon share one type-4 DialogClickListener, which
            // also receives the touch switch.
            View.OnClickListener clickListener = new DialogClickListener(4, touchSwitch, this);
            cameraSwitch.setOnCheckedChangeListener(switchListener);
            screenshotSwitch.setOnCheckedChangeListener(switchListener);
            touchSwitch.setOnCheckedChangeListener(switchListener);
            contentView.findViewById(R.id.btn_camera).setOnClickListener(clickListener);
            contentView.findViewById(R.id.btn_screenshot).setOnClickListener(clickListener);
            contentView.findViewById(R.id.btn_show_touch).setOnClickListener(clickListener);
            contentView.findViewById(R.id.img_close).setOnClickListener(clickListener);
            toolsDialog.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The first test is always true, so every new intent reaches the action check.
        if (TextUtils.isEmpty(null) || TextUtils.isEmpty(lastAction)) {
            String action = intent != null ? intent.getAction() : null;
            if (TextUtils.isEmpty(action)) {
                finish();
            } else if (!TextUtils.equals(null, action)) {
                lastAction = action;
                handleAction(intent, action);
            }
        }
    }

    // 6003: start recording (asks for the microphone first), 6004: capture after a follow-up permission result
    @Override
    public final void requestScreenCapture(int requestCode) {
        // When the manager or its intent is unavailable, an error toast is shown and the screen
        // stays open.
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) this.getSystemService(
                    MEDIA_PROJECTION_SERVICE);
        }

        Intent captureIntent = projectionManager != null ? projectionManager.createScreenCaptureIntent()
                : null;
        if (captureIntent != null) {
            if (requestCode == 6003) {
                // Request 6003 has three outcomes. With the microphone granted, consent starts
                // directly. When a rationale is due, a custom dialog appears whose callback is
                // type 1. Otherwise consent starts without asking for the microphone.
                if (PermissionUtil.hasPermissions(this, audioPermissions)) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(),
                            2002);
                } else if (PermissionUtil.shouldShowRationale(this, audioPermissions)) {
                    TranslucentDismissCallback callback = new TranslucentDismissCallback(1);
                    try {
                        @SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(
                                R.layout.dialog_layout_microphone_permission, null);
                        View imgClose = contentView.findViewById(R.id.img_close);
                        TextView btnOk = contentView.findViewById(R.id.btn_ok);
                        contentView.findViewById(R.id.text_hint).setVisibility(View.GONE);
                        btnOk.setText(R.string.dialog_button_ok);

                        // The dialog is not cancelable. The dismiss listener and the click
                        // listener share one callback, so dismissing by either button reaches
                        // onFinished.
                        WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setView(contentView)
                                .setCancelable(false)
                                .setOnDismissListener(
                                        new TranslucentDismissListener(callback)).create();
                        View.OnClickListener listener = new TranslucentDialogClickListener(this,
                                callback, dialog);
                        imgClose.setOnClickListener(listener);
                        btnOk.setOnClickListener(listener);
                        dialog.show();
                    } catch (Throwable e) {
                        ToastUtil.show(this, R.string.toast_error);
                        finish();
                    }
                } else {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(),
                            2002);
                }
            } else if (requestCode == 6004) {
                // Request 6004 turns the audio setting on and broadcasts SwitchEvent type 4 before
                // asking for consent. Any other request code does nothing here.
                PrefsUtil.setRecordAudioEnabled(this, true);
                EventBusHelper.post(new SwitchEvent(4, true));
                startActivityForResult(projectionManager.createScreenCaptureIntent(),
                        2002);
            }
        } else {
            ToastUtil.show(this, R.string.toast_error);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2002, the consent screen, is handled. Result codes other than
        // RESULT_CANCELED and RESULT_OK are ignored.
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtil.show(this, R.string.toast_screen_recording_permission_denied);
                // A refusal shows a toast and then always closes the screen, since
                // finishIfNoAction always finishes.
                finishIfNoAction();
            } else if (resultCode == Activity.RESULT_OK) {
                // The tools dialog is dismissed before the countdown so it does not cover the
                // numbers.
                WeakAlertDialog.dismiss(toolsDialog);
                // Set before the animation starts, so the back key and new RECORDER actions are
                // blocked for the whole countdown.
                counting = countdownSeconds > 0;
                if (counting) {
                    countdownText.setText(String.valueOf(countdownSeconds));
                    countdownText.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(countdownText,
                            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));

                    animator.setDuration(1000);
                    // The animation runs countdownSeconds times, one second each. For 3 the repeat
                    // count is 2, which gives three scale-ups lasting 3000 ms in total.
                    animator.setRepeatCount(countdownSeconds - 1);
                    // The listener receives the consent result code and data so that it can act
                    // when the countdown ends.
                    animator.addListener(
                            new CountdownAnimatorListener(this, resultCode, data));
                    animator.start();
                } else {
                    finish();
                    // With no countdown, the screen closes first and DelayedTask receives the
                    // consent data 200 ms later.
                    postDelayed(new DelayedTask(this, data, resultCode, 11, 0), 200);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionState.isActivityInvalid(this)) {
            // On a grant the same request code goes back through requestScreenCapture, where 6003
            // re-checks the microphone. A denial ends 6003, while a denied 6004 still continues as
            // 6004, with audio enabled.
            if (PermissionUtil.isGranted(this, permissions, grantResults)) {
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
        // While a countdown is running the back key does nothing.
        if (!counting) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onBroadcastEvent(SwitchEvent event) {
        // Events are ignored once PermissionState reports the activity as invalid.
        if (event != null && !PermissionState.isActivityInvalid(
                this)) {
            try {
                // Type 1 syncs the camera switch and type 2 the screenshot switch; other types,
                // such as 4, are ignored. A switch toggles only when it differs, so an event that
                // matches the switch fires no listener. Before showToolsDialog runs, the switch
                // fields are null and the catch absorbs the failure.
                switch (event.type) {
                    case 1:
                        if (event.checked != cameraSwitch.isChecked()) {
                            cameraSwitch.toggle();
                        }
                        break;

                    case 2:
                        if (event.checked != screenshotSwitch.isChecked()) {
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
        // Registration happens on each resume, and unregistration only in onDestroy.
        EventBusHelper.register(this);
        super.onResume();
    }

    @Override
    public final boolean isShowOpenAdIfResume() {
        return false;
    }

    @Override
    public final void onDestroy() {
        // Both the static flag and the stored action are cleared so that the next instance starts
        // with no countdown and no action.
        lastAction = null;
        counting = false;
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    // 1: the microphone dialog; closing it with its ✕ records without sound. 2: the dialog that
    // leads to the settings for the required permissions; the screen closes while they are missing.
    public final class TranslucentDismissCallback extends PermissionCallback {
        public final int type;

        public TranslucentDismissCallback(int type) {
            this.type = type;
        }

        @Override
        public final void onFinished() {
            // Any type other than 1 takes the second branch.
            if (type == 1) {
                if (closed) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 2002);
                }
            } else if (!hasRequiredPermission()) {
                finish();
            }
        }
    }

    /**
     * Has no members; TranslucentDeleteDialogCallback extends it.
     */
    public static class TranslucentDeleteCallback {
    }

    // Deleting from the "recording saved" dialog: outer holds that dialog, closed once the file is gone.
    public static final class TranslucentDeleteDialogCallback extends TranslucentDeleteCallback {
        public final DialogClickListener outer;

        public TranslucentDeleteDialogCallback(DialogClickListener outer) {
            this.outer = outer;
        }
    }
}
