/*
 * Queries a MediaStore uri with a CursorLoader for id, path, size and one time column, newest
 * added first. load stores the callback and starts the loader under loaderId; onLoadFinished
 * builds an "all" folder plus one folder per parent directory and hands the list to the callback,
 * which happens again each time the loader delivers a new cursor.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists one MediaStore collection through the activity's LoaderManager, newest first, and hands it on as folders:
 * all items first, then one folder per parent directory.
 */
public abstract class MediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    public final FragmentActivity activity;
    public final LoaderManager loaderManager;
    public final int loaderId;
    public final Uri uri;
    /** The column read into MediaItem.time: date added, or duration for video and audio. */
    public final String timeColumn;
    public FolderLoadCallback callback;

    public MediaLoader(FragmentActivity activity, LoaderManager loaderManager, int loaderId, Uri uri, String timeColumn) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.uri = uri;
        this.timeColumn = timeColumn;
    }

    public void load(FolderLoadCallback callback) {
        this.callback = callback;
        loaderManager.initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, timeColumn};
        // Sorting in the query leaves every folder built below newest first, since items are
        // appended in cursor order.
        return new CursorLoader(activity, uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ArrayList<MediaFolder> folders = new ArrayList<>();
        if (cursor != null) {
            MediaFolder all = new MediaFolder(activity.getString(R.string.mp_text_recently));
            // LinkedHashMap keeps folders in the order their first, newest item was met, so the
            // folder holding the latest item comes first.
            LinkedHashMap<String, MediaFolder> byDir = new LinkedHashMap<>();
            // Rewinds first, because a cursor delivered again by the loader may already sit past
            // its start.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 path, 2 size, 3 the time column.
                String path = cursor.getString(1);
                if (path == null) {
                    // Rows without a file path are skipped, as they cannot be grouped by
                    // directory.
                    continue;
                }
                MediaItem item = new MediaItem(cursor.getLong(0), cursor.getLong(3), cursor.getLong(2), path);
                all.items.add(item);
                File dir = new File(path).getParentFile();
                // Keyed by the full directory path so same-named folders in different places stay
                // apart; a path with no parent goes under the empty key.
                String key = dir != null ? dir.getPath() : "";
                MediaFolder folder = byDir.get(key);
                if (folder == null) {
                    folder = new MediaFolder(dir != null ? dir.getName() : key);
                    byDir.put(key, folder);
                }
                folder.items.add(item);
            }
            // With no items the callback gets an empty list, not a lone empty "all" folder.
            if (!all.items.isEmpty()) {
                folders.add(all);
                folders.addAll(byDir.values());
            }
        }
        // Also reached for a null cursor, which yields an empty list.
        if (callback != null) {
            callback.onFoldersLoaded(folders);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
