/*
 * Lets the user browse device storage for files of one media kind, picked by the MEDIA_TYPES extra
 * (1 to 3), and hand a chosen file onward behind an interstitial ad. onCreate checks that extra,
 * sets up the list and its thumbnail options, sets the static currentDir and rootDir, and starts
 * the loader. Each navigation step (an item click or back) changes currentDir and calls loadFiles
 * again. The rebuilt MediaFileLoader reads mediaTypes, and onLoadFinished puts the new entries
 * into the adapter and the title. currentDir and rootDir are static, so they are shared by every
 * instance and cleared in onDestroy.
 */
package androidx.appcompat.mediapicker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.CleverAdActivity;
import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.loader.app.b;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseListLoader;
import unnamed.DrawableRes2;
import unnamed.ImageRequestBuilder;
import unnamed.ImageRequestOptions;
import unnamed.ItemClickListener;
import unnamed.LayoutRes2;
import unnamed.ListLoaderCallbacks;
import unnamed.LoaderManagerHelper;
import unnamed.MediaFileAdapter;
import unnamed.MediaFileLoader;
import unnamed.ResultDeliveryTask;
import unnamed.StorageUtils;
import unnamed.ViewIds2;

public class OptionPickerActivity extends CleverAdActivity implements
        View.OnClickListener, ItemClickListener, ListLoaderCallbacks {

    /**
     * Extension lists per media kind, each written in lowercase with a leading dot.
     */
    public static final List audioExtensions =
            Arrays.asList(".mp3", ".flac", ".aac", ".wav", ".m4a", ".ogg", ".oga", ".3gp", ".wma");
    public static final List videoExtensions =
            Arrays.asList(".mp4", ".flv", ".avi", ".wmv", ".mkv", ".mov", ".mpg", ".mpeg", ".ogv");
    public static final List imageExtensions =
            Arrays.asList(".jpeg", ".png", ".jpg");

    /**
     * Accepted only in the range 1 to 3; onCreate finishes the activity for any other value,
     * including a missing extra, which reads as 0.
     */
    public int mediaTypes;

    public TextView titleView;
    public MediaFileAdapter adapter;
    public static String rootDir;
    public static File currentDir;

    /**
     * The "root" is the starting storage directory: rootDir holds that directory's parent, so this
     * is true when currentDir sits directly under rootDir. For example, with a start of
     * /storage/emulated/0, rootDir is /storage/emulated and the start directory itself counts as
     * root. It returns false while either field is null, which includes the time after onDestroy.
     */
    public static boolean isAtRootDir() {
        if (currentDir != null && rootDir != null) {
            String parent = currentDir.getParent();
            return !TextUtils.isEmpty(parent) && parent.equals(rootDir);
        }
        return false;
    }

    /**
     * The file is wrapped in a ResultDeliveryTask and given to showInterstitialAd, together with
     * the flag returned by allowShowInterAd.
     */
    public void openFileWithAd(final File file) {
        showInterstitialAd(
                new ResultDeliveryTask(this, file, 2),
                allowShowInterAd(100, 5)
        );
    }

    /**
     * Uses loader id 32, the same id passed to the loader manager in onDestroy. It branches on
     * whether f() returns null, so a repeat call after the first goes through h(this) instead of
     * c(32, this).
     */
    public final void loadFiles() {
        final b loaderManager = LoaderManagerHelper.getLoaderManager(this);
        if (loaderManager.f() == null) {
            loaderManager.c(32, this);
        } else {
            loaderManager.h(this);
        }
    }

    @Override
    public final BaseListLoader onCreateLoader() {
        // A new loader is built on each creation and reads mediaTypes at that moment, so it must
        // only be created after onCreate has validated the field.
        return new MediaFileLoader(getApplicationContext(), mediaTypes);
    }

    @Override
    public final void onBackPressed() {
        // Below the root, back steps up one directory and reloads instead of leaving. If
        // currentDir is null while not at root, the press is swallowed and nothing happens.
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
        // The on-screen back button goes through the same up-one-level logic as the system back
        // key.
        if (v.getId() == ViewIds2.mp_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle intent data.
        final Intent intent = getIntent();
        final Bundle bundle = intent != null ? intent.getExtras() : null;
        // A missing intent or extras gives 0, which the range check below rejects.
        this.mediaTypes = bundle != null ? bundle.getInt("MEDIA_TYPES", 0) : 0;
        // Checking failed!
        if (mediaTypes <= 0 || mediaTypes > 3) {
            finish();
            return;
        }

        // Setup the layout.
        setContentView(LayoutRes2.mp_activity_option_picker);

        // Setup views.
        this.titleView = (TextView) findViewById(ViewIds2.mp_title);
        findViewById(ViewIds2.mp_back).setOnClickListener(this);

        final RecyclerView recyclerView =
                (RecyclerView) findViewById(ViewIds2.mp_recycler_listView);

        // Setup recycler view.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        final Context context = getApplicationContext();
        final ImageRequestBuilder requestBuilder = Glide.b(context).b(context);
        final ImageRequestOptions requestOptions;

        // Each media kind gets its own icon for placeholder, error and fallback: 3 gets a music
        // note, 2 a movie and 1 a photo. Because of the range check, the final else branch is
        // reached only for 1.
        if (mediaTypes == 3) {
            requestOptions = (ImageRequestOptions)
                    ((ImageRequestOptions)
                            ((ImageRequestOptions)
                                    ((ImageRequestOptions)
                                            ((ImageRequestOptions)
                                                    ((ImageRequestOptions)
                                                            new ImageRequestOptions()
                                                                    .placeholder(DrawableRes2.mp_ic_music_note_black_24dp))
                                                    .error(DrawableRes2.mp_ic_music_note_black_24dp))
                                            .fallback(DrawableRes2.mp_ic_music_note_black_24dp))
                                    .centerCrop())
                            .dontAnimate())
                            .lock();
        } else if (mediaTypes == 2) {
            requestOptions = (ImageRequestOptions)
                    ((ImageRequestOptions)
                            ((ImageRequestOptions)
                                    ((ImageRequestOptions)
                                            ((ImageRequestOptions)
                                                    ((ImageRequestOptions)
                                                            new ImageRequestOptions()
                                                                    .placeholder(DrawableRes2.mp_ic_movie_black_24dp))
                                                    .error(DrawableRes2.mp_ic_movie_black_24dp))
                                            .fallback(DrawableRes2.mp_ic_movie_black_24dp))
                                    .centerCrop())
                            .dontAnimate())
                            .lock();
        } else {
            requestOptions = (ImageRequestOptions)
                    ((ImageRequestOptions)
                            ((ImageRequestOptions)
                                    ((ImageRequestOptions)
                                            ((ImageRequestOptions)
                                                    ((ImageRequestOptions)
                                                            new ImageRequestOptions()
                                                                    .placeholder(DrawableRes2.mp_ic_photo_size_select_actual_black_24dp))
                                                    .error(DrawableRes2.mp_ic_photo_size_select_actual_black_24dp))
                                            .fallback(DrawableRes2.mp_ic_photo_size_select_actual_black_24dp))
                                    .centerCrop())
                            .dontAnimate())
                            .lock();
        }

        // The same request builder and locked options are shared by every row, so thumbnails load
        // with these icons and center cropping.
        adapter = new MediaFileAdapter(this, this, requestBuilder, requestOptions, mediaTypes);
        adapter.setHasStableIds(false);
        adapter.setOnItemClickListener(this);

        // The item animator is removed so that swapping the whole list on each directory change
        // does not animate.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Loads files.
        currentDir = StorageUtils.getStorageDir(this, "");
        // rootDir is taken from the parent of the start directory, so isAtRootDir is true right
        // after this point and the first back press closes the activity.
        rootDir = currentDir.getParent();
        if (currentDir != null) {
            titleView.setText(currentDir.getPath());
        }

        // The directory title is set here and again in onLoadFinished, so it shows the path before
        // the first load ends.
        loadFiles();

        final FrameAdLayout adLayout = (FrameAdLayout) findViewById(ViewIds2.mp_ad_container);
        // The ad container is optional in the layout; without it, no native ad is shown.
        if (adLayout != null) {
            displayNativeMediumAdToView(adLayout);
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Reset static vars.
        rootDir = null;
        currentDir = null;
        LoaderManagerHelper.getLoaderManager(this).a(32);
    }

    @Override
    public final void onItemSelected(int pos) {
    }

    @Override
    public final void onItemClick(int pos) {
        boolean startTask = false;
        // Any entry whose name does not pass isMediaFile for the current kind is treated as a
        // directory to enter.
        final File file = (File) adapter.getItem(pos);
        if (file != null) {
            final String fileName = file.getName();
            if (!MediaFileLoader.isMediaFile(mediaTypes, fileName)) {
                // Away from the root, item 0 acts as the step-up entry: currentDir becomes that
                // item's parent rather than the item itself. At the root, item 0 is entered like
                // any other directory.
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
    public final void onLoaderReset() {
    }

    @Override
    public final void onLoadFinished(BaseListLoader loader, Object data) {
        // A null or empty result is ignored, so the adapter keeps its previous rows and the title
        // is left unchanged.
        final List files = (ArrayList) data;
        final int size = files != null ? files.size() : 0;
        if (size > 0) {
            if (adapter != null) {
                try {
                    // The old rows are cleared before the new ones are added, and the title is
                    // updated only after both steps succeed. Any exception is swallowed, which
                    // leaves the list in whatever state it reached.
                    adapter.clear(true);
                    adapter.addAll(files, true);
                    if (currentDir != null) {
                        titleView.setText(currentDir.getPath());
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
