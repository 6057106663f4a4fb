/*
 * Robolectric tests of the file picker opened with MEDIA_TYPES 1. Before each test, placeFiles
 * builds a small tree in the shadow external storage root: a DCIM folder holding x.jpg, plus
 * top.PNG, notes.txt and .hidden.jpg at the root. Each test then opens the activity, taps rows and
 * checks the listing, the title, the result intent and Back. After every tap it waits until the
 * expected first row appears, because the new folder's listing is not ready at once.
 */
package androidx.appsupport.mediapicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerActivityTest extends PickerTestBase {
    private File root, dcim, photo, top;

    /**
     * Creates an empty file and stamps its modification time, then returns it so setup can keep
     * the reference. The times give the tree a fixed order: photo 1000, dcim 2000, top 3000, notes
     * 4000, hidden 5000.
     */
    private static File create(File file, long modified) throws IOException {
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void placeFiles() throws IOException {
        root = Environment.getExternalStorageDirectory();
        dcim = new File(root, "DCIM");
        dcim.mkdirs();
        photo = create(new File(dcim, "x.jpg"), 1000);
        top = create(new File(root, "top.PNG"), 3000);
        // notes.txt is not of the picked type and .hidden.jpg starts with a dot. Neither may
        // appear, since the expected root listing holds only top.PNG and DCIM.
        create(new File(root, "notes.txt"), 4000);
        create(new File(root, ".hidden.jpg"), 5000);
        // Set last, because creating x.jpg inside DCIM updates the folder's time; setting it
        // earlier would not keep 2000.
        dcim.setLastModified(2000);
    }

    private OptionPickerActivity open() throws InterruptedException {
        final OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class,
                new Intent(app, OptionPickerActivity.class).putExtra("MEDIA_TYPES", 1)).setup().get();
        // An adapter with no items means the first listing has not arrived yet.
        waitFor(() -> activity.adapter.getItemCount() > 0);
        return activity;
    }

    /**
     * Waits for a given first row rather than a count. The count is already above zero from the
     * previous folder, so only the first row shows that the new listing replaced the old one.
     */
    private static void waitForList(final OptionPickerActivity activity, final File first) throws InterruptedException {
        waitFor(() -> first.equals(activity.adapter.getItem(0)));
    }

    @Test
    public void listsFoldersAndFilesOfTheTypeAndReturnsThePickedFile() throws Exception {
        OptionPickerActivity activity = open();
        // Root listing: top.PNG (3000) comes before DCIM (2000); the text file and the dot-file
        // are left out.
        assertEquals(Arrays.asList(top, dcim), new ArrayList<>(activity.adapter.items));

        tap((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.mp_recycler_listView), 1);
        // Inside DCIM, position 0 holds DCIM itself as the up entry and x.jpg moves to position 1.
        waitForList(activity, dcim);
        assertEquals(Arrays.asList(dcim, photo), new ArrayList<>(activity.adapter.items));
        assertEquals(dcim.getPath(), ((TextView) activity.findViewById(R.id.mp_title)).getText().toString());

        // Row 1 is now x.jpg. Picking a file, not a folder, ends the activity with RESULT_OK and
        // the file's Uri as data.
        tap((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.mp_recycler_listView), 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void upEntryAndBackWalkUpToTheStartThenLeave() throws Exception {
        OptionPickerActivity activity = open();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.mp_recycler_listView);
        tap(list, 1);
        waitForList(activity, dcim);

        tap(list, 0); // ".." leads up
        waitForList(activity, top);
        // currentDir is static, so it reflects the activity's state without reading the view.
        assertEquals(root, OptionPickerActivity.currentDir);

        tap(list, 1);
        waitForList(activity, dcim);
        // The first Back goes from DCIM up to the start folder and keeps the activity open. Only a
        // Back in the start folder finishes it.
        activity.onBackPressed();
        waitForList(activity, top);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
