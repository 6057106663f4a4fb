/*
 * Browses device storage one folder at a time and returns the picked media file to the caller.
 * onCreate reads MEDIA_TYPES, starts at the external storage directory and stores that directory's
 * parent as rootDir. loadFiles runs MediaFileLoader under loader id 32 for currentDir, and
 * onLoadFinished copies its list into the adapter. Folder taps and back presses change the static
 * currentDir and reload. A tap on a matching file goes through the ad step and then finishes with
 * that file's Uri. currentDir and rootDir are static so the static loader can read them, and
 * onDestroy clears them.
 */
package androidx.appsupport.mediapicker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdType;
import unnamed.DisplayUtil;
import unnamed.MediaAdapter;
import unnamed.MediaFileAdapter;
import unnamed.ResultCallback;

/**
 * A file chooser over the device storage, listing folders and the files of MEDIA_TYPES (1 photo, 2 video, 3 audio);
 * a picked file goes back as RESULT_OK with its file Uri as the data.
 */
public class OptionPickerActivity extends CleverAdActivity implements
        View.OnClickListener, MediaAdapter.MediaAdapterListener, LoaderManager.LoaderCallbacks<ArrayList<File>> {

    /**
     * Each list holds lower-case suffixes, because isMediaFile lower-cases the name before calling
     * endsWith.
     */
    public static final List<String> audioExtensions =
            Arrays.asList(".mp3", ".flac", ".aac", ".wav", ".m4a", ".ogg", ".oga", ".3gp", ".wma");
    public static final List<String> videoExtensions =
            Arrays.asList(".mp4", ".flv", ".avi", ".wmv", ".mkv", ".mov", ".mpg", ".mpeg", ".ogv");
    public static final List<String> imageExtensions =
            Arrays.asList(".jpeg", ".png", ".jpg");

    /**
     * Only 1, 2 or 3 are accepted; onCreate finishes the screen for any other value.
     */
    public int mediaTypes;

    public TextView titleView;
    public MediaFileAdapter adapter;
    public static String rootDir;
    public static File currentDir;

    /** True while the shown folder is the one the chooser started in. */
    public static boolean isAtRootDir() {
        // The starting folder is the one whose parent path equals rootDir. For example, with
        // storage at /storage/emulated/0 and rootDir /storage/emulated, this is true there and
        // false in /storage/emulated/0/DCIM. A null parent, as at the filesystem root, gives
        // false.
        if (currentDir != null && rootDir != null) {
            String parent = currentDir.getParent();
            return !TextUtils.isEmpty(parent) && parent.equals(rootDir);
        }
        return false;
    }

    public static boolean isMediaFile(int mediaTypes, String name) {
        if (name != null) {
            String lowerCaseName = name.toLowerCase();
            // Any mediaTypes other than 1 to 3 gives no list, so no name matches.
            List<String> extensions = mediaTypes == 1 ? imageExtensions
                    : mediaTypes == 2 ? videoExtensions : mediaTypes == 3 ? audioExtensions : null;
            if (extensions != null) {
                for (String extension : extensions) {
                    if (lowerCaseName.endsWith(extension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void openFileWithAd(final File file) {
        // The result is set inside the ad callback, so it is delivered only once
        // showAdWithCallback calls onResult.
        showAdWithCallback(new ResultCallback() {
            @Override
            public void onResult(AdType type) {
                returnResult(file);
            }
        }, isAdAvailable(100, 5));
    }

    public void returnResult(File file) {
        // Uri.fromFile gives a file: scheme Uri built from the path, not a content Uri.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    public final void loadFiles() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The first call creates the loader. Later calls use restartLoader, which builds a new one
        // through onCreateLoader so the new currentDir is listed.
        if (loaderManager.getLoader(32) == null) {
            loaderManager.initLoader(32, null, this);
        } else {
            loaderManager.restartLoader(32, null, this);
        }
    }

    @Override
    public final Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        // The application context is passed so the loader does not hold on to the activity.
        return new MediaFileLoader(getApplicationContext(), mediaTypes);
    }

    @Override
    public void onBackPressed() {
        // Below the starting folder, back moves up one folder and reloads instead of leaving the
        // screen. Only in the starting folder does back close the screen.
        if (!isAtRootDir()) {
            if (currentDir != null) {
                currentDir = currentDir.getParentFile();
                loadFiles();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mp_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle intent data.
        final Intent intent = getIntent();
        final Bundle bundle = intent != null ? intent.getExtras() : null;
        // Missing extras give 0, which fails the range check below.
        this.mediaTypes = bundle != null ? bundle.getInt("MEDIA_TYPES", 0) : 0;
        // Checking failed!
        if (mediaTypes <= 0 || mediaTypes > 3) {
            finish();
            return;
        }

        // Setup the layout.
        setContentView(R.layout.mp_activity_option_picker);

        // Setup views.
        this.titleView = findViewById(R.id.mp_title);
        findViewById(R.id.mp_back).setOnClickListener(this);

        final RecyclerView recyclerView =
                findViewById(R.id.mp_recycler_listView);

        // Setup recycler view.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        final Context context = getApplicationContext();
        // Type 3 uses the music placeholder and type 2 the movie placeholder; type 1 falls through
        // to the photo placeholder.
        final int placeholder = mediaTypes == 3 ? R.drawable.mp_ic_placeholder_music
                : mediaTypes == 2 ? R.drawable.mp_ic_placeholder_movie : R.drawable.mp_ic_placeholder_photo;
        final RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .centerCrop()
                .dontAnimate()
                .lock();

        adapter = new MediaFileAdapter(this, Glide.with(context), requestOptions);
        adapter.setHasStableIds(false);
        adapter.setListener(this);

        // With no item animator, the full-list replacement done by notifyDataSetChanged redraws at
        // once.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Loads files.
        currentDir = Environment.getExternalStorageDirectory();
        rootDir = currentDir.getParent();
        titleView.setText(currentDir.getPath());

        loadFiles();

        final FrameAdLayout adLayout = findViewById(R.id.mp_ad_container);
        if (adLayout != null) {
            DisplayUtil.bindTemplate(this, adLayout.getTemplateView(), true, null, null);
            loadBannerAd(adLayout.getMonetizeView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset static vars.
        rootDir = null;
        currentDir = null;
        LoaderManager.getInstance(this).destroyLoader(32);
    }

    @Override
    public final void onItemClick(int pos) {
        boolean startTask = false;
        final File file = adapter.getItem(pos);
        if (file != null) {
            final String fileName = file.getName();
            if (!isMediaFile(mediaTypes, fileName)) {
                // Below the starting folder, the loader puts the folder itself at index 0, so
                // tapping it moves to the parent. Any other entry that is not a media file is a
                // folder to enter.
                if (pos == 0 && !isAtRootDir()) {
                    currentDir = file.getParentFile();
                } else {
                    currentDir = file;
                }
                startTask = true;
            } else {
                openFileWithAd(file);
            }
        }
        if (startTask) {
            loadFiles();
        }
    }

    @Override
    public final void onLoaderReset(Loader<ArrayList<File>> loader) {
    }

    @Override
    public final void onLoadFinished(Loader<ArrayList<File>> loader, ArrayList<File> files) {
        // Only a non-empty list replaces the shown one; null or empty leaves the adapter and title
        // as they were. Below the starting folder the list always holds at least the folder
        // itself.
        final int size = files != null ? files.size() : 0;
        if (size > 0) {
            if (adapter != null) {
                try {
                    adapter.items.clear();
                    adapter.items.addAll(files);
                    // upEntry is the current folder everywhere except the starting folder, where
                    // it is null.
                    adapter.upEntry = isAtRootDir() ? null : currentDir;
                    adapter.notifyDataSetChanged();
                    if (currentDir != null) {
                        titleView.setText(currentDir.getPath());
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Lists the shown folder: hidden entries left out, folders and the files of the media type, newest first, led
     * by the folder itself below the starting folder. A loader keeps each folder it listed.
     */
    public static class MediaFileLoader extends AsyncTaskLoader<ArrayList<File>> {
        public final int mediaTypes;
        /**
         * Listings are stored under the folder's path; empty listings are never stored.
         */
        public final Map<String, ArrayList<File>> fileCache = new ConcurrentHashMap<>();

        public MediaFileLoader(Context context, int mediaTypes) {
            super(context);
            this.mediaTypes = mediaTypes;
        }

        @Override
        public void onStartLoading() {
            // Before onCreate sets the statics, or after onDestroy clears them, there is no folder
            // to list, so null is delivered.
            if (currentDir == null || rootDir == null) {
                deliverResult(null);
            } else {
                ArrayList<File> files = fileCache.get(currentDir.getPath());
                // forceLoad runs loadInBackground on a worker thread; a stored non-empty list is
                // delivered at once instead.
                if (files == null || files.isEmpty()) {
                    forceLoad();
                } else {
                    deliverResult(files);
                }
            }
        }

        @Override
        public ArrayList<File> loadInBackground() {
            // currentDir is read once, so a change on the main thread during the load cannot mix
            // two folders into one result.
            File dir = currentDir;
            ArrayList<File> files = new ArrayList<>();
            // listFiles returns null when the path is not a readable directory; the list then
            // stays empty apart from the prepended folder.
            File[] listed = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isHidden()) {
                        return false;
                    }
                    // Hidden entries are dropped first. Files must match the media type, and every
                    // remaining directory is kept.
                    return file.isFile() ? isMediaFile(mediaTypes, file.getName()) : file.isDirectory();
                }
            });
            if (listed != null) {
                files.addAll(Arrays.asList(listed));
            }
            // Newest first.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    // Arguments are swapped for descending order; a file modified at time 200
                    // sorts before one modified at 100.
                    return Long.compare(second.lastModified(), first.lastModified());
                }
            });
            // The prepend happens after sorting, so the folder itself always sits at index 0, the
            // entry onItemClick treats as going up.
            if (!dir.getParent().equals(rootDir)) {
                files.add(0, dir);
            }
            if (!files.isEmpty()) {
                fileCache.put(dir.getPath(), files);
            }
            return files;
        }
    }
}
