/*
 * Shared base for the picker tests. Before each test it clears the static row list and registers
 * FakeMediaProvider under the "media" authority, so media queries read only rows the test added
 * through addMedia. waitFor pumps the main looper until a condition holds or about 30 s pass. tap
 * lays out a RecyclerView at 1080x1920 so a row's view holder exists, then clicks it.
 */
package androidx.appsupport.mediapicker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A MediaStore stand-in for the "media" authority, serving the rows a test puts in, newest first. */
public abstract class PickerTestBase {
    public final Application app = RuntimeEnvironment.getApplication();

    /** Rows of {collection ("images", "video", "audio"), id, path, size, time}. */
    public static final List<Object[]> rows = new ArrayList<>();

    @Before
    public void setUpMediaStore() {
        // rows is static so the provider instance Robolectric creates can read it; clearing it
        // keeps rows from one test out of the next.
        rows.clear();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /**
     * Writes 16 zero bytes, so the size column reads 16, and records the file under the given
     * collection.
     */
    public File addMedia(String collection, String dir, String name, long time) throws IOException {
        File folder = new File(app.getExternalFilesDir(null), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        // Inserting at index 0 keeps the last added row first, whatever its time value. The id is
        // counted before the insert, so the first call gets 1 and the second gets 2.
        rows.add(0, new Object[]{collection, (long) rows.size() + 1, file.getPath(), file.length(), time});
        return file;
    }

    /**
     * Up to 3000 rounds of idle plus a 10 ms sleep, about 30 s. On timeout it returns quietly,
     * leaving the caller's next assertion to fail. The last idle runs any task posted by the
     * change that ended the wait.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and taps the row at position. */
    public static void tap(RecyclerView list, int position) {
        // Without measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null. The row must also fit inside the 1920 px
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            String collection = segments.get(1);
            Long id = segments.size() > 3 ? Long.parseLong(segments.get(3)) : null;
            // Selection, arguments and sort order are ignored, so rows come back in list order,
            // newest added first.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (!row[0].equals(collection) || (id != null && !id.equals(row[1]))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // _id, _data and _size map to their row values; any other column, such as a
                    // date column, gets the time value.
                    values[i] = column.equals("_id") ? row[1] : column.equals("_data") ? row[2]
                            : column.equals("_size") ? row[3] : row[4];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
