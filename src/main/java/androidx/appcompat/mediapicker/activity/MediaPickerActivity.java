/*
 * Runs a picker for photos, videos or audio, chosen by the MEDIA_TYPES extra (1 to 3; any other
 * value finishes at once). A type-specific loader fills a grid or list, and a folder list can be
 * laid over it. A tap on an item either returns one path, grows a multi-selection that the done
 * text confirms, or starts the camera after a permission check. The more-pick button opens the
 * system picker or an option activity. Every outside answer comes back through onActivityResult
 * under request codes 1001 to 1006, and permission answers under 1007. Chosen paths leave in an
 * "output" list, either as this activity's result or sent to a configured target activity, whose
 * answer (1006) can replace the selection.
 */
package androidx.appcompat.mediapicker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.CleverAdActivity;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.appcompat.recycler.WrapGridLayoutManager;
import androidx.appcompat.recycler.WrapLinearLayoutManager;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.a;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdConfig;
import unnamed.ActivityCompatHelper;
import unnamed.AdLog;
import unnamed.AudioAdapter;
import unnamed.AudioMediaLoader;
import unnamed.AudioPlayerHolder;
import unnamed.CameraItem;
import unnamed.ConfigReader;
import unnamed.DeviceUtils;
import unnamed.DialogClickListener;
import unnamed.DrawableRes2;
import unnamed.FolderAdapter;
import unnamed.FolderItem;
import unnamed.GridSpanCalculator;
import unnamed.HashUtil;
import unnamed.ImageRequestBuilder;
import unnamed.ImageRequestOptions;
import unnamed.ImageViewCompat;
import unnamed.ItemClickListener;
import unnamed.LayoutRes2;
import unnamed.ListUtils;
import unnamed.LoadCallback;
import unnamed.LoaderManagerHelper;
import unnamed.MediaAdapter;
import unnamed.MediaGridAdapter;
import unnamed.MediaItem;
import unnamed.MediaLoader;
import unnamed.NativeClickListener;
import unnamed.PhotoMediaLoader;
import unnamed.ResultDeliveryTask;
import unnamed.StringRes;
import unnamed.VideoMediaLoader;
import unnamed.ViewIds2;

/**
 * Listens to both recyclers and to its own toolbar views, so onItemClick tells a folder tap from a
 * media tap by whether the folder list is showing.
 */
public class MediaPickerActivity extends CleverAdActivity implements ItemClickListener, View.OnClickListener {

    public TextView doneText;
    public View exitButton;
    public final GridSpanCalculator gridSpanCalculator;
    public RecyclerView folderRecycler;
    public FolderAdapter folderAdapter;
    /**
     * Index of the folder whose media is shown. It starts at 0, and a folder tap reloads the grid
     * only when the adapter's selection differs from it.
     */
    public int lastFolderPosition;
    public View progressBar;
    public RecyclerView mediaRecycler;
    public MediaAdapter mediaAdapter;
    public TextView recentlyText;
    public View morePickButton;
    public View multiCheckButton;
    public View closeButton;

    public int spanCount;
    public int maxCount;
    public int mediaType;

    /**
     * Sent to target activities as the "clear_cache" extra. It starts false and is set false again
     * when a target returns a selection.
     */
    public boolean clearCache;

    /**
     * Optional activities read from the CLASS_NAME_1 to CLASS_NAME_3 extras: the first receives
     * single picks, the second multi-picks, and the third replaces OptionPickerActivity for the
     * open-file option.
     */
    public Class primaryTargetClass;
    public Class secondaryTargetClass;
    public Class optionActivityClass;

    public boolean showCamera;
    public boolean showMultiSelected;
    public boolean finishAfterPick;

    /**
     * Read here but never assigned in this class. Until it holds mp_open_file or mp_open_storage,
     * the more-pick button shows the option dialog instead of acting directly.
     */
    public int pendingViewId;
    /**
     * Set by launchCamera and read back when request 1005 returns, so it must survive until the
     * camera answers.
     */
    public File cameraFile;

    public MediaPickerActivity() {
        this.gridSpanCalculator = new GridSpanCalculator();
        this.spanCount = 0;
        // Default selection limit, used unless the MAX_COUNT extra overrides it in onCreate.
        this.maxCount = 15;
    }

    /**
     * Creates an empty target file under filesDir/temp, named by the current milliseconds with
     * ".jpg", and asks a camera app to write into it. Any throwable along the way ends in the
     * camera-not-supported toast.
     */
    public final void launchCamera() {
        try {
            Uri uri;
            File filesDir = getFilesDir();
            File tempDir = new File(filesDir, "temp");
            // A failure to create the directory is ignored here.
            try {
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
            } catch (Throwable th) {
            }
            this.cameraFile = new File(tempDir, System.currentTimeMillis() + ".jpg");
            uri = FileProvider.d(this, this.cameraFile, getPackageName() + ".provider");
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uri);
            // 3 is FLAG_GRANT_READ_URI_PERMISSION (1) plus FLAG_GRANT_WRITE_URI_PERMISSION (2), so
            // the camera app may write through the provider Uri.
            intent.addFlags(3);
            startActivityForResult(intent, 1005);
        } catch (Throwable th2) {
            ConfigReader.showToast(this, StringRes.mp_camera_not_supported);
            th2.printStackTrace();
        }
    }

    /**
     * Wraps one path in a list and hands it to showInterstitialAd as a ResultDeliveryTask tagged
     * 1; the done button uses tag 0 with the whole selection. A null or empty path does nothing.
     */
    public final void returnSinglePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            ArrayList paths = new ArrayList();
            paths.add(path);
            showInterstitialAd(new ResultDeliveryTask(this, paths, 1), allowShowInterAd(100, 5));
        }
    }

    /**
     * Does nothing for a null or empty list. singlePick picks the primary target class, otherwise
     * the secondary one. With no matching target, the paths become this activity's OK result and
     * it finishes.
     */
    public void deliverResult(ArrayList<String> paths, boolean singlePick) {
        if (paths != null && !paths.isEmpty()) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("output", paths);
            intent.putExtra("clear_cache", clearCache);
            boolean launched = false;
            if (singlePick) {
                if (this.primaryTargetClass != null) {
                    intent.setClass(this, this.primaryTargetClass);
                    launched = true;
                }
            } else if (this.secondaryTargetClass != null) {
                intent.setClass(this, this.secondaryTargetClass);
                launched = true;
            }
            if (launched) {
                // The target answers under 1006. Unless FINISH_ACTIVITY was set, this screen stays
                // open so that answer can replace the selection.
                startActivityForResult(intent, 1006);
                if (this.finishAfterPick) {
                    finish();
                    return;
                }
                return;
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Undoes the mp_multi_check branch of onClick: it restores the toolbar, drops every selected
     * path, leaves multi-select and refreshes the count.
     */
    public final void exitMultiSelect() {
        setVisibility(this.morePickButton, View.VISIBLE);
        setVisibility(this.exitButton, View.VISIBLE);
        setVisibility(this.multiCheckButton, View.VISIBLE);
        setVisibility(this.closeButton, View.GONE);
        setVisibility(this.doneText, View.GONE);
        this.mediaAdapter.selectedPaths.clear();
        this.mediaAdapter.setMultiSelect(false);
        updateDoneText();
    }

    /**
     * With a collection Uri the intent picks from that collection; without one it picks by MIME
     * type. If both the PICK and the GET_CONTENT fallback fail to start, nothing happens and the
     * user sees no message.
     */
    public final void startPickIntent(Uri uri, String type, int requestCode) {
        Intent intent;
        if (uri != null) {
            intent = new Intent("android.intent.action.PICK", uri);
        } else {
            intent = new Intent("android.intent.action.PICK");
            intent.setType(type);
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (Throwable th) {
            // no picker for the collection, fall back to a generic content chooser
            try {
                Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
                fallbackIntent.setType(type);
                startActivityForResult(fallbackIntent, requestCode);
            } catch (Throwable th2) {
            }
        }
    }

    /**
     * Formats mp_text_done with the selected count and the limit, for example 3 selected with
     * maxSelect 15 gives the arguments (3, 15). A formatting failure leaves the old text in place.
     */
    public final void updateDoneText() {
        int size = this.mediaAdapter.selectedPaths.size();
        int max = this.mediaAdapter.maxSelect;
        try {
            this.doneText.setText(getString(StringRes.mp_text_done, new Object[]{Integer.valueOf(size), Integer.valueOf(max)}));
        } catch (Throwable th) {
        }
    }

    public final void showUncheckDialog() {
        // Cancel only closes the dialog. The uncheck button's work is done by DialogClickListener
        // with tag 0.
        new WeakAlertDialog.Builder(this).setTitle(StringRes.mp_title_uncheck).setMessage(StringRes.mp_message_uncheck).setNegativeButton(StringRes.mp_button_cancel, null).setPositiveButton(StringRes.mp_button_uncheck, new DialogClickListener(this, 0)).show();
    }

    /**
     * Acts on pendingViewId. Open-file starts the option activity (OptionPickerActivity unless
     * CLASS_NAME_3 was given) under 1004. Open-storage starts the system picker for type 2 as
     * video (1002), type 3 as audio from the MediaStore collection (1003), and anything else as
     * images (1001). Any other id does nothing.
     */
    public final void handleOpenOption() {
        if (this.pendingViewId == ViewIds2.mp_open_file) {
            Intent intent = new Intent(this, this.optionActivityClass == null ? OptionPickerActivity.class : this.optionActivityClass);
            intent.putExtra("MEDIA_TYPES", this.mediaType);
            startActivityForResult(intent, 1004);
        } else if (this.pendingViewId == ViewIds2.mp_open_storage) {
            if (this.mediaType == 2) {
                startPickIntent(null, "video/*", 1002);
            } else if (this.mediaType == 3) {
                startPickIntent(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*", 1003);
            } else {
                startPickIntent(null, "image/*", 1001);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // While the folder list is open, a tap means a folder was chosen: the list closes, and the
        // grid reloads only if the folder selection changed.
        if (isVisibility(this.folderRecycler)) {
            setVisibility(this.folderRecycler, View.GONE);
            int selectedPosition = this.folderAdapter.selectedPosition;
            if (this.lastFolderPosition != selectedPosition) {
                this.lastFolderPosition = selectedPosition;
                FolderItem folderItem = (FolderItem) this.folderAdapter.getItem(position);
                if (folderItem != null) {
                    ArrayList<MediaItem> items = folderItem.mediaItems;
                    if (ListUtils.isNotEmpty(items)) {
                        this.recentlyText.setText(folderItem.name);
                        MediaAdapter mediaAdapter = this.mediaAdapter;
                        if (ListUtils.isNotEmpty(items)) {
                            mediaAdapter.clear();
                            mediaAdapter.addAll(items);
                            mediaAdapter.notifyDataSetChanged();
                        }
                        // clear() removed the camera tile, so it is put back at position 0
                        // whenever SHOW_CAMERA was set.
                        if (this.showCamera) {
                            this.mediaAdapter.add(0, new CameraItem(), true);
                        }
                    }
                }
            }
            return;
        }
        MediaAdapter mediaAdapter = this.mediaAdapter;
        // Once the selection is full, every tap only shows the limit, for example "15" for the
        // default, and nothing else happens.
        if (mediaAdapter.selectionFull) {
            ConfigReader.showToastText(this, getString(StringRes.mp_max_media_select, new Object[]{Integer.valueOf(mediaAdapter.maxSelect)}));
            return;
        }
        MediaItem clickedItem = (MediaItem) mediaAdapter.getItem(position);
        if (clickedItem instanceof CameraItem) {
            try {
                String[] permissions;
                // Only when both the device and the app target API 33 or higher is
                // READ_MEDIA_IMAGES asked for; otherwise the legacy storage pair goes with CAMERA.
                if (Build.VERSION.SDK_INT >= 33) {
                    int targetSdkVersion;
                    try {
                        targetSdkVersion = getApplicationInfo().targetSdkVersion;
                    } catch (Throwable th) {
                        // If the target version cannot be read, 1 forces the legacy permission
                        // set.
                        targetSdkVersion = 1;
                    }
                    if (targetSdkVersion >= 33) {
                        permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"};
                    } else {
                        permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                    }
                } else {
                    permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                }
                // Checked in order: no camera hardware gives a toast, all permissions held
                // launches the camera, a permitted request asks under 1007, and otherwise a
                // non-cancelable dialog offers the settings screen through DialogClickListener tag
                // 1.
                if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    ConfigReader.showToast(this, StringRes.mp_camera_not_supported);
                } else if (ImageViewCompat.hasPermissions(this, permissions)) {
                    launchCamera();
                } else if (ImageViewCompat.canRequestPermissions(this, permissions)) {
                    ActivityCompatHelper.requestPermissions(this, permissions, 1007);
                } else {
                    new WeakAlertDialog.Builder(this).setTitle(StringRes.mp_dialog_title_permissions).setMessage(StringRes.mp_dialog_message_grant_settings).setCancelable(false).setPositiveButton(StringRes.mp_dialog_button_settings, new DialogClickListener(this, 1)).show();
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        } else if (this.mediaAdapter.multiSelect) {
            updateDoneText();
        } else if (clickedItem != null) {
            returnSinglePath(clickedItem.path);
        }
    }

    @Override
    public final void onItemLongClick(int position) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only OK results are handled by request code. Result code 2 is passed up to the caller,
        // and any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    // Picker and option results all end as a single-path pick, even while
                    // multi-select is on.
                    if (intent != null) {
                        returnSinglePath(AdLog.getPathFromUri(this, intent.getData()));
                        return;
                    }
                    return;
                case 1005:
                    // Nothing happens unless the camera actually wrote the file.
                    if (this.cameraFile != null && this.cameraFile.exists()) {
                        if (this.mediaAdapter.multiSelect) {
                            String path = this.cameraFile.getPath();
                            // The check keeps a path from being selected twice when the camera
                            // returns the same file again.
                            if (!this.mediaAdapter.selectedPaths.contains(path)) {
                                this.mediaAdapter.selectedPaths.add(path);
                            }
                            // The new photo is put at position 1, with the file's hashCode as its
                            // id and 0 as the second value, and added to the selection rather than
                            // returned.
                            this.mediaAdapter.add(1, new MediaItem((long) this.cameraFile.hashCode(), 0L, this.cameraFile.length(), this.cameraFile.getPath()), true);
                            updateDoneText();
                            // The photo is also put at the top of the current folder's own list,
                            // so it stays when that folder is chosen again.
                            FolderItem folderItem = (FolderItem) this.folderAdapter.getItem(this.folderAdapter.selectedPosition);
                            if (folderItem != null) {
                                long id = this.cameraFile.hashCode();
                                String photoPath = this.cameraFile.getPath();
                                long length = this.cameraFile.length();
                                ArrayList<MediaItem> mediaItems = folderItem.mediaItems;
                                if (mediaItems != null) {
                                    // only list the new photo in the folder if it is really on disk
                                    boolean exists;
                                    if (photoPath != null && photoPath.trim().length() > 0) {
                                        try {
                                            exists = new File(photoPath).exists();
                                        } catch (Throwable th) {
                                            exists = false;
                                        }
                                    } else {
                                        exists = false;
                                    }
                                    if (exists) {
                                        mediaItems.add(0, new MediaItem(id, 0L, length, photoPath));
                                    }
                                }
                                this.folderAdapter.notifyItemChanged(this.folderAdapter.selectedPosition);
                            }
                            return;
                        }
                        // Outside multi-select the photo is returned at once as a single pick.
                        returnSinglePath(this.cameraFile.getPath());
                        return;
                    }
                    return;
                case 1006:
                    // A target activity answered. Its "output" list replaces the whole selection,
                    // and a missing list leaves the selection unchanged.
                    if (intent != null) {
                        ArrayList<String> selectedPaths = intent.getStringArrayListExtra("output");
                        if (selectedPaths != null) {
                            this.clearCache = false;
                            this.mediaAdapter.selectedPaths.clear();
                            this.mediaAdapter.setSelectedPaths(selectedPaths);
                            this.mediaAdapter.notifyDataSetChanged();
                            updateDoneText();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == 2) {
            // Result code 2 is passed to this activity's caller unchanged before closing.
            setResult(2);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is handled in layers: first the folder list closes; then a non-empty
        // multi-selection asks for confirmation; then an empty one either leaves (when started in
        // multi-select) or just exits multi-select. Any exception falls back to the default back.
        try {
            if (isVisibility(this.folderRecycler)) {
                setVisibility(this.folderRecycler, View.GONE);
            } else if (this.mediaAdapter.multiSelect) {
                if (this.mediaAdapter.selectedPaths.size() > 0) {
                    showUncheckDialog();
                } else if (this.showMultiSelected) {
                    super.onBackPressed();
                } else {
                    exitMultiSelect();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Throwable th) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds2.mp_recently) {
            setVisibility(this.folderRecycler, !isVisibility(this.folderRecycler) ? View.VISIBLE : View.GONE);
        } else if (view.getId() == ViewIds2.mp_exit) {
            onBackPressed();
        } else if (view.getId() == ViewIds2.mp_close) {
            // Same rule as back, except that a screen started in multi-select finishes directly.
            if (this.mediaAdapter.selectedPaths.size() > 0) {
                showUncheckDialog();
            } else if (this.showMultiSelected) {
                finish();
            } else {
                exitMultiSelect();
            }
        } else if (view.getId() == ViewIds2.mp_multi_check) {
            // Swaps the normal toolbar for the done counter and close button and turns on
            // multi-select. exitMultiSelect reverses exactly these views.
            setVisibility(this.doneText, View.VISIBLE);
            setVisibility(this.closeButton, View.VISIBLE);
            setVisibility(this.multiCheckButton, View.GONE);
            setVisibility(this.morePickButton, View.GONE);
            setVisibility(this.exitButton, View.GONE);
            this.mediaAdapter.setMultiSelect(true);
        } else if (view.getId() == ViewIds2.mp_more_pick) {
            // i is 0 when an option is already chosen in pendingViewId, so the dialog is skipped
            // and handleOpenOption runs.
            int i = (this.pendingViewId == ViewIds2.mp_open_file || this.pendingViewId == ViewIds2.mp_open_storage) ? 0 : 1;
            if (i != 0) {
                View dialogView = getLayoutInflater().inflate(LayoutRes2.mp_dialog_layout_option_picker, null, false);
                View fileView = dialogView.findViewById(ViewIds2.mp_open_file);
                View storageView = dialogView.findViewById(ViewIds2.mp_open_storage);
                CheckedTextView checkedTextView = (CheckedTextView) dialogView.findViewById(ViewIds2.mp_skip);
                // The skip box always starts unchecked and visible. The two options and the box
                // share one NativeClickListener that also holds the dialog.
                checkedTextView.setChecked(false);
                setVisibility(checkedTextView, View.VISIBLE);
                WeakAlertDialog dialog = new WeakAlertDialog.Builder(this).setTitle(StringRes.mp_text_open_from).setView(dialogView).create();
                NativeClickListener nativeClickListener = new NativeClickListener(this, checkedTextView, dialog, 1);
                fileView.setOnClickListener(nativeClickListener);
                storageView.setOnClickListener(nativeClickListener);
                checkedTextView.setOnClickListener(nativeClickListener);
                dialog.show();
                return;
            }
            handleOpenOption();
        } else if (view.getId() == ViewIds2.mp_text_done) {
            // Delivers the current selection, tagged 0, behind a possible interstitial.
            showInterstitialAd(new ResultDeliveryTask(this, this.mediaAdapter.selectedPaths, 0), allowShowInterAd(100, 5));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The audio list (type 3) has no columns. Only a grid layout manager gets a span count
        // recomputed for the new configuration.
        if (this.mediaRecycler != null && this.mediaType != 3) {
            RecyclerView.LayoutManager layoutManager = this.mediaRecycler.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                this.spanCount = GridSpanCalculator.calculateSpanCount(this, newConfig);
                ((GridLayoutManager) layoutManager).setSpanCount(this.spanCount);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle extras;
        super.onCreate(savedInstanceState);
        int i = 0;
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = null;
        }
        if (extras != null) {
            i = extras.getInt("MEDIA_TYPES", 0);
        }
        this.mediaType = i;
        // A missing intent or bundle leaves mediaType at 0, so it finishes here. This is also why
        // extras is non-null below.
        if (this.mediaType <= 0 || this.mediaType > 3) {
            finish();
            return;
        }
        MediaLoader loader;
        setContentView(LayoutRes2.mp_activity_media_picker);
        this.recentlyText = (TextView) findViewById(ViewIds2.mp_recently);
        this.multiCheckButton = findViewById(ViewIds2.mp_multi_check);
        this.morePickButton = findViewById(ViewIds2.mp_more_pick);
        this.exitButton = findViewById(ViewIds2.mp_exit);
        this.closeButton = findViewById(ViewIds2.mp_close);
        this.doneText = (TextView) findViewById(ViewIds2.mp_text_done);
        this.exitButton.setOnClickListener(this);
        this.morePickButton.setOnClickListener(this);
        this.multiCheckButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.doneText.setOnClickListener(this);
        this.recentlyText.setOnClickListener(this);
        this.folderRecycler = (RecyclerView) findViewById(ViewIds2.mp_recycler_listView);
        this.mediaRecycler = (RecyclerView) findViewById(ViewIds2.mp_recycler_gridView);
        this.progressBar = findViewById(ViewIds2.mp_progress_bar);
        boolean isTablet = DeviceUtils.isTablet(this);
        Resources resources = getResources();
        if (resources == null) {
            // Without resources, the span count falls back to 4 columns on tablets and 3 on other
            // devices. The COLUMN_COUNT extra then overrides either value.
            i = isTablet ? 4 : 3;
        } else {
            i = GridSpanCalculator.calculateSpanCount(this, resources.getConfiguration());
        }
        this.spanCount = i;
        this.spanCount = extras.getInt("COLUMN_COUNT", this.spanCount);
        this.maxCount = extras.getInt("MAX_COUNT", this.maxCount);
        this.showCamera = extras.getBoolean("SHOW_CAMERA");
        this.showMultiSelected = extras.getBoolean("SHOW_MULTI_SELECTED");
        this.finishAfterPick = extras.getBoolean("FINISH_ACTIVITY");
        boolean numberSelected = extras.getBoolean("NUMBER_SELECTED");
        this.primaryTargetClass = (Class) extras.getSerializable("CLASS_NAME_1");
        this.secondaryTargetClass = (Class) extras.getSerializable("CLASS_NAME_2");
        this.optionActivityClass = (Class) extras.getSerializable("CLASS_NAME_3");
        // This may be null when SELECTED_ITEMS is absent. It is passed to setSelectedPaths as is.
        ArrayList<String> selectedPaths = extras.getStringArrayList("SELECTED_ITEMS");
        Context applicationContext = getApplicationContext();
        ImageRequestBuilder requestBuilder = a.b(applicationContext).b(applicationContext);
        // Each type gets its own loader, layout and adapter: video uses a grid adapter with mode
        // 1, audio a linear list with AudioAdapter, and photos a grid adapter with mode 0. All
        // three use one placeholder for both loading and error, with center-crop and no animation.
        if (this.mediaType == 2) {
            ImageRequestOptions options = (ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) new ImageRequestOptions().placeholder(DrawableRes2.mp_ic_placeholder_movie)).error(DrawableRes2.mp_ic_placeholder_movie)).centerCrop()).dontAnimate();
            loader = new VideoMediaLoader(this, LoaderManagerHelper.get(this));
            this.mediaRecycler.setLayoutManager(new WrapGridLayoutManager(this, this.spanCount));
            this.mediaAdapter = new MediaGridAdapter(this, requestBuilder, options, 1);
            this.folderAdapter = new FolderAdapter(this, requestBuilder, options);
        } else if (this.mediaType == 3) {
            ImageRequestOptions options = (ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) new ImageRequestOptions().placeholder(DrawableRes2.mp_ic_placeholder_music)).error(DrawableRes2.mp_ic_placeholder_music)).centerCrop()).dontAnimate();
            loader = new AudioMediaLoader(this, LoaderManagerHelper.get(this));
            this.mediaRecycler.setLayoutManager(new WrapLinearLayoutManager(this));
            this.mediaAdapter = new AudioAdapter(this, requestBuilder, options);
            this.folderAdapter = new FolderAdapter(this, requestBuilder, options);
        } else {
            ImageRequestOptions options = (ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) new ImageRequestOptions().placeholder(DrawableRes2.mp_ic_placeholder_photo)).error(DrawableRes2.mp_ic_placeholder_photo)).centerCrop()).dontAnimate();
            loader = new PhotoMediaLoader(this, LoaderManagerHelper.get(this));
            this.mediaRecycler.setLayoutManager(new GridLayoutManager(this, this.spanCount));
            this.mediaAdapter = new MediaGridAdapter(this, requestBuilder, options, 0);
            this.folderAdapter = new FolderAdapter(this, requestBuilder, options);
        }
        this.mediaAdapter.showNumbers = numberSelected;
        this.mediaAdapter.notifyDataSetChanged();
        this.mediaAdapter.setHasStableIds(true);
        MediaAdapter mediaAdapter = this.mediaAdapter;
        int max = this.maxCount;
        // out-of-range limits keep the adapter's default
        if (max > 0 && max < 101) {
            mediaAdapter.maxSelect = max;
        }
        this.mediaAdapter.setSelectedPaths(selectedPaths);
        this.mediaAdapter.setOnItemClickListener(this);
        this.mediaRecycler.setHasFixedSize(true);
        this.mediaRecycler.setAdapter(this.mediaAdapter);
        int visibility = this.maxCount > 1 ? View.VISIBLE : View.GONE;
        setVisibility(this.multiCheckButton, visibility);
        this.folderRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.folderRecycler.setHasFixedSize(true);
        this.folderRecycler.setAdapter(this.folderAdapter);
        this.folderAdapter.setOnItemClickListener(this);
        // The progress bar is shown before loading starts. The load result arrives through
        // LoadCallback.
        setVisibility(this.progressBar, View.VISIBLE);
        loader.load(new LoadCallback(this));
        updateDoneText();
        // Starting in multi-select is done by simulating a tap on the multi-check button, so the
        // toolbar switches exactly as a user tap would.
        if (this.showMultiSelected) {
            onClick(this.multiCheckButton);
        }


        // The ad container is optional in the layout. Without it, no native ad is requested.
        FrameAdLayout mAdLayout = findViewById(ViewIds2.mp_ad_container);
        if (mAdLayout != null) {
            displayNativeMediumAdToView(mAdLayout);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreate finished early on a bad media type.
        if (this.mediaAdapter != null) {
            this.mediaAdapter.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A playingPosition above -1 means a row is playing. The player is paused and given state
        // 2, and that row is redrawn with payload 2.
        if (this.mediaAdapter != null && this.mediaAdapter.playingPosition > -1) {
            AudioPlayerHolder audioPlayerHolder = this.mediaAdapter.audioPlayer;
            if (audioPlayerHolder.mediaPlayer != null) {
                try {
                    if (audioPlayerHolder.mediaPlayer.isPlaying()) {
                        audioPlayerHolder.mediaPlayer.pause();
                        audioPlayerHolder.state = 2;
                    }
                } catch (Throwable th) {
                }
            }
            this.mediaAdapter.notifyItemChanged(this.mediaAdapter.playingPosition, Integer.valueOf(2));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only camera permission answers (1007) are handled, and they are skipped when
        // AdConfig.isInvalid reports true.
        if (!AdConfig.isInvalid(this) && requestCode == 1007) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // remember that these permissions have been asked for once
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // The key is the hash of "p" followed by every permission name, for example
                // "pandroid.permission.CAMERAandroid.permission.READ_MEDIA_IMAGES". So each
                // distinct permission set gets its own flag.
                StringBuilder stringBuilder = new StringBuilder("p");
                for (String permission : permissions) {
                    stringBuilder.append(permission);
                }
                edit.putInt(HashUtil.hash(stringBuilder.toString()), 1).apply();
            }
            boolean granted = false;
            // An empty grantResults, as when the request is cancelled, counts as not granted.
            // Otherwise every single entry must be granted before the camera starts.
            if (grantResults.length >= 1) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                launchCamera();
            }
        }
    }
}
