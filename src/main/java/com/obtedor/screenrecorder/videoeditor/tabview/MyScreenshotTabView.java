/*
 * Shows saved screenshots as a three-column grid, where ad items span a whole row. On API 30 and
 * above, loadItems reads image rows from MediaStore whose path contains the screenshot folder.
 * Below API 30 it reconciles the screenshot table with the image files found in the screenshot
 * directory, inserting new files and purging rows whose files are gone. showItems builds a
 * ScreenshotAdapter over a loaded list. Taps, long taps, swipe refreshes and EventBus File events
 * all act on that adapter and its selected path list, and the selected count is reported to
 * MainActivity.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;
import com.obtedor.screenrecorder.videoeditor.widget.WrapGridLayoutManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdItem;
import unnamed.OpenScreenshotCallback;
import unnamed.EventBusHelper;
import unnamed.DateComparator;
import unnamed.MediaAdapter;
import unnamed.ScanTask;
import unnamed.ScreenshotAdapter;
import unnamed.ScreenshotDatabase;
import unnamed.ScreenshotItem;
import unnamed.ServiceUtil;
import unnamed.StorageConstants;
import unnamed.StorageDirs;
import unnamed.ToastUtil;

public class MyScreenshotTabView extends MyMediaTabView<ScreenshotItem>
        implements SwipeRefreshLayout.OnRefreshListener, MediaAdapter.MediaAdapterListener, View.OnClickListener {
    /**
     * Its visibility comes from visibilityOfList or visibilityOf, and while it is VISIBLE
     * showItems gives the adapter an empty list.
     */
    public TextView hintView;
    /**
     * Matched with endsWith against the lowercased file name, so "Shot.PNG" matches "png"; no dot
     * is required before the suffix.
     */
    public List<String> imageExtensions = Arrays.asList("jpeg", "jpg", "png", "gif");
    public FrameAdLayout adLayout;
    public SwipeRefreshLayout swipeLayout;
    public boolean reloadNeeded;
    public ScreenshotAdapter adapter;

    /**
     * Field initializers such as lock and mainHandler run after super(activity) returns and before
     * reload(), so they are already set when reload() runs.
     */
    public MyScreenshotTabView(MainActivity activity) {
       super(activity);
       reload();
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards scanning, so that checking and setting it happen as one step across threads.
     */
    public final Object lock = new Object();
    /**
     * Set to true in onRefresh; while it is true, further refresh requests return without starting
     * another scan thread.
     */
    public boolean scanning;

    public final Runnable showAdRunnable = new Runnable() {
        @Override
        public final void run() {
            // Any Throwable is swallowed, including a failed cast to AdActivity or a null adLayout
            // before showItems has run.
            try {
                MyScreenshotTabView view = MyScreenshotTabView.this;
                ((AdActivity) view.activity).showAd(view.adLayout);
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * Returns null rather than an empty list when nothing matches or when listFiles returns null,
     * which happens if the directory is missing or unreadable.
     */
    private List<File> getScreenshotFileList() {
        File file = StorageDirs.getDirectory(this.activity, StorageConstants.SCREENSHOT_DIR);
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public final boolean accept(File file, String name) {
                if (name == null) return false;
                String lowerCase = name.toLowerCase();
                for (String extension : MyScreenshotTabView.this.imageExtensions) {
                    if (lowerCase.endsWith(extension)) return true;
                }
                return false;
            }
        };
        File[] listFiles = file.listFiles(filenameFilter);
        // Arrays.asList is backed by the array, so Collections.sort in loadItems can reorder it in
        // place, but adding or removing elements would throw.
        return (listFiles == null || listFiles.length <= 0) ? null : Arrays.asList(listFiles);
    }

    @Override
    public final void onRefresh() {
        // The check and the set happen under one lock, so two quick refreshes cannot both start a
        // ScanTask.
        synchronized (this.lock) {
            if (this.scanning) {
                return;
            }
            this.scanning = true;
        }
        new Thread(new ScanTask(this)).start();
    }

    @Override
    public final void onItemClick(final int position) {
        // In multi-select mode a tap opens nothing; only the current selected count is pushed to
        // MainActivity.
        if (this.adapter.multiCheck) {
            if (this.activity instanceof MainActivity) {
                ((MainActivity) this.activity).updateCount(getCountSelected());
                return;
            }
            return;
        }
        int itemCount = this.adapter.getItemCount();
        ArrayList<String> paths = new ArrayList<>();
        // Ad items are skipped, so the position is shifted by those before it to the index among
        // the screenshots
        int index = position;
        // Example: items [shot A, ad, shot B, shot C] and a tap at position 3 give index 2 and
        // paths [A, B, C], so index 2 points at C.
        for (int p = 0; p < itemCount; p++) {
            try {
                // A failed cast or a null item throws here and is skipped, so that entry is left
                // out of paths without shifting index.
                ScreenshotItem item = (ScreenshotItem) this.adapter.getItem(p);
                if (item instanceof AdItem) {
                    if (p < position) index--;
                } else {
                    paths.add(item.path);
                }
            } catch (Throwable unused) {
            }
        }
        // A negative index or an empty path list means there is nothing to open, so no ad and no
        // OpenScreenshotCallback are started.
        if (index >= 0 && !paths.isEmpty()) {
            // The callback receives the index and the full path list, so the viewer it opens can
            // page through every screenshot.
            AdActivity adActivity = (AdActivity) this.activity;
            adActivity.showAdOrFallback(new OpenScreenshotCallback(
                    this, index,
                    paths));
        }
    }

    /**
     * Long press selects the pressed item and, the first time only, switches the adapter into
     * multi-select mode and shows the toolbar.
     */
    @Override
    public final void onItemLongClick(int position) {
        ScreenshotAdapter screenshotAdapter = this.adapter;
        if (screenshotAdapter != null) {
            ScreenshotItem screenshotItem = (ScreenshotItem) screenshotAdapter.getItem(position);
            if (screenshotItem != null) {
                String path = screenshotItem.path;
                // The contains check keeps selected free of duplicates, so getCountSelected counts
                // distinct paths.
                if (path != null && !screenshotAdapter.selected.contains(path)) {
                    screenshotAdapter.selected.add(screenshotItem.path);
                    // The payload asks for a partial rebind of that one row instead of a full
                    // rebind.
                    screenshotAdapter.notifyItemChanged(position, 1);
                }
            }
            // Only the switch into multi-select mode needs a full rebind, because every row must
            // then show its check state.
            if (!screenshotAdapter.multiCheck) {
                screenshotAdapter.multiCheck = true;
                screenshotAdapter.notifyDataSetChanged();
                if (this.activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) this.activity;
                    mainActivity.updateCount(getCountSelected());
                    ImageView imageView = mainActivity.multiCheckButton;
                    if (imageView != null) {
                        // Failures while changing views or the status bar colour are swallowed, so
                        // the selection itself still stands.
                        try {
                            imageView.setVisibility(View.INVISIBLE);
                            mainActivity.toolbar.setVisibility(View.VISIBLE);
                            int color = ContextCompat.getColor(mainActivity, R.color.colorPrimary);
                            Window window = mainActivity.getWindow();
                            if (window != null) {
                                window.setStatusBarColor(color);
                            }
                        } catch (Throwable unused) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final ArrayList<ScreenshotItem> loadItems() {
        ArrayList<ScreenshotItem> items = null;
        // API 30 and above read MediaStore; older versions go through the local table and a
        // directory listing.
        if (Build.VERSION.SDK_INT >= 30) {
            items = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The LIKE pattern, wrapped in % wildcards, matches any path containing the
                // substring, and newest rows come first. A failed query leaves cursor null, and an
                // empty list is returned.
                cursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_data", "_display_name", "_size"},
                        "_data LIKE ?",
                        new String[]{"%MyScreenRecord/screenshot%"}, "date_added DESC");
            } catch (Throwable ignored) {
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String path = null;
                                int idColumn = cursor.getColumnIndexOrThrow("_id");
                                // A null id is stored as 0.
                                long id = cursor.isNull(idColumn) ? 0 : cursor.getLong(idColumn);
                                int pathColumn = cursor.getColumnIndexOrThrow("_data");
                                if (!cursor.isNull(pathColumn)) {
                                    path = cursor.getString(pathColumn);
                                }
                                // Rows with an empty path or a missing file are skipped, and size
                                // and time are read from the file rather than from MediaStore.
                                if (path != null && path.length() > 0) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // A failure on one row is swallowed inside the loop, so
                                        // the remaining rows are still read.
                                        ScreenshotItem screenshotItem = new ScreenshotItem(path, file.getName(), file.length(), file.lastModified());
                                        screenshotItem.id = id;
                                        items.add(screenshotItem);
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable ignored) {
                } finally {
                    // Closing in finally releases the cursor even when reading a row fails.
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Below API 30 a null list, meaning no image files on disk, skips the table entirely,
            // so nothing is read or purged.
            List<File> screenshotFileList = getScreenshotFileList();
            if (screenshotFileList != null && screenshotFileList.size() > 0) {
                // stalePaths collects table paths whose files are gone; they are purged from the
                // table at the end.
                ArrayList stalePaths = new ArrayList();
                // newPaths starts as every file on disk; each path matched in the table is
                // removed, so what remains are files not yet in the table.
                ArrayList newPaths = new ArrayList();
                for (File path : screenshotFileList) {
                    newPaths.add(path.getPath());
                }
                ScreenshotDatabase database = this.manager;
                items = new ArrayList<>();
                SQLiteDatabase db = database.getReadableDatabase();
                if (db != null) {
                    Cursor tableCursor = null;
                    try {
                        // Table rows come back newest first by last_modified, which sets the order
                        // of the returned items.
                        tableCursor = db.query("tbl_sc", null, null, null, null, null, "last_modified DESC");
                        if (tableCursor != null && tableCursor.moveToFirst()) {
                            do {
                                String text = ScreenshotDatabase.getText(tableCursor, "file_path", database.columnNames);
                                if (!TextUtils.isEmpty(text)) {
                                    if (!new File(text).exists()) {
                                        stalePaths.add(text);
                                    } else if (newPaths.isEmpty() || newPaths.contains(text)) {
                                        ScreenshotItem screenshotItem = new ScreenshotItem(text, ScreenshotDatabase.getText(tableCursor, "file_name", database.columnNames), ScreenshotDatabase.getLong(tableCursor, "file_size", database.columnNames), ScreenshotDatabase.getLong(tableCursor, "last_modified", database.columnNames));
                                        items.add(screenshotItem);
                                        try {
                                            newPaths.remove(text);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            } while (tableCursor.moveToNext());
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        try {
                            if (tableCursor != null && !tableCursor.isClosed()) {
                                tableCursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty result, from an empty table or no matching rows, seeds the table with
                // every disk file sorted by DateComparator.
                if (items.isEmpty()) {
                    try {
                        Collections.sort(screenshotFileList, new DateComparator());
                    } catch (Throwable ignored) {
                    }
                    for (File file : screenshotFileList) {
                        try {
                            items.add(new ScreenshotItem(file.getPath(), file.getName(), file.length(), file.lastModified()));
                        } catch (Throwable ignored) {
                        }
                    }
                    this.manager.insertItems(items);
                } else if (newPaths.size() > 0) {
                    ArrayList newItems = new ArrayList();
                    Iterator iterator = newPaths.iterator();
                    while (iterator.hasNext()) {
                        File file = new File((String) iterator.next());
                        ScreenshotItem item = new ScreenshotItem(file.getPath(), file.getName(), file.length(), file.lastModified());
                        items.add(item);
                        newItems.add(item);
                    }
                    this.manager.insertItems(newItems);
                }
                // Runs in both branches above, including with an empty list.
                this.manager.deleteStalePaths(stalePaths);
            } else {
                items = new ArrayList();
            }
        }
        return items;
    }

    /**
     * Returns 0 while no adapter exists, that is before showItems.
     */
    public int getCountSelected() {
        ScreenshotAdapter screenshotAdapter = this.adapter;
        if (screenshotAdapter != null) {
            return screenshotAdapter.selected.size();
        }
        return 0;
    }

    public void setShowMultiCheck(boolean multiCheck) {
        ScreenshotAdapter screenshotAdapter = this.adapter;
        // Rebinds only when the mode actually changes, which avoids a needless full refresh.
        if (screenshotAdapter != null && screenshotAdapter.multiCheck != multiCheck) {
            screenshotAdapter.multiCheck = multiCheck;
            screenshotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void showItems(ArrayList<ScreenshotItem> arrayList) {
        // Each call replaces the whole layout and creates a new adapter, so any previous selection
        // and multi-select state are lost.
        removeAllViews();
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.layout_screenshot_recycler_view, this, false);
        this.hintView = inflate.findViewById(R.id.text_hint);
        this.adLayout = inflate.findViewById(R.id.parent_ad_view);
        this.swipeLayout = inflate.findViewById(R.id.swipe_layout);
        inflate.findViewById(R.id.btn_screenshot).setOnClickListener(this);
        this.hintView.setVisibility(visibilityOfList(arrayList));
        this.swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        this.swipeLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = inflate.findViewById(R.id.recycler_listView);
        WrapGridLayoutManager wrapGridLayoutManager = new WrapGridLayoutManager(this.activity, 3);
        // Ad items take the whole row
        wrapGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                MediaAdapter mediaAdapter = MyScreenshotTabView.this.adapter;
                // With three spans per row, an ad item takes all three and each screenshot takes
                // one; without an adapter every position counts as one span.
                return (mediaAdapter == null || !(mediaAdapter.getItem(position) instanceof AdItem)) ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(wrapGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        RequestOptions build = new RequestOptions().placeholder(R.drawable.mp_ic_placeholder_photo).error(R.drawable.mp_ic_placeholder_photo).centerCrop().dontAnimate();
        if (this.hintView.getVisibility() == View.VISIBLE) {
            arrayList = new ArrayList<>();
        }
        // Glide is bound to the application context, so image requests are not tied to the
        // activity's lifecycle.
        this.adapter = new ScreenshotAdapter(this.activity, arrayList, Glide.with(getContext().getApplicationContext()), build) {};
        // Routes item taps and long taps back to onItemClick and onItemLongClick.
        this.adapter.listener = this;
        recyclerView.setAdapter(this.adapter);
        setGravity(Gravity.TOP);
        addView(inflate);
    }

    @Override
    public final void onDataChanged() {
        // Drops the selected items from the adapter, then clears the selection and resets the
        // count. Any failure, for example a null adapter before showItems, is swallowed.
        try {
            ScreenshotAdapter screenshotAdapter = this.adapter;
            ArrayList<String> selected = screenshotAdapter.selected;
            Iterator<ScreenshotItem> iterator = screenshotAdapter.items.iterator();
            while (iterator.hasNext()) {
                ScreenshotItem next = iterator.next();
                if (next != null && next.path != null && selected.contains(next.path)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    iterator.remove();
                }
            }
            screenshotAdapter.selected.clear();
            screenshotAdapter.notifyDataSetChanged();
            this.hintView.setVisibility(visibilityOf(this.adapter));
            ((MainActivity) this.activity).updateCount(0);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so File events
        // arrive only while the view is attached.
        EventBusHelper.register(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.btn_screenshot) {
            // While a countdown or a running recording is in progress, a toast is shown instead of
            // starting a screenshot.
            if (TranslucentActivity.counting || (RecorderService.isRecording &&
                    ServiceUtil.isServiceRunning(this.activity, RecorderService.class))) {
                ToastUtil.show(this.activity, R.string.toast_recording);
            } else {
                this.activity.startActivity(new Intent(this.activity,
                        ScreenshotsActivity.class).setAction(
                        "com.obtedor.screenrecorder.videoeditor.TAKE_SCREENSHOT"));
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onHandleEventBus(File file) {
        if (file != null) {
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // On API 30 and above a new file triggers a full rescan, which is ignored
                    // while a scan is already running.
                    onRefresh();
                } else {
                    try {
                        boolean isImage = false;
                        // The loop does not stop at the first match; it only sets isImage.
                        for (String extension : this.imageExtensions) {
                            if (file.getName().toLowerCase().endsWith(extension)) {
                                isImage = true;
                            }
                        }
                        if (isImage) {
                            if (this.adapter == null) {
                                // With no adapter yet, the whole tab is loaded again instead of
                                // inserting one item.
                                reload();
                            } else {
                                ScreenshotItem screenshotItem = new ScreenshotItem(file.getPath(), file.getName(), file.length(), file.lastModified());
                                // Inserting at index 0 keeps the newest-first order, and saving
                                // the item to the table lets the next load find it.
                                this.adapter.addItem(0, screenshotItem);
                                this.hintView.setVisibility(visibilityOf(this.adapter));
                                this.manager.insertItems(Collections.singletonList(screenshotItem));
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only delegates to the superclass; nothing here reacts to the focus change.
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
