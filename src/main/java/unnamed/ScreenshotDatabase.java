/*
 * Keeps one SQLite helper per process for the screenshot table, keyed by file path. Rows are
 * written in bulk inside one transaction with replace-on-conflict, so inserting a path again
 * refreshes its name, size and time. Stale paths are deleted one at a time. The cursor readers
 * look up column indexes through a shared cache and turn SQL NULL into null for text or 0 for
 * numbers.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screenshot table (tbl_sc) used below API 30 to keep the order and metadata of the files in
 * the screenshot folder.
 */
public final class ScreenshotDatabase extends SQLiteOpenHelper {
    private static ScreenshotDatabase instance;

    /** Column indexes by name, filled on first use. */
    public final Map<String, Integer> columnNames = new HashMap<>();

    private ScreenshotDatabase(Context context) {
        super(context, "screenshots.db", null, 1);
    }

    public static synchronized ScreenshotDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity alive.
            // synchronized keeps two threads from creating two helpers.
            instance = new ScreenshotDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_sc (file_path TEXT PRIMARY KEY, file_name TEXT, file_size INTEGER, last_modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The cache is keyed by column name alone, so every cursor passed in must have the same column
     * order. An unknown column makes getColumnIndexOrThrow throw, and nothing is cached in that
     * case.
     */
    private static int indexOf(Cursor cursor, String column, Map<String, Integer> columnNames) {
        synchronized (columnNames) {
            Integer index = columnNames.get(column);
            if (index == null) {
                index = cursor.getColumnIndexOrThrow(column);
                columnNames.put(column, index);
            }
            return index;
        }
    }

    public static String getText(Cursor cursor, String column, Map<String, Integer> columnNames) {
        int index = indexOf(cursor, column, columnNames);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static long getLong(Cursor cursor, String column, Map<String, Integer> columnNames) {
        int index = indexOf(cursor, column, columnNames);
        return cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    public void insertItems(List<ScreenshotItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The whole batch commits together. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (ScreenshotItem item : items) {
                // Entries without a path are skipped, because file_path is the primary key.
                if (item == null || item.path == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("file_path", item.path);
                values.put("file_name", item.name);
                values.put("file_size", item.size);
                values.put("last_modified", item.lastModified);
                // CONFLICT_REPLACE turns a repeated file_path into a refresh of that row instead
                // of an error.
                db.insertWithOnConflict("tbl_sc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteStalePaths(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (String path : paths) {
            // Each delete runs outside any explicit transaction, so it commits on its own; a path
            // with no row deletes nothing.
            db.delete("tbl_sc", "file_path = ?", new String[]{path});
        }
    }
}
