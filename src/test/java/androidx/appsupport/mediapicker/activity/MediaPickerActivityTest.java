/*
 * Tests MediaPickerActivity. It lists device media for the MEDIA_TYPES extra in a folder list and
 * a grid, then returns the chosen paths in the "output" list or hands them to a next screen. The
 * tests cover single and multi picks, folder switching, storage and file options, cancelled and
 * passed-on child results, an unknown type, camera capture through the FileProvider and camera
 * permission handling. Type 1 lists images, 2 video and 3 audio. The listing is not ready when
 * setup returns, so open waits for folders.
 */
package androidx.appsupport.mediapicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest extends PickerTestBase {

    private MediaPickerActivity open(Intent intent) throws InterruptedException {
        // setClass keeps the extras each test put on the intent while pointing it at the picker.
        final MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class,
                intent.setClass(app, MediaPickerActivity.class)).setup().get();
        waitFor(() -> activity.folderAdapter.getItemCount() > 0);
        return activity;
    }

    private static ArrayList<String> output(Activity activity) {
        // Reads the chosen paths from the result intent set before the picker finishes.
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("output");
    }

    @Test
    public void singlePhotoPickReturnsItsPath() throws Exception {
        addMedia("images", "Camera", "a.jpg", 1);
        File newest = addMedia("images", "Screens", "b.png", 2);
        // Two images in two folders give three folder rows. Tapping grid position 0 returns b.png,
        // the later-added file.
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1));

        assertEquals(3, activity.folderAdapter.getItemCount()); // all, then one per folder
        assertEquals(2, activity.mediaAdapter.getItemCount());
        tap(activity.gridView, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList(newest.getPath()), output(activity));
    }

    @Test
    public void videoPickIsHandedToTheNextScreen() throws Exception {
        File video = addMedia("video", "Movies", "v.mp4", 5000);
        // With CLASS_NAME_1 and FINISH_ACTIVITY, a tap starts that class for a result with the
        // path in "output" and clear_cache false, then finishes the picker.
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 2)
                .putExtra("CLASS_NAME_1", OptionPickerActivity.class).putExtra("FINISH_ACTIVITY", true));
        tap(activity.gridView, 0);

        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionPickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList(video.getPath()), next.getStringArrayListExtra("output"));
        assertFalse(next.getBooleanExtra("clear_cache", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderSwitchShowsOnlyThatFolder() throws Exception {
        addMedia("images", "Camera", "a.jpg", 1);
        File other = addMedia("images", "Screens", "b.png", 2);
        // SHOW_CAMERA puts a camera tile first, so 2 images make 3 grid items.
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1).putExtra("SHOW_CAMERA", true));
        assertEquals(3, activity.mediaAdapter.getItemCount()); // camera tile + 2

        activity.findViewById(R.id.mp_recently).performClick();
        // Folder row 0 is the all row, so row 1 is Screens. Its grid holds the tile plus b.png at
        // position 1, and the folder button takes the folder's name.
        tap(activity.listView, 1); // "Screens", the newest folder

        assertEquals(2, activity.mediaAdapter.getItemCount());
        assertEquals(other.getPath(), activity.mediaAdapter.getItem(1).path);
        assertEquals("Screens", activity.recentlyButton.getText().toString());
    }

    @Test
    public void multiSelectStopsAtMaxAndReturnsTheSelection() throws Exception {
        File a = addMedia("images", "Camera", "a.jpg", 1);
        File b = addMedia("images", "Camera", "b.jpg", 2);
        addMedia("images", "Camera", "c.jpg", 3);
        // With MAX_COUNT 2 and the later-added files first, the grid reads c, b, a. Taps at 1 and
        // 2 pick b then a. The third tap is over the limit: it only shows the toast and the picker
        // stays open. Done returns the picks in tap order.
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1).putExtra("MAX_COUNT", 2));

        activity.findViewById(R.id.mp_multi_check).performClick();
        tap(activity.gridView, 1);
        tap(activity.gridView, 2);
        tap(activity.gridView, 0);
        assertEquals(app.getString(R.string.mp_max_media_select, 2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.mp_text_done).performClick();
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), output(activity));
    }

    @Test
    public void storagePickOfAudioIsResolvedToItsPath() throws Exception {
        File song = addMedia("audio", "Music", "s.mp3", 120000);
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 3));
        assertEquals(1, activity.mediaAdapter.getItemCount());

        activity.findViewById(R.id.mp_more_pick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_storage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The storage pick returns a media store content URI with id 1, and the picker resolves it
        // back to the audio file's path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals(Collections.singletonList(song.getPath()), output(activity));
    }

    @Test
    public void cancelledPickKeepsTheScreenAndChildCodeTwoIsPassedOn() throws Exception {
        addMedia("images", "Camera", "a.jpg", 1);
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1));
        activity.findViewById(R.id.mp_more_pick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_file).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionPickerActivity.class.getName(), chooser.getComponent().getClassName());

        // A cancelled child result leaves the picker open. Child code 2 finishes it and is passed
        // on as the picker's own result code.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(chooser, 2, null);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void unknownMediaTypeCloses() {
        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class,
                new Intent(app, MediaPickerActivity.class).putExtra("MEDIA_TYPES", 4)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraTileTakesAPhotoThroughTheFileProvider() throws Exception {
        addMedia("images", "Camera", "a.jpg", 1);
        // Granting the permissions, turning on the camera feature and registering an activity for
        // ACTION_IMAGE_CAPTURE lets the tile go straight to capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1).putExtra("SHOW_CAMERA", true));

        tap(activity.gridView, 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obtedor.screenrecorder.videoeditor.provider", output.getAuthority());

        // Writes one byte so the capture file exists with content, as a camera would leave it.
        try (FileOutputStream out = new FileOutputStream(activity.cameraFile)) {
            out.write(1);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(activity.cameraFile.getPath()), output(activity));
        // The capture file sits in the temp folder under the app's files dir.
        assertEquals(new File(app.getFilesDir(), "temp"), activity.cameraFile.getParentFile());

        // the process died behind the camera: the picker comes back from its saved state for the result
        Bundle state = new Bundle();
        // The saved state carries cameraFile. A picker rebuilt from it and given request code 1005
        // with RESULT_OK returns the same path.
        activity.onSaveInstanceState(state);
        MediaPickerActivity recreated = Robolectric.buildActivity(MediaPickerActivity.class, activity.getIntent()).setup(state).get();
        recreated.onActivityResult(1005, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(activity.cameraFile.getPath()), output(recreated));
    }

    @Test
    public void cameraAsksOnceThenPointsToSettings() throws Exception {
        addMedia("images", "Camera", "a.jpg", 1);
        // The camera feature is on but no permissions are granted. The first tap only requests
        // them and shows no dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MediaPickerActivity activity = open(new Intent().putExtra("MEDIA_TYPES", 1).putExtra("SHOW_CAMERA", true));

        tap(activity.gridView, 0);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // After all three are denied through request code 1007, the next tap shows a dialog
        // instead of asking again.
        activity.onRequestPermissionsResult(1007, activity.requiredPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        tap(activity.gridView, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
