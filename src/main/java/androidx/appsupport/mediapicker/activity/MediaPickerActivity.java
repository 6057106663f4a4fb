/*
 * Lets the user pick photos, videos or audio, chosen by the MEDIA_TYPES extra, from a folder list
 * and a media grid, from the system gallery or file chooser, or by taking a new camera photo.
 * onCreate reads the caller's extras, builds a loader and adapters for the media kind, and fills
 * the folder list and grid when the loader calls back. Clicks from both lists arrive in
 * onItemClick, which tells them apart by whether the folder list is visible. Every pick ends in
 * returnResult, after an ad callback, which either opens a follow-up screen or sets this
 * activity's result and finishes. Results from the gallery, chooser, camera and follow-up screen
 * come back through onActivityResult, keyed by the request codes below.
 */
package androidx.appsupport.mediapicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.AppOpenAdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioAdapter;
import unnamed.AudioLoader;
import unnamed.AudioPlayerState;
import unnamed.AdType;
import unnamed.CameraItem;
import unnamed.ColumnCalculator;
import unnamed.DisplayUtil;
import unnamed.FolderAdapter;
import unnamed.FolderLoadCallback;
import unnamed.FormatUtil;
import unnamed.MediaAdapter;
import unnamed.MediaFolder;
import unnamed.MediaGridAdapter;
import unnamed.MediaItem;
import unnamed.MediaLoader;
import unnamed.OptionClickListener;
import unnamed.PermissionState;
import unnamed.PermissionUtils;
import unnamed.PhotoAdapter;
import unnamed.PhotoLoader;
import unnamed.ResultCallback;
import unnamed.SettingsClickListener;
import unnamed.ToastUtil;
import unnamed.UriPathResolver;
import unnamed.VideoAdapter;
import unnamed.VideoLoader;

/**
 * Activity to select media from the gallery, a file chooser or the camera
 */
public class MediaPickerActivity extends AppOpenAdActivity implements MediaAdapter.MediaAdapterListener, View.OnClickListener {

    /**
     * Index of the folder whose items fill the grid once loading completes; the loader's first
     * folder is shown first.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Request codes let onActivityResult tell results apart; the file, photo, video and audio
     * codes share one branch that resolves the returned Uri to a path.
     */
    private static final int REQUEST_CODE_PICK_PHOTO // for photo
            = 1001;
    private static final int REQUEST_CODE_PICK_VIDEO // for video
            = 1002;
    private static final int REQUEST_CODE_PICK_AUDIO // for audio
            = 1003;
    private static final int REQUEST_CODE_PICK_FILE // to show custom chooser
            = 1004;
    private static final int REQUEST_CODE_PICK_CAMERA = 1005;
    /**
     * Used when returnResult forwards the selection to a follow-up screen, which may send back an
     * edited path list under "output".
     */
    private static final int REQUEST_CODE_UPDATE_SELECTED_PATHS = 1006;
    /**
     * Passed to ActivityCompat.requestPermissions and checked again in onRequestPermissionsResult
     * before the camera is launched.
     */
    private static final int REQUEST_CODE_PERMISSION = 1007;

    public TextView recentlyButton;
    public View exitView;
    public View moreView;
    public View multiCheckView;
    public View closeView;
    public TextView doneText;
    public View progressBar;
    public RecyclerView listView;
    public RecyclerView gridView;

    /**
     * The first class gets a single-item result, the second a multi-item one, and the third
     * replaces OptionPickerActivity as the custom chooser; when any of them is null, the built-in
     * fallback is used.
     */
    public Class<?> firstClass;
    public Class<?> secondClass;
    public Class<?> thirdClass;
    /**
     * Span count of the grid; it is set in onCreate and recalculated on rotation for photo and
     * video only.
     */
    public int columnCount = 0;
    /**
     * Default upper bound on selections, replaced by the MAX_COUNT extra; a value of 1 or less
     * hides the multi-select button.
     */
    public int maxCount = 15;
    /**
     * Accepted values are 1 to 3: 2 is video, 3 is audio, and anything else that passes validation
     * is treated as photo.
     */
    public int mediaTypes;
    /**
     * Index of the folder currently in the grid, compared with the folder adapter's selected
     * position so that a click on the same folder does not reload it.
     */
    public int currentFolder;

    public boolean finishOnSelect;
    public boolean showMultiSelected;
    /**
     * Set to true when the user clears a selection through the uncheck dialog, reset to false when
     * a follow-up screen sends paths back, and sent to the caller as "clear_cache".
     */
    public boolean clearCache;
    public boolean showCamera;
    /**
     * Compared against the two option view ids; any other value, including the default 0, makes
     * the more button show the option dialog.
     */
    public int pickerMode;
    /**
     * Target file for the camera app's output; it is saved in onSaveInstanceState so that
     * onActivityResult can still find it after the activity is recreated.
     */
    public File cameraFile;

    public final ColumnCalculator columnHelper = new ColumnCalculator();
    public MediaGridAdapter mediaAdapter;
    public FolderAdapter folderAdapter;

    /**
     * All three must be granted before launchCamera runs, both on the click path and in
     * onRequestPermissionsResult.
     */
    public final String[] requiredPermissions = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public final boolean isOpenAdEnabled() {
        // Returns false, so this screen reports that app-open ads are not enabled.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture target outlives the process, which may die while the camera app is in front.
        if (savedInstanceState != null) cameraFile = (File) savedInstanceState.getSerializable("cameraFile");

        Intent intent = getIntent();
        Bundle extra = intent != null ? intent.getExtras() : null;
        // A missing intent or missing extras gives 0, which the next check rejects.
        mediaTypes = extra != null ? extra.getInt("MEDIA_TYPES", 0) : 0;
        // Anything outside 1 to 3 closes the screen before any layout is set, so from here on the
        // extras bundle is non-null.
        if (mediaTypes <= 0 || mediaTypes > 3) {
            finish();
            return;
        }

        setContentView(R.layout.mp_activity_media_picker);
        recentlyButton = findViewById(R.id.mp_recently);
        multiCheckView = findViewById(R.id.mp_multi_check);
        moreView = findViewById(R.id.mp_more_pick);
        exitView = findViewById(R.id.mp_exit);
        closeView = findViewById(R.id.mp_close);
        doneText = findViewById(R.id.mp_text_done);

        exitView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        multiCheckView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        doneText.setOnClickListener(this);
        recentlyButton.setOnClickListener(this);

        listView = findViewById(R.id.mp_recycler_listView);
        gridView = findViewById(R.id.mp_recycler_gridView);
        progressBar = findViewById(R.id.mp_progress_bar);

        // Set default column count in two different ways
        // First, determine it by the Display size
        int defaultColumnCount = columnHelper.isTablet(MediaPickerActivity.this)
                ? 4
                : 3;
        // Second, determine it by the Display orientation
        Resources resources = getResources();
        // When resources are available, the orientation-based value replaces the tablet-based one,
        // so the tablet default of 4 or 3 only applies when resources is null.
        if (resources != null) {
            defaultColumnCount = columnHelper.calculateColumnByOrientation(
                    MediaPickerActivity.this,
                    resources.getConfiguration()
            );
        }
        // Then, let the caller override it
        columnCount = extra.getInt("COLUMN_COUNT", defaultColumnCount);
        // getInt with the current field as default keeps 15 when the caller sends no MAX_COUNT.
        maxCount = extra.getInt("MAX_COUNT", maxCount);
        showCamera = extra.getBoolean("SHOW_CAMERA");
        showMultiSelected = extra.getBoolean("SHOW_MULTI_SELECTED");
        finishOnSelect = extra.getBoolean("FINISH_ACTIVITY");
        // Each class is null when its extra is absent, which returnResult and openSourcePicker
        // treat as "use the built-in behaviour".
        firstClass = (Class<?>) extra.getSerializable("CLASS_NAME_1");
        secondClass = (Class<?>) extra.getSerializable("CLASS_NAME_2");
        thirdClass = (Class<?>) extra.getSerializable("CLASS_NAME_3");
        // May be null when the caller passes no preselection; it is handed to the adapter as is.
        ArrayList<String> selectedPaths = extra.getStringArrayList("SELECTED_ITEMS");

        MediaLoader loader;
        // Glide is bound to the application context, so its requests follow the application's
        // lifecycle rather than this activity's.
        RequestManager imageManager = Glide.with(getApplicationContext());

        // Each branch pairs a loader, an adapter and placeholder images for one media kind; the
        // folder adapter shares the same Glide options.
        if (mediaTypes == 2) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.mp_ic_placeholder_movie)
                    .error(R.drawable.mp_ic_placeholder_movie)
                    .centerCrop()
                    .dontAnimate();

            loader = new VideoLoader(this, LoaderManager.getInstance(this));
            gridView.setLayoutManager(new GridLayoutManager(this, columnCount));
            mediaAdapter = new VideoAdapter(this, imageManager, options);
            folderAdapter = new FolderAdapter(this, imageManager, options);
        } else if (mediaTypes == 3) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.mp_ic_placeholder_music)
                    .error(R.drawable.mp_ic_placeholder_music)
                    .centerCrop()
                    .dontAnimate();

            loader = new AudioLoader(this, LoaderManager.getInstance(this));
            // Audio rows use a linear list instead of a grid, which is why onConfigurationChanged
            // skips span updates when mediaTypes is 3.
            gridView.setLayoutManager(new LinearLayoutManager(this));
            mediaAdapter = new AudioAdapter(this, imageManager, options);
            folderAdapter = new FolderAdapter(this, imageManager, options);
        } else {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.mp_ic_placeholder_photo)
                    .error(R.drawable.mp_ic_placeholder_photo)
                    .centerCrop()
                    .dontAnimate();

            loader = new PhotoLoader(this, LoaderManager.getInstance(this));
            gridView.setLayoutManager(new GridLayoutManager(this, columnCount));
            mediaAdapter = new PhotoAdapter(this, imageManager, options);
            folderAdapter = new FolderAdapter(this, imageManager, options);
        }

        // Stable ids let RecyclerView keep rows matched across the full notifyDataSetChanged
        // refreshes used throughout this class.
        mediaAdapter.setHasStableIds(true);
        mediaAdapter.setMaxSelectCount(maxCount);
        mediaAdapter.setSelectedPaths(selectedPaths);
        mediaAdapter.setListener(this);

        gridView.setHasFixedSize(true);
        gridView.setAdapter(mediaAdapter);
        // With a limit of 1 there is nothing to multi-select, so the button is removed from the
        // layout.
        multiCheckView.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        listView.setAdapter(folderAdapter);
        // Both adapters report to this activity; onItemClick decides which list was tapped by
        // checking whether listView is visible.
        folderAdapter.setListener(this);

        // Show loading progress before loading process starts
        if (progressBar != null) {
            // Visibility changes are wrapped so that a failure here cannot stop loading from
            // starting.
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Throwable throwable) {
                // ignore
            }
        }

        // The callback hides the progress view and fills the folder list and the grid with the
        // first folder.
        loader.load(new FolderLoadCallback() {
            @Override
            public void onFoldersLoaded(ArrayList<MediaFolder> folders) {
                // Hide loading progress after loading process completed
                if (progressBar != null) {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Throwable throwable) {
                        // ignore
                    }
                }

                // Folders are added only while the folder adapter is still empty, so a repeated
                // callback does not add the same folders again; a null or empty result leaves both
                // lists unchanged.
                if (folderAdapter.getItemCount() == 0 && folders != null && folders.size() > 0) {
                    folderAdapter.addFolders(folders, false);
                    folderAdapter.notifyDataSetChanged();

                    // Refresh grid for this folder
                    MediaFolder folder = folders.get(DEFAULT_POSITION);
                    // A null first folder, or one with no items, leaves the grid empty.
                    if (folder != null) {
                        ArrayList<MediaItem> items = folder.items;
                        if (items != null && items.size() > 0) {
                            mediaAdapter.clearItems();
                            // The camera tile goes in first, so whenever it is shown it sits at
                            // grid position 0.
                            if (showCamera) {
                                mediaAdapter.addItem(new CameraItem());
                            }
                            mediaAdapter.addItems(items, false);
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Shows the selected and maximum counts, which may already be non-zero from
        // SELECTED_ITEMS.
        updateDoneText();
        // Opening straight into multi-select reuses the same click handler as the button, so the
        // toolbar views switch the same way.
        if (showMultiSelected) {
            onClick(multiCheckView);
        }

        FrameAdLayout adContainer = findViewById(R.id.mp_ad_container);
        // The template is bound and the banner loaded only when the layout contains the ad
        // container.
        if (adContainer != null) {
            DisplayUtil.bindTemplate(MediaPickerActivity.this, adContainer.getTemplateView(), true, null, null);
            loadBannerAd(adContainer.getMonetizeView());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaAdapter != null) {
            // Called only when onCreate got far enough to create an adapter; an early finish on a
            // bad MEDIA_TYPES leaves it null.
            mediaAdapter.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A playing position of -1 means no audio row is active, so nothing needs pausing.
        if (mediaAdapter != null && mediaAdapter.getPlayingPosition() > -1) {
            AudioPlayerState audioState = mediaAdapter.getAudioState();
            MediaPlayer mediaPlayer = audioState.getPlayer();
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The same state value 2 is written to the player state and, below, to the
                        // adapter row, so that the row and the player agree after the pause.
                        audioState.setState(2);
                    }
                } catch (Throwable throwable) {
                    // ignore
                }
            }
            // This runs even when the player was not playing or pause threw, so the row still
            // shows the paused state.
            mediaAdapter.setPlayState(mediaAdapter.getPlayingPosition(), 2);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Folder items
        if (listView.getVisibility() == View.VISIBLE) { // list clicked
            listView.setVisibility(View.GONE);
            int selectedPosition = folderAdapter.getSelectedPosition();
            // The comparison uses the adapter's selected position, but the folder is read at the
            // clicked position; for example, a click on folder 2 while folder 0 is shown loads
            // folder 2 and records it.
            if (currentFolder != selectedPosition) {
                currentFolder = selectedPosition;
                MediaFolder item = folderAdapter.getItem(position);
                if (item != null) {
                    ArrayList<MediaItem> items = item.items;
                    // An empty folder changes neither the grid nor the title, although
                    // currentFolder has already been updated.
                    if (items != null && items.size() > 0) {
                        recentlyButton.setText(item.name);
                        mediaAdapter.clearItems();
                        if (showCamera) {
                            mediaAdapter.addItem(new CameraItem());
                        }
                        mediaAdapter.addItems(items, false);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        }

        // Gallery items
        if (mediaAdapter.hasMaxReached()) {
            int maxSelected = mediaAdapter.getMaxSelectCount();
            ToastUtil.showLong(MediaPickerActivity.this,
                    getString(R.string.mp_max_media_select, maxSelected));
            return;
        }

        MediaItem item = mediaAdapter.getItem(position);
        // The camera tile checks for camera hardware first, then permissions, before any capture
        // starts.
        if (item instanceof CameraItem) {
            try {
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ToastUtil.show(this, R.string.mp_camera_not_supported);
                    return;
                }

                String[] permissions = requiredPermissions;
                // If all permissions are granted the camera opens at once; if a rationale can be
                // shown the system dialog is asked for again; otherwise a dialog sends the user to
                // settings.
                if (PermissionUtils.hasPermissions(MediaPickerActivity.this, permissions)) {
                    launchCamera();
                } else if (PermissionUtils.shouldShowRationale(MediaPickerActivity.this, permissions)) {
                    ActivityCompat.requestPermissions(
                            MediaPickerActivity.this,
                            permissions,
                            REQUEST_CODE_PERMISSION
                    );
                } else {
                    new WeakAlertDialog.Builder(MediaPickerActivity.this)
                            .setTitle(R.string.mp_dialog_title_permissions)
                            .setMessage(R.string.mp_dialog_message_grant_settings)
                            .setCancelable(false)
                            .setPositiveButton(
                                    R.string.mp_dialog_button_settings,
                                    new SettingsClickListener(MediaPickerActivity.this)
                            ).show();
                }
            } catch (Throwable throwable) {
                // Any failure here only prints a stack trace and leaves the screen as it was.
                throwable.printStackTrace();
            }
        } else if (mediaAdapter.isMultiSelectEnabled()) {
            // In multi-select mode only the counter is refreshed here.
            updateDoneText();
        } else {
            // In single mode a tap on a media row returns that one path.
            if (item != null) {
                finishWithPath(item.path); // FYI callback there
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraFile is a File, which is Serializable, so it can go into the bundle directly; it
        // is null when no capture has been started.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is handled separately below; any other non-OK result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_FILE:
                case REQUEST_CODE_PICK_PHOTO:
                case REQUEST_CODE_PICK_VIDEO:
                case REQUEST_CODE_PICK_AUDIO:
                    if (data != null) {
                        // The returned Uri is turned into a path; finishWithPath does nothing if
                        // the path comes back empty.
                        String path = UriPathResolver.getPath(
                                MediaPickerActivity.this, data.getData());
                        finishWithPath(path); // FYI callback there
                    }
                    break;
                case REQUEST_CODE_PICK_CAMERA:
                    // The file must exist on disk; if it does not, the result is dropped without a
                    // message.
                    if (cameraFile != null && cameraFile.exists()) {
                        if (mediaAdapter.isMultiSelectEnabled()) {
                            String path = cameraFile.getPath();
                            // The new photo is selected and inserted at position 1, just after the
                            // camera tile at 0, since only that tile can start a capture.
                            mediaAdapter.selectItem(path);

                            // The file's hashCode serves as the item id, and the same values are
                            // used again for the folder copy below.
                            mediaAdapter.insertItem(1, new MediaItem(
                                    cameraFile.hashCode(),
                                    0L,
                                    cameraFile.length(),
                                    cameraFile.getPath()
                            ));

                            updateDoneText();

                            // The folder's own item list has no camera tile, so the photo goes in
                            // at index 0; notifyItemChanged refreshes the folder row, including
                            // its count.
                            MediaFolder folder = folderAdapter.getItem(folderAdapter.getSelectedPosition());
                            if (folder != null) {
                                // Add new item to current folder
                                folder.insertItem(0, new MediaItem(
                                        cameraFile.hashCode(),
                                        0L,
                                        cameraFile.length(),
                                        cameraFile.getPath()
                                ));
                                // Update folder count
                                folderAdapter.notifyItemChanged(folderAdapter.getSelectedPosition());
                            }
                        } else {
                            // Outside multi-select mode the new photo is returned as the whole
                            // selection.
                            finishWithPath(cameraFile.getPath()); // FYI callback there
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_SELECTED_PATHS:
                    if (data != null) {
                        // The follow-up screen returns its list under "output", the same key
                        // returnResult sends.
                        ArrayList<String> selectedPaths = data
                                .getStringArrayListExtra("output");
                        if (selectedPaths != null) {
                            // The adapter's list is cleared and then replaced with the returned
                            // one, so paths the follow-up screen dropped are deselected.
                            clearCache = false; // Reset this back to default
                            mediaAdapter.getSelectedPaths().clear();
                            mediaAdapter.setSelectedPaths(selectedPaths);
                            mediaAdapter.notifyDataSetChanged();
                            updateDoneText();
                        }
                    }
                    break;
            }
        } else if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public final void onItemRemoved(int position) {
    }

    @Override
    public final void onBackPressed() {
        // Back closes the folder list first, then asks before dropping a selection, then leaves
        // multi-select mode; it exits only when none of these applies.
        try {
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            } else if (mediaAdapter.isMultiSelectEnabled()) {
                if (mediaAdapter.getSelectedPaths().size() > 0) {
                    showUncheckDialog();
                } else if (!showMultiSelected) {
                    exitMultiSelect();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Throwable throwable) {
            // If any step above throws, back falls through to the default behaviour so the user
            // can still leave.
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only photo and video use a GridLayoutManager; audio keeps its linear list.
        if (gridView != null && mediaTypes != 3) {
            RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                columnCount = columnHelper.calculateColumnByOrientation(
                        MediaPickerActivity.this,
                        newConfig
                );
                ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; ids not listed here do nothing.
        int id = v.getId();
        if (id == R.id.mp_recently) {
            // The title button toggles the folder list over the grid.
            listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.mp_exit) {
            onBackPressed();
        } else if (id == R.id.mp_close) {
            // Close follows the same steps as back in multi-select, except that with
            // showMultiSelected set it calls finish directly.
            if (mediaAdapter.getSelectedPaths().size() > 0) {
                showUncheckDialog();
            } else if (!showMultiSelected) {
                exitMultiSelect();
            } else {
                finish();
            }
        } else if (id == R.id.mp_multi_check) {
            // Multi-select shows the done and close views and hides the views for single mode.
            doneText.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            multiCheckView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            exitView.setVisibility(View.GONE);
            mediaAdapter.setMultiSelectMode(true);
        } else if (id == R.id.mp_more_pick) {
            // A stored choice of file chooser or gallery skips the dialog; any other value shows
            // the option dialog.
            if (pickerMode == R.id.mp_open_file || pickerMode == R.id.mp_open_storage) {
                openSourcePicker();
            } else {
                View dialogView = getLayoutInflater().inflate(R.layout.mp_dialog_layout_option_picker, null, false);
                View fileView = dialogView.findViewById(R.id.mp_open_file);
                View storageView = dialogView.findViewById(R.id.mp_open_storage);
                CheckedTextView checkBox = dialogView.findViewById(R.id.mp_skip);
                // The skip box starts unchecked each time the dialog is built.
                checkBox.setChecked(false);
                checkBox.setVisibility(View.VISIBLE);

                WeakAlertDialog dialog = new WeakAlertDialog.Builder(MediaPickerActivity.this)
                        .setTitle(R.string.mp_text_open_from)
                        .setView(dialogView)
                        .create();
                // One listener serves the file option, the gallery option and the skip box, and
                // holds the dialog so that it can close it.
                View.OnClickListener optionClickListener =
                        new OptionClickListener(MediaPickerActivity.this, checkBox, dialog);
                fileView.setOnClickListener(optionClickListener);
                storageView.setOnClickListener(optionClickListener);
                checkBox.setOnClickListener(optionClickListener);
                dialog.show();
            }
        } else if (id == R.id.mp_text_done) {
            // The adapter's own list is captured, so the result uses whatever it holds when the ad
            // callback fires; a single selected path counts as a single-item result.
            final ArrayList<String> selectedPaths = mediaAdapter.getSelectedPaths();
            showAdWithCallback(new ResultCallback() {
                @Override
                public void onResult(AdType type) {
                    returnResult(selectedPaths, selectedPaths.size() == 1);
                }
            }, isAdAvailable(100, 5));
        }
    }

    public final void launchCamera() {
        // Creates a private output file, wraps it in a content Uri and asks a camera app to write
        // the photo there.
        try {
            File filesDir = getFilesDir(); // from Context
            // The temp folder lives under the app's internal files directory; a failed mkdirs is
            // ignored, and any resulting problem surfaces in the outer catch.
            File folder = new File(filesDir, "temp");
            try {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } catch (Throwable throwable) {
                // ignore
            }

            // The name is the current time in milliseconds plus ".jpg", for example a capture at
            // 1700000000000 ms writes 1700000000000.jpg.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String fileName = timeStamp + ".jpg";
            cameraFile = new File(folder, fileName);
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for that authority with a path that covers files/temp, or getUriForFile
            // throws.
            Uri photoUri = FileProvider.getUriForFile(
                            MediaPickerActivity.this,
                            getPackageName() + ".provider",
                    cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app handles ACTION_IMAGE_CAPTURE, the user gets the same "not supported"
            // message as on devices without a camera.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The read and write grants let the camera app use the content Uri passed as
                // EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CODE_PICK_CAMERA);
            } else {
                ToastUtil.show(this, R.string.mp_camera_not_supported);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing here runs once the activity is finishing or destroyed.
        if (!PermissionState.isActivityInvalid(MediaPickerActivity.this)) {
            if (requestCode == REQUEST_CODE_PERMISSION) {
                // On API 23 and later, the value 1 is stored in default preferences under a key
                // FormatUtil derives from "p" followed by the requested permission names joined in
                // order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("p");
                    for (String permission : permissions) {
                        builder.append(permission);
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String key = FormatUtil.toKey(builder.toString());
                    preferences.edit().putInt(key, 1).apply();
                }

                // An empty result array, which the system returns for a cancelled request, counts
                // as not granted; otherwise every entry must be PERMISSION_GRANTED.
                boolean isGranted = grantResults.length >= 1;
                if (isGranted) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                            break;
                        }
                    }
                }

                // Denial does nothing here; the next tap on the camera tile runs the permission
                // checks again.
                if (isGranted) {
                    launchCamera();
                }
            }
        }
    }

    /**
     * Restores the single-mode views and empties the selection.
     */
    public final void exitMultiSelect() {
        moreView.setVisibility(View.VISIBLE);
        exitView.setVisibility(View.VISIBLE);
        multiCheckView.setVisibility(View.VISIBLE);
        // The close view is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        closeView.setVisibility(View.INVISIBLE);
        doneText.setVisibility(View.GONE);
        mediaAdapter.getSelectedPaths().clear();
        mediaAdapter.setMultiSelectMode(false);
        // The counter is refreshed after the list is cleared, so it shows zero selected.
        updateDoneText();
    }

    public final void showUncheckDialog() {
        // The negative button has no listener, so Cancel only dismisses the dialog and keeps the
        // selection.
        new WeakAlertDialog.Builder(MediaPickerActivity.this)
                .setTitle(R.string.mp_title_uncheck)
                .setMessage(R.string.mp_message_uncheck)
                .setNegativeButton(R.string.mp_button_cancel, null)
                .setPositiveButton(R.string.mp_button_uncheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks that the user discarded a selection; returnResult passes this flag
                        // on as "clear_cache".
                        clearCache = true;
                        if (!showMultiSelected) {
                            exitMultiSelect();
                        } else {
                            // When the screen must stay in multi-select, only the selection is
                            // cleared and the mode is set again.
                            mediaAdapter.getSelectedPaths().clear();
                            mediaAdapter.setMultiSelectMode(true);
                            updateDoneText();
                        }
                    }
                })
                .show();
    }

    /**
     * Does nothing unless pickerMode holds one of the two option ids.
     */
    public final void openSourcePicker() {
        if (pickerMode == R.id.mp_open_file) { // custom chooser
            // The custom chooser gets the same MEDIA_TYPES value, and its reply comes back through
            // the shared Uri branch of onActivityResult.
            Intent intent = new Intent(this,
                    thirdClass != null ? thirdClass : OptionPickerActivity.class);
            intent.putExtra("MEDIA_TYPES", mediaTypes);
            startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        } else if (pickerMode == R.id.mp_open_storage) { // native gallery
            if (mediaTypes == 2) {
                launchPicker(null, "video/*", REQUEST_CODE_PICK_VIDEO);
            } else if (mediaTypes == 3) {
                // Audio picks from the MediaStore audio collection, so no MIME type is set; photo
                // and video pass only a type.
                launchPicker(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        "audio/*", REQUEST_CODE_PICK_AUDIO);
            } else {
                launchPicker(null, "image/*", REQUEST_CODE_PICK_PHOTO);
            }
        }
    }

    public final void launchPicker(Uri data, String type, int requestCode) {
        // ACTION_PICK targets the given collection Uri when there is one, and otherwise only the
        // MIME type.
        Intent intent = data != null ? new Intent(Intent.ACTION_PICK, data)
                : new Intent(Intent.ACTION_PICK);
        // Intent.setType clears any data Uri, so the type is set only when there is no data to
        // keep.
        if (data == null) {
            intent.setType(type);
        }

        try {
            startActivityForResult(intent, requestCode);
        } catch (Throwable throwable) {
            // fall back to a content chooser
            try {
                // If no app handles ACTION_PICK, ACTION_GET_CONTENT with the same type is tried;
                // if that fails as well, nothing is shown to the user.
                Intent fallbackIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fallbackIntent.setType(type);
                startActivityForResult(fallbackIntent, requestCode);
            } catch (Throwable ignored) {
                // ignore
            }
        }
    }

    /**
     * Wraps one non-empty path in a list and returns it as a single-item result once the ad
     * callback runs; a null or empty path is ignored.
     */
    public final void finishWithPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            final ArrayList<String> selectedPaths = new ArrayList<>();
            selectedPaths.add(path);
            showAdWithCallback(new ResultCallback() {
                @Override
                public void onResult(AdType type) {
                    returnResult(selectedPaths, true);
                }
            }, isAdAvailable(100, 5));
        }
    }

    public final void updateDoneText() {
        // Both counts come from the adapter, so this must run after every change to the selection
        // or the limit.
        int size = mediaAdapter.getSelectedPaths().size();
        int maxSelectCount = mediaAdapter.getMaxSelectCount();
        try {
            // The string resource takes the selected count and the maximum as its two format
            // arguments; a formatting failure leaves the old text in place.
            String doneTextResult = getString(
                    R.string.mp_text_done,
                    size,
                    maxSelectCount
            );
            doneText.setText(doneTextResult);
        } catch (Throwable throwable) {
            // ignore
        }
    }

    /**
     * A null or empty list returns nothing and leaves the screen open.
     */
    public void returnResult(ArrayList<String> selectedPaths, boolean singleItem) {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            Intent intent = new Intent();
            // The same intent serves both as the result for the caller and as the launch intent
            // for a follow-up screen.
            intent.putStringArrayListExtra("output", selectedPaths);
            intent.putExtra("clear_cache", clearCache);
            boolean navigate = false;
            // Single-item results go to firstClass and multi-item results to secondClass; a null
            // class falls back to returning the result directly.
            if (singleItem) {
                if (firstClass != null) {
                    navigate = true;
                    intent.setClass(this, firstClass);
                }
            } else {
                if (secondClass != null) {
                    navigate = true;
                    intent.setClass(this, secondClass);
                }
            }
            if (navigate) {
                // The follow-up screen is started with the update code, so its edited list can
                // flow back into the adapter.
                startActivityForResult(intent, REQUEST_CODE_UPDATE_SELECTED_PATHS);
                // When finishOnSelect is set, this screen closes right after launching the
                // follow-up, so that screen's result never reaches it.
                if (finishOnSelect) {
                    finish();
                }
            } else {
                // Without a follow-up screen, the paths and the clear_cache flag go straight back
                // to the caller.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
