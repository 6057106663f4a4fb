/*
 * Settings tab for a screen recorder. It builds the option lists, inflates the settings layout,
 * and ties each switch to a key in the "screen-record_preferences" store and to the floating
 * camera, screenshot and recorder services. loadItems fills the option arrays, and showItems reads
 * them. Picker dialogs hand their choices to choice-listener objects that get this view, and those
 * listeners can reach the private label setters through the static apply methods. While the view
 * is attached to a window it listens on the event bus for SwitchEvent types 1 to 4 and moves the
 * matching switch so it stays in step with changes made elsewhere.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.PermissionActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SuperActivity;
import com.obtedor.screenrecorder.videoeditor.services.FloatingCameraService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PermissionState;
import unnamed.PermissionUtil;
import unnamed.ServiceUtil;
import unnamed.StorageDirs;
import unnamed.ResolutionChoiceListener;
import unnamed.QualityChoiceListener;
import unnamed.DisplayUtil;
import unnamed.FpsChoiceListener;
import unnamed.CountdownChoiceListener;
import unnamed.StorageConstants;
import unnamed.OrientationChoiceListener;
import unnamed.FeedbackClickListener;
import unnamed.AdConfig;
import unnamed.IntentUtil;
import unnamed.PrefsUtil;
import unnamed.FormatUtil;
import unnamed.EventBusHelper;
import unnamed.PermissionChecker;
import unnamed.AdHelper;
import unnamed.SwitchEvent;

public class MySettingTabView extends AbstractTabView<Object> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by loadItems and used as the item lists of the picker dialogs. setTextQuality and
     * setTextOrientation also use the quality and orientation arrays as range bounds and return
     * early while those arrays are null.
     */
    public String[] resolutionOptions;
    public String[] fpsOptions;
    public String[] orientationOptions;
    public String[] qualityOptions;
    public String[] countdownOptions;

    /**
     * Bound by showItems and null until then. setTextFps, setTextCountdown and updateEstimate
     * write to these views without a null check, so they expect showItems to have run first.
     */
    public TextView resolutionText;
    public TextView qualityText;
    public TextView fpsText;
    public TextView orientationText;
    public TextView countdownText;
    public TextView freeSpaceText;
    public TextView estimateText;

    /**
     * Kept as fields because onBroadcastEvent toggles these four from bus events. The other
     * switches are only locals in showItems.
     */
    public CompoundButton cameraSwitch;
    public CompoundButton screenCaptureSwitch;
    public CompoundButton recorderSwitch;
    public CompoundButton recordAudioSwitch;

    /**
     * Banner asking for overlay permission. It is shown only while
     * PermissionChecker.canDrawOverlays is false and is hidden again after a permission request in
     * several handlers.
     */
    public View childPermission;

    /**
     * Last position applied by setTextQuality and setTextOrientation. onClick uses it as the
     * preselected row in the quality and orientation dialogs instead of reading prefs again.
     */
    public int qualityIndex;
    public int orientationIndex;
    /**
     * Normally true, so a recorder switch change is saved to prefs. An event of type 3 that toggles
     * the switch clears it, so that toggle starts or stops the service without writing the pref.
     * onCheckedChanged sets it back to true.
     */
    public boolean saveRecorderToggle = true;


    // Static entry points for updating the labels
    public static void applyQuality(MySettingTabView view, int position) {
        // Only forwards to the private setter, so code holding a reference to this view, such as
        // the choice listeners, can refresh a label.
        view.setTextQuality(position);
    }

    public static void applyFps(MySettingTabView view, String fps) {
        view.setTextFps(fps);
    }

    public static void applyCountdown(MySettingTabView view, String countdown) {
        view.setTextCountdown(countdown);
    }

    public static void applyOrientation(MySettingTabView view, int position) {
        view.setTextOrientation(position);
    }

    /**
     * Linear search with FormatUtil.textEquals. If nothing matches it falls back to 0, so a stored
     * value missing from the list, for example "1440P" when only "1080P" and below are offered,
     * preselects the first row.
     */
    public static int indexOfOption(String target, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (FormatUtil.textEquals(options[i], target)) return i;
        }
        return 0;
    }


    public MySettingTabView(MainActivity activity) {
        super(activity);
        // Fills the tab right away through the inherited reload(), once the base class holds the
        // activity.
        reload();
    }

    // =====================================================================
    // AbstractTabView overrides
    // =====================================================================

    @Override
    public final ArrayList<Object> loadItems() {
        // One placeholder item
        ArrayList<Object> items = new ArrayList<>(1);
        // The base class works on an item list. This tab has a single static layout, so one plain
        // Object stands for it and the real work here is filling the option arrays as a side
        // effect.
        items.add(new Object());

        // Build video resolution list
        ArrayList<String> resList = new ArrayList<>();
        int width = DisplayUtil.getScreenSize(activity).getWidth();
        // Standard heights in descending order. The last entry serves only as a lower bound,
        // because the loop stops one short of the end.
        int[] resolutions = new int[]{2160, 1080, 720, 540, 480, 360, 240, 144};
        ArrayList<Integer> availableRes = new ArrayList<>();
        // Inserts the screen width right after the first standard value that is above it, when the
        // width lies strictly between two neighbours. With width 1000 the check succeeds at 1080
        // (1000 < 1080 and 1000 > 720), giving 2160, 1080, 1000, 720, 540, 480, 360, 240. A width
        // equal to a standard value is not added twice.
        for (int i = 0; i < resolutions.length - 1; i++) {
            int res = resolutions[i];
            if ((width < res) && (width > resolutions[i + 1])) {
                availableRes.add(res);
                availableRes.add(width);
            } else {
                availableRes.add(res);
            }
        }

        // Checks camcorder profiles from highest to lowest, and the first one present becomes the
        // cap. If none of 2160p, 1080p, 720p or 480p exists, max stays 0 and every entry is
        // filtered out below.
        int max = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P) ? 2160 : 0;
        if (max == 0 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            max = 1080;
        }
        if (max == 0 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            max = 720;
        }
        if (max == 0 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            max = 480;
        }

        // Keeps only heights at or under the cap and labels them with a "P" suffix. With cap 1080
        // and the example above, the list starts 1080P, 1000P, 720P.
        for (Integer res : availableRes) {
            if (max >= res) {
                resList.add(res + "P");
            }
        }

        resolutionOptions = new String[resList.size()];
        // toArray fills the pre-sized array because the length already matches, so the first
        // allocation only serves as the type hint.
        resolutionOptions = resList.toArray(resolutionOptions);

        // The first entry is the localized "auto" text. setTextFps maps a stored "auto" to that
        // same string resource.
        fpsOptions = new String[]{
                getResources().getString(R.string.text_auto),
                "60FPS",
                "30FPS",
                "15FPS"};

        orientationOptions = new String[]{
                getResources().getString(R.string.text_auto),
                getResources().getString(R.string.text_orientation_portrait),
                getResources().getString(R.string.text_orientation_landscape)};

        qualityOptions = new String[]{
                getResources().getString(R.string.text_auto),
                getResources().getString(R.string.text_quality_high),
                getResources().getString(R.string.text_quality_medium),
                getResources().getString(R.string.text_quality_low)};

        // The first entry is the localized "off" text, which matches the "off" value that
        // setTextCountdown translates.
        countdownOptions = new String[]{
                getResources().getString(R.string.text_off),
                "3s", "5s", "10s"};

        return items;
    }

    @Override
    public final void showItems(ArrayList<Object> items) {
        // Clears earlier content so that a repeated showItems call replaces the layout instead of
        // stacking a second copy.
        this.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with attachToRoot false so the child can be set up fully first. It is added at
        // the end with addView.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_settings_view, this, false);

        // Text views
        resolutionText = layout.findViewById(R.id.text_resolution);
        qualityText = layout.findViewById(R.id.text_quality);
        fpsText = layout.findViewById(R.id.text_fps);
        orientationText = layout.findViewById(R.id.text_orientation);
        countdownText = layout.findViewById(R.id.text_countdown);
        freeSpaceText = layout.findViewById(R.id.text_free_space);
        estimateText = layout.findViewById(R.id.text_estimate);

        // Show save location - get parent path
        File outputPath = StorageDirs.getOutputDir(activity, StorageConstants.defaultDir);
        // The label shows the parent of the output directory, not the output directory itself.
        String path = outputPath.getParent();

        TextView saveLocationText = layout.findViewById(R.id.text_save_location);
        saveLocationText.setText(path);

        // Show free and total space of the external storage
        long freeSpace = AdConfig.getAvailableBytes();
        long totalSpace;
        // Any storage state other than "mounted" reports a total of 0 bytes instead of querying
        // StatFs.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            totalSpace = 0L;
        } else {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            // Total bytes are the block count times the block size. For example, 1,000,000 blocks
            // of 4096 bytes gives 4,096,000,000 bytes before FormatUtil.formatSize turns it into
            // text.
            totalSpace = statFs.getBlockCountLong() * blockSize;
        }
        String freeSpaceInfo = activity.getString(R.string.text_disk_info,
                FormatUtil.formatSize(freeSpace),
                FormatUtil.formatSize(totalSpace));
        freeSpaceText.setText(freeSpaceInfo);

        // Must run after estimateText is bound above, since updateEstimate writes into it.
        updateEstimate();

        // Switches
        cameraSwitch = layout.findViewById(R.id.switch_camera);
        screenCaptureSwitch = layout.findViewById(R.id.switch_sc);
        recorderSwitch = layout.findViewById(R.id.switch_recorder);
        recordAudioSwitch = layout.findViewById(R.id.switch_record_audio);
        Switch showTouchSwitch = layout.findViewById(R.id.switch_show_touch);
        Switch hideFloatingSwitch = layout.findViewById(R.id.switch_hide_floating);
        Switch popupScSwitch = layout.findViewById(R.id.switch_popup_sc);
        ImageView shakeImg = layout.findViewById(R.id.img_shake);
        TextView shakeText = layout.findViewById(R.id.text_shake);
        Switch shakeSwitch = layout.findViewById(R.id.switch_shake);
        childPermission = layout.findViewById(R.id.child_permission);
        // The overlay banner is visible only while the app cannot draw over other apps.
        childPermission.setVisibility(
                PermissionChecker.canDrawOverlays(activity) ? View.GONE : View.VISIBLE);

        // Buttons
        layout.findViewById(R.id.btn_permission).setOnClickListener(this);
        layout.findViewById(R.id.btn_allow).setOnClickListener(this);
        layout.findViewById(R.id.btn_resolution).setOnClickListener(this);
        layout.findViewById(R.id.btn_quality).setOnClickListener(this);
        layout.findViewById(R.id.btn_fps).setOnClickListener(this);
        layout.findViewById(R.id.btn_orientation).setOnClickListener(this);
        layout.findViewById(R.id.btn_countdown).setOnClickListener(this);
        layout.findViewById(R.id.btn_feedback).setOnClickListener(this);
        layout.findViewById(R.id.btn_share).setOnClickListener(this);
        layout.findViewById(R.id.btn_rate).setOnClickListener(this);
        layout.findViewById(R.id.btn_policy).setOnClickListener(this);
        layout.findViewById(R.id.btn_about).setOnClickListener(this);

        // Switch states
        recorderSwitch.setChecked(PrefsUtil.isFloatingRecorderEnabled(activity)
                || ServiceUtil.isServiceRunning(activity, FloatingRecorderService.class));

        SharedPreferences prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        // A switch shows on when its pref is set or its service is already running. This way a
        // service started elsewhere still shows as enabled even if its pref is off.
        cameraSwitch.setChecked((prefs != null ? prefs.getBoolean("pref_show_camera", false) : false)
                || ServiceUtil.isServiceRunning(activity, FloatingCameraService.class));

        screenCaptureSwitch.setChecked(PrefsUtil.isFloatingScreenshotEnabled(activity)
                || ServiceUtil.isServiceRunning(activity, FloatingScreenshotService.class));

        // Audio uses AND instead of OR: the switch shows on only when the pref is set and
        // RECORD_AUDIO is granted, so a revoked permission displays as off.
        recordAudioSwitch.setChecked(PrefsUtil.isRecordAudioEnabled(activity)
                && PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}));

        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        showTouchSwitch.setChecked(prefs != null ? prefs.getBoolean("pref_show_touches", false) : false);

        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        hideFloatingSwitch.setChecked(prefs != null ? prefs.getBoolean("pref_hide_when_record", false) : false);

        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        // Unlike the other switches, the screenshot popup defaults to on when the key has never
        // been written.
        popupScSwitch.setChecked(prefs != null ? prefs.getBoolean("pref_popup_after_take_sc", true) : true);

        // Disable shake if no accelerometer sensor
        boolean hasAccelerometer = false;
        // Shake control needs both a default accelerometer and the accelerometer system feature.
        // Any exception from the checks leaves hasAccelerometer false, which disables the control.
        SensorManager mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor mAccelerometer = null;
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        try {
            if (mAccelerometer != null
                    && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                hasAccelerometer = true;
            }
        } catch (Throwable t) {
            // Ignore
        }
        shakeText.setEnabled(hasAccelerometer);
        shakeSwitch.setEnabled(hasAccelerometer);
        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        shakeSwitch.setChecked(prefs != null ? prefs.getBoolean("pref_shake_stop_recording", false) : false);
        // With no accelerometer the icon gets one fixed tint: the single empty state set matches
        // every view state, so the tint never changes.
        if (!hasAccelerometer) {
            ColorStateList tintList = new ColorStateList(
                    new int[][]{new int[0]},
                    new int[]{0x30000000}
            );
            ImageViewCompat.setImageTintList(shakeImg, tintList);
        }

        // Listeners are attached only after every initial setChecked above. This keeps the restore
        // from firing onCheckedChanged, which would rewrite prefs and start or stop services.
        cameraSwitch.setOnCheckedChangeListener(this);
        screenCaptureSwitch.setOnCheckedChangeListener(this);
        recorderSwitch.setOnCheckedChangeListener(this);
        recordAudioSwitch.setOnCheckedChangeListener(this);
        showTouchSwitch.setOnCheckedChangeListener(this);
        hideFloatingSwitch.setOnCheckedChangeListener(this);
        popupScSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setOnCheckedChangeListener(this);

        // Settings labels
        resolutionText.setText(PrefsUtil.getResolution(activity));
        // Stored fps strings go through setTextFps so the stored "auto" value is shown localized.
        // The resolution string is shown as stored.
        setTextFps(PrefsUtil.getFps(activity));

        // Orientation
        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        // Orientation and quality are stored as int positions, default 0, which is the "auto" row
        // in both option arrays.
        setTextOrientation(prefs != null ? prefs.getInt("pref_orientation", 0) : 0);

        // Quality
        prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        setTextQuality(prefs != null ? prefs.getInt("pref_quality", 0) : 0);

        // Countdown
        setTextCountdown(PrefsUtil.getCountdown(activity));

        // Anchors the inflated layout to the top of this container.
        this.setGravity(Gravity.TOP);
        this.addView(layout);
    }

    // =====================================================================
    // Private helpers
    // =====================================================================

    private void setTextQuality(int position) {
        // Out-of-range or pre-loadItems calls return without touching qualityIndex or the label.
        // Because of this guard, the default branch is reached only for position 0.
        if (qualityOptions == null || position < 0 || position >= qualityOptions.length) return;
        switch (position) {
            case 1:
                qualityIndex = 1;
                qualityText.setText(R.string.text_quality_high);
                break;

            case 2:
                qualityIndex = 2;
                qualityText.setText(R.string.text_quality_medium);
                break;

            case 3:
                qualityIndex = 3;
                qualityText.setText(R.string.text_quality_low);
                break;

            default:
                qualityIndex = 0;
                qualityText.setText(R.string.text_auto);
                break;
        }
    }

    private void setTextOrientation(int position) {
        // Same guard as the quality setter. The position must be 0 to 2 to match the three
        // orientation options, and anything else keeps the previous label and index.
        if (orientationOptions == null || position < 0 || position >= orientationOptions.length) return;
        switch (position) {
            case 1:
                orientationIndex = 1;
                orientationText.setText(R.string.text_orientation_portrait);
                break;

            case 2:
                orientationIndex = 2;
                orientationText.setText(R.string.text_orientation_landscape);
                break;

            default:
                orientationIndex = 0;
                orientationText.setText(R.string.text_auto);
                break;
        }
    }

    private void setTextFps(String fps) {
        if (fps == null) return;
        // The stored value "auto" maps to the localized string. Any other value, such as "60FPS",
        // is shown as stored.
        if (!fps.equals("auto")) {
            fpsText.setText(fps);
        } else {
            fpsText.setText(R.string.text_auto);
        }
    }

    private void setTextCountdown(String countdown) {
        if (countdown == null) return;
        // The stored value "off" maps to the localized string. Other values, such as "5s", are
        // shown as stored.
        if (!countdown.equals("off")) {
            countdownText.setText(countdown);
        } else {
            countdownText.setText(R.string.text_off);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events reach onBroadcastEvent only between attach and detach. A detached tab misses them
        // and relies on showItems reading prefs and service state again.
        EventBusHelper.register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onBroadcastEvent(final SwitchEvent event) {
        // Dropped when there is no event or when PermissionState reports the activity as inactive.
        if (event == null || PermissionState.isInactive(activity)) return;
        try {
            switch (event.type) {
                case 1:
                    // Toggling only on a mismatch breaks the loop with handleCameraSwitch. A
                    // toggle here fires onCheckedChanged, which posts SwitchEvent(1, checked)
                    // again. That event reaches this method with the states already equal, so
                    // nothing more happens.
                    if (event.checked != cameraSwitch.isChecked()) {
                        cameraSwitch.toggle();
                    }
                    break;
                case 2:
                    if (event.checked != screenCaptureSwitch.isChecked()) {
                        screenCaptureSwitch.toggle();
                    }
                    break;
                case 3:
                    if (event.checked != recorderSwitch.isChecked()) {
                        // Cleared just before the toggle so the resulting onCheckedChanged shows
                        // or hides the service without writing "pref_floating_recorder".
                        saveRecorderToggle = false;
                        recorderSwitch.toggle();
                    }
                    break;
                case 4:
                    // The audio switch moves only if the pref is on and RECORD_AUDIO is granted,
                    // which matches the AND rule used when showItems sets its initial state.
                    if (event.checked != recordAudioSwitch.isChecked()
                            && PrefsUtil.isRecordAudioEnabled(activity)
                            && PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        recordAudioSwitch.toggle();
                    }
                    break;
            }
        } catch (Throwable ignored) {
            // Ignore error
        }
    }


    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_permission:
            case R.id.btn_allow:
                // The banner is hidden whenever requestIfNeeded returns false, and stays visible
                // otherwise.
                if (!PermissionChecker.requestIfNeeded(activity)) {
                    childPermission.setVisibility(GONE);
                }
                break;

            case R.id.btn_resolution:
                final String resolution = PrefsUtil.getResolution(activity);
                // Resolution, fps and countdown preselect by finding the stored string in the
                // option array. Quality and orientation reuse the cached indexes instead.
                final int index = indexOfOption(resolution, resolutionOptions);
                AlertDialog.Builder resolutionDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_title_resolution)
                        .setSingleChoiceItems(resolutionOptions, index, new ResolutionChoiceListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
                resolutionDialog.show();
                break;

            case R.id.btn_quality:
                int selectedQuality = qualityIndex;
                AlertDialog.Builder qualityDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_title_quality)
                        .setSingleChoiceItems(qualityOptions, selectedQuality, new QualityChoiceListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
                qualityDialog.show();
                break;

            case R.id.btn_fps:
                final String fps = PrefsUtil.getFps(activity);
                final int selectedFps = indexOfOption(fps, fpsOptions);
                AlertDialog.Builder fpsDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_title_fps)
                        .setSingleChoiceItems(fpsOptions, selectedFps, new FpsChoiceListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
                fpsDialog.show();
                break;

            case R.id.btn_orientation:
                int selectedType = orientationIndex;
                AlertDialog.Builder orientationDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_title_orientation)
                        .setSingleChoiceItems(orientationOptions, selectedType, new OrientationChoiceListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
                orientationDialog.show();
                break;

            case R.id.btn_countdown:
                final String countdown = PrefsUtil.getCountdown(activity);
                final int selectedCountdown = indexOfOption(countdown, countdownOptions);
                AlertDialog.Builder countdownDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_title_countdown)
                        .setSingleChoiceItems(countdownOptions, selectedCountdown, new CountdownChoiceListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
                countdownDialog.show();
                break;

            case R.id.btn_feedback:
                // Feedback runs only when the host activity is a SuperActivity. Otherwise the
                // click does nothing.
                if (activity instanceof SuperActivity) {
                    ((SuperActivity) activity).sendFeedbackEmail();
                }
                break;

            case R.id.btn_share:
                String packageName = activity.getPackageName();
                String shareText = IntentUtil.getAppUrl(packageName);
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Wrapped in a chooser titled with the share text. Any failure to start it,
                    // such as no app handling plain text, is swallowed.
                    shareIntent = Intent.createChooser(shareIntent,
                            activity.getString(R.string.text_share_via));
                    activity.startActivity(shareIntent);
                } catch (Throwable t) {
                    // Ignore error
                }
                break;

            case R.id.btn_rate:
                IntentUtil.openStorePage(activity, activity.getPackageName());
                break;

            case R.id.btn_policy:
                IntentUtil.openWebLink(activity, AdConfig.privacyUrl);
                break;

            case R.id.btn_about:
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with no parent because the view is handed to an AlertDialog as its
                // content.
                View aboutView = inflater.inflate(R.layout.dialog_layout_about_view, null);
                String version = "2.0.0";
                ((TextView) aboutView.findViewById(R.id.app_version)).setText(version);
                Dialog aboutDialog = new AlertDialog.Builder(activity)
                        .setView(aboutView).create();
                // The dialog's feedback button gets a listener built from this view.
                aboutView.findViewById(R.id.btnFeedback)
                        .setOnClickListener(new FeedbackClickListener(this));
                aboutDialog.show();
                break;

            default:
                break;
        }
    }


    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SharedPreferences prefs;
        switch (button.getId()) {
            case R.id.switch_camera:
                // From Android M on, the camera switch needs the CAMERA runtime permission first.
                // Below M it goes straight to handleCameraSwitch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA};
                    if (PermissionUtil.hasPermissions(activity, permissions)) {
                        handleCameraSwitch(button, isChecked);
                    } else {
                        // Without the permission the switch is forced back off, and the activity,
                        // which must be a PermissionActivity for this cast, shows the camera
                        // permission dialog with request code 6005.
                        button.setChecked(false);
                        ((PermissionActivity) activity).showPermissionDialog(
                                permissions, R.layout.dialog_layout_camera_permission, 6005, null);
                    }
                } else {
                    handleCameraSwitch(button, isChecked);
                }
                break;

            case R.id.switch_sc:
                // Screenshot service: with overlay permission it stores the pref, toggles the
                // service and posts SwitchEvent type 2. Without it, the switch and the pref are
                // forced off and a permission request follows.
                if (PermissionChecker.canDrawOverlays(activity)) {
                    PrefsUtil.setFloatingScreenshotEnabled(activity, isChecked);
                    FloatingScreenshotService.toggleService(activity, isChecked);
                    EventBusHelper.post(new SwitchEvent(2, isChecked));
                } else {
                    button.setChecked(false);
                    PrefsUtil.setFloatingScreenshotEnabled(activity, false);
                    if (!PermissionChecker.requestIfNeeded(activity)) {
                        childPermission.setVisibility(GONE);
                    }
                }
                break;

            case R.id.switch_recorder:
                // Writes the pref only for user-driven changes. Toggles caused by a type 3 event
                // skip the write.
                if (saveRecorderToggle) {
                    prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        prefs.edit().putBoolean("pref_floating_recorder", isChecked).apply();
                    }
                }
                saveRecorderToggle = true;
                // The recorder service's visibility follows the switch whether or not the pref was
                // written.
                FloatingRecorderService.setServiceVisible(activity, isChecked);
                break;

            case R.id.switch_record_audio:
                // Same permission flow as the camera, using RECORD_AUDIO, the microphone dialog
                // and request code 6004. Only the pref changes here, and no service is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    if (PermissionUtil.hasPermissions(activity, permissions)) {
                        PrefsUtil.setRecordAudioEnabled(activity, isChecked);
                    } else {
                        // The switch is reset to off so the screen does not show audio enabled
                        // without the permission.
                        button.setChecked(false);
                        ((PermissionActivity) activity).showPermissionDialog(
                                permissions, R.layout.dialog_layout_microphone_permission, 6004, null);
                    }
                } else {
                    PrefsUtil.setRecordAudioEnabled(activity, isChecked);
                }
                break;

            case R.id.switch_show_touch:
                prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                if (prefs != null) {
                    prefs.edit().putBoolean("pref_show_touches", isChecked).apply();
                }
                break;

            case R.id.switch_hide_floating:
                prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                if (prefs != null) {
                    prefs.edit().putBoolean("pref_hide_when_record", isChecked).apply();
                }
                break;

            case R.id.switch_popup_sc:
                prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                if (prefs != null) {
                    prefs.edit().putBoolean("pref_popup_after_take_sc", isChecked).apply();
                }
                break;

            case R.id.switch_shake:
                prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                if (prefs != null) {
                    prefs.edit().putBoolean("pref_shake_stop_recording", isChecked).apply();
                }
                FragmentActivity activity = this.activity;
                // The pref always changes. Only when RecorderService is already running is it told
                // to start or stop its shake detector, with an action chosen from isChecked.
                // Otherwise the pref alone takes effect later.
                if (ServiceUtil.isServiceRunning(activity, RecorderService.class)) {
                    Intent intent = new Intent(activity, RecorderService.class);
                    intent.setAction(isChecked ? "com.obtedor.screenrecorder.videoeditor.START_SHAKE_DETECTOR" : "com.obtedor.screenrecorder.videoeditor.STOP_SHAKE_DETECTOR");
                    ContextCompat.startForegroundService(activity, intent);
                }
                break;
        }
    }

    public final void handleCameraSwitch(CompoundButton button, boolean isChecked) {
        // The floating camera needs overlay permission. With it, the pref, the service and the bus
        // event (type 1) all follow isChecked. Without it, the switch goes back off and permission
        // is requested.
        if (PermissionChecker.canDrawOverlays(activity)) {
            PrefsUtil.setShowCamera(activity, isChecked);
            FloatingCameraService.toggle(activity, isChecked);
            EventBusHelper.post(new SwitchEvent(1, isChecked));
        } else {
            button.setChecked(false);
            if (!PermissionChecker.requestIfNeeded(activity)) {
                childPermission.setVisibility(GONE);
            }
        }
    }

    public final void updateEstimate() {
        // Estimates how long a recording the remaining free space can hold, from frame rate, video
        // size and the stored quality.
        long freeBytes = AdConfig.getAvailableBytes();
        int frameRate = PrefsUtil.getFrameRate(activity);
        FragmentActivity context = activity;
        int resolution = DisplayUtil.getVideoResolution(context);
        // The base bit rate is the resolution times its scaled dimension times the frame rate
        // times 0.25. For example, 720 × 1280 × 30 × 0.25 = 6,912,000 bits per second.
        float bitRate = (float) resolution * DisplayUtil.getScaledDimension(resolution, DisplayUtil.getScreenSize(context)) * frameRate * 0.25F;
        SharedPreferences prefs = activity.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
        int quality;
        if (prefs != null) {
            quality = prefs.getInt("pref_quality", 0);
        } else {
            quality = 0;
        }
        // Update encoding bit rate
        if (quality == 1) {
            bitRate *= 1.5F;
        } else if (quality == 3) {
            bitRate /= 1.5F;
        }
        // Free bytes are turned into bits and divided by the bit rate. For example, 10,000,000,000
        // bytes at 6,912,000 bits per second gives about 11,574 seconds. A zero bit rate makes
        // this float division infinite, and casting that to long yields Long.MAX_VALUE.
        float seconds = freeBytes * 8.0F / bitRate;
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // AdHelper.formatClock formats the whole seconds into the localized estimate string, and
        // the result is wrapped in parentheses for the label.
        builder.append(activity.getString(R.string.text_estimate_record, AdHelper.formatClock((long) seconds)));
        builder.append(")");
        estimateText.setText(builder.toString());
    }
}
