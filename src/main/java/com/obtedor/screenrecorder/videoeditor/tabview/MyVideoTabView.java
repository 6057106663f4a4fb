/*
 * Builds and refreshes MainActivity's video tab from the files in the record folder. loadItems
 * scans the folder, and on API 30+ attaches MediaStore ids; showItems then puts a fresh
 * RecyclerView with a new VideoAdapter into the tab. A folder fingerprint stored in loadedStamp
 * lets onWindowFocusChanged reload the tab only when the files changed. Selection lives in the
 * adapter as a list of paths: taps, long presses, setShowMultiCheck and onDataChanged edit it and
 * push the count to MainActivity.updateCount.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SimpleVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.DateComparator;
import unnamed.ItemList;
import unnamed.StorageConstants;
import unnamed.StorageDirs;
import unnamed.VideoItem;

/**
 * Video tab (page 0): the recordings in the app's record folder, newest first. A tap plays the
 * video, a long press starts multi-select; MainActivity's toolbar deletes and shares the selection.
 */
public class MyVideoTabView extends MyMediaTabView<VideoItem> {
    /**
     * Replaced on each non-empty showItems; null until the first list is shown.
     */
    public VideoAdapter adapter;
    public boolean deleteEnabled = true;
    /** Newest modification time of the record folder at the last load; a change reloads the tab. */
    public long loadedStamp;

    public MyVideoTabView(MainActivity activity) {
        super(activity);
        // The first load starts right away, so the tab fills without waiting for a focus change.
        reload();
    }

    private File getRecordDir() {
        return StorageDirs.getDirectory(activity, StorageConstants.RECORD_FOLDER);
    }

    /**
     * Fingerprint of the folder: it starts at the file count, then each file gives stamp =
     * max(stamp, lastModified) + 1. Files changed at 1000 and 900 give 2, then 1001, then 1002;
     * deleting the older one gives 1, then 1001. A missing folder or failed listing gives 0.
     */
    private long folderStamp() {
        File dir = getRecordDir();
        File[] files = dir == null ? null : dir.listFiles();
        long stamp = files == null ? 0 : files.length;
        if (files != null) {
            for (File file : files) {
                stamp = Math.max(stamp, file.lastModified()) + 1;
            }
        }
        return stamp;
    }

    @Override
    public final ArrayList<VideoItem> loadItems() {
        // The stamp is taken before listing. A file that arrives in between shows up in the list
        // but not in the stamp, which only causes one extra reload later.
        long stamp = folderStamp();
        ArrayList<VideoItem> items = new ArrayList<>();
        File dir = getRecordDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            List<File> videos = new ArrayList<>();
            for (File file : Arrays.asList(files)) {
                // Only regular, non-empty files ending in .mp4 are kept, in any letter case.
                if (file.isFile() && file.length() > 0 && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
            Collections.sort(videos, new DateComparator());
            // On API 30 and above the delete request needs each video's MediaStore id.
            HashMap<String, Long> ids = new HashMap<>();
            if (Build.VERSION.SDK_INT >= 30 && !videos.isEmpty()) {
                Cursor cursor = null;
                try {
                    // Maps each MediaStore video path under this folder to its _id. A failed query
                    // leaves the map empty, and the items then keep their default id.
                    cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "_data"}, "_data LIKE ?", new String[]{dir.getPath() + "/%"}, null);
                    while (cursor != null && cursor.moveToNext()) {
                        ids.put(cursor.getString(1), cursor.getLong(0));
                    }
                } catch (Throwable ignored) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            for (File file : videos) {
                VideoItem item = new VideoItem(file.getPath(), file.getName(), file.length(), file.lastModified());
                // Matched by exact path, so a file that MediaStore has not indexed gets no id.
                Long id = ids.get(file.getPath());
                if (id != null) {
                    item.id = id;
                }
                items.add(item);
            }
        }
        // Stored even when no video was found, so the next focus check compares against this scan.
        loadedStamp = stamp;
        return items;
    }

    @Override
    public final void showItems(ArrayList<VideoItem> items) {
        if (items.isEmpty()) {
            // No recordings: the tab's empty state (simple_video_no_item).
            showErrorView();
            return;
        }
        super.showItems(items);
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.layout_video_recycler_view, this, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Select mode survives a reload, but the new adapter starts with an empty selection.
        boolean multiCheck = adapter != null && adapter.multiCheck;
        adapter = new VideoAdapter(this, items);
        adapter.multiCheck = multiCheck;
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Back from recording or cutting: reload when the record folder changed.
        if (hasWindowFocus && loadedStamp != 0 && folderStamp() != loadedStamp) {
            loadedStamp = 0;
            reload();
        }
    }

    public int getCountSelected() {
        return adapter != null ? adapter.selectedKeys.size() : 0;
    }

    public void setShowMultiCheck(boolean multiCheck) {
        // Acts only on a real change; leaving select mode also drops the selection.
        if (adapter != null && adapter.multiCheck != multiCheck) {
            adapter.multiCheck = multiCheck;
            if (!multiCheck) {
                adapter.selectedKeys.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** After a delete: drops the deleted items, clears the selection and the count. */
    @Override
    public final void onDataChanged() {
        deleteEnabled = true;
        if (adapter == null) {
            return;
        }
        Iterator<VideoItem> iterator = adapter.items.iterator();
        while (iterator.hasNext()) {
            VideoItem item = iterator.next();
            // Only selected items whose file is gone are removed, so a selected video that still
            // exists stays listed.
            if (item.path != null && adapter.selectedKeys.contains(item.path) && !new File(item.path).exists()) {
                iterator.remove();
            }
        }
        adapter.selectedKeys.clear();
        adapter.notifyDataSetChanged();
        ((MainActivity) activity).updateCount(0);
        // Re-stamps the folder so the next focus change does not reload the list that was just
        // edited.
        loadedStamp = folderStamp();
        if (adapter.items.isEmpty()) {
            showErrorView();
        }
    }

    public final void onItemClick(int position) {
        // getItem returns null for an out-of-range position, such as the -1 that
        // getAdapterPosition gives for a detached holder.
        VideoItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (adapter.multiCheck) {
            // Toggle: remove returns false when the path was not selected, and the path is then
            // added.
            if (!adapter.selectedKeys.remove(item.path)) {
                adapter.selectedKeys.add(item.path);
            }
            adapter.notifyItemChanged(position);
            ((MainActivity) activity).updateCount(getCountSelected());
            return;
        }
        activity.startActivity(new Intent(activity, SimpleVideoActivity.class).putExtra("extra_data_result", item.path));
    }

    public final void onItemLongClick(int position) {
        VideoItem item = adapter.getItem(position);
        // A long press only adds, so long-pressing an item that is already selected keeps it
        // selected.
        if (item != null && !adapter.selectedKeys.contains(item.path)) {
            adapter.selectedKeys.add(item.path);
            adapter.notifyItemChanged(position);
        }
        MainActivity mainActivity = (MainActivity) activity;
        // On first entry into select mode, every row shows its check, and MainActivity swaps the
        // floating button for the toolbar and sets the status bar color.
        if (!adapter.multiCheck) {
            adapter.multiCheck = true;
            adapter.notifyDataSetChanged();
            if (mainActivity.multiCheckButton != null) {
                mainActivity.multiCheckButton.setVisibility(View.INVISIBLE);
                mainActivity.toolbar.setVisibility(View.VISIBLE);
                Window window = mainActivity.getWindow();
                if (window != null) {
                    window.setStatusBarColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary));
                }
            }
        }
        mainActivity.updateCount(getCountSelected());
    }

    /** The list of recordings; selectedKeys holds the paths picked in multi-select mode. */
    public static class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> implements ItemList {
        public final MyVideoTabView tab;
        public final ArrayList<VideoItem> items;
        /**
         * Keys are file paths; contains scans the list linearly.
         */
        public final ArrayList<String> selectedKeys = new ArrayList<>();
        public boolean multiCheck;

        public VideoAdapter(MyVideoTabView tab, ArrayList<VideoItem> items) {
            this.tab = tab;
            this.items = items;
        }

        public VideoItem getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        /**
         * The ItemList view of the same items that getItem and the rows use.
         */
        @Override
        public int size() {
            return items.size();
        }

        @Override
        public Object get(int index) {
            return items.get(index);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_tab, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            VideoItem item = items.get(position);
            holder.title.setText(item.name);
            holder.info.setText(Formatter.formatShortFileSize(tab.activity, item.size) + " · "
                    + DateFormat.getMediumDateFormat(tab.activity).format(item.lastModified) + " "
                    + DateFormat.getTimeFormat(tab.activity).format(item.lastModified));
            // Glide decodes a frame of the video file as the thumbnail, with a placeholder until
            // it is ready.
            Glide.with(tab.activity).load(new File(item.path)).placeholder(R.drawable.ic_placeholder_video).centerCrop().into(holder.thumb);
            holder.check.setVisibility(multiCheck ? View.VISIBLE : View.GONE);
            // An unselected item's check is shown faded at 0.3 alpha; a selected one is shown at
            // full alpha.
            holder.check.setAlpha(selectedKeys.contains(item.path) ? 1f : 0.3f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the listener stays correct after rows
                    // are removed and the adapter is notified.
                    tab.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    tab.onItemLongClick(holder.getAdapterPosition());
                    return true;
                }
            });
        }

        public static class Holder extends RecyclerView.ViewHolder {
            public final ImageView thumb;
            public final ImageView check;
            public final TextView title;
            public final TextView info;

            public Holder(View view) {
                super(view);
                thumb = view.findViewById(R.id.img_thumb);
                check = view.findViewById(R.id.img_check);
                title = view.findViewById(R.id.text_title);
                info = view.findViewById(R.id.text_info);
            }
        }
    }
}
