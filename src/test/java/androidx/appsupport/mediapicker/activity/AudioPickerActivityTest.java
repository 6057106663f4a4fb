/*
 * Tests AudioPickerActivity's actions outside its pages: picking from device storage, the file
 * option opening OptionPickerActivity, and the exit button. OnePageAudioPicker replaces setupPager
 * with a one-page adapter of blank views, so the tests do not depend on what the pages hold.
 * addMedia, app and waitFor come from PickerTestBase.
 */
package androidx.appsupport.mediapicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerActivityTest extends PickerTestBase {

    /** A picker with one page. */
    public static class OnePageAudioPicker extends AudioPickerActivity {
        /**
         * Replacing setupPager keeps the real pages from being built. The pager still gets an
         * adapter, so layout and the tab dots work.
         */
        @Override
        public void setupPager() {
            ((ViewPager) findViewById(R.id.mp_pager)).setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View page = new View(container.getContext());
                    // instantiateItem has to add the page to the container itself. The returned
                    // page is the key that isViewFromObject matches by identity.
                    container.addView(page);
                    return page;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
        }
    }

    private OnePageAudioPicker open() {
        return Robolectric.buildActivity(OnePageAudioPicker.class).setup().get();
    }

    @Test
    public void storagePickReturnsThePath() throws Exception {
        File song = addMedia("audio", "Music", "s.mp3", 1000);
        OnePageAudioPicker activity = open();
        // With a single page the tab dots are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.mp_tab_dots).getVisibility());

        activity.findViewById(R.id.mp_more_pick).performClick();
        // The more-pick button opens a dialog, and its storage option starts a pick on the audio
        // content URI for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_storage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A file URI comes back. The picker finishes with RESULT_OK and puts the file's path in
        // the "output" list.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList(song.getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("output"));
    }

    @Test
    public void fileOptionOpensTheAudioFileChooser() {
        OnePageAudioPicker activity = open();
        activity.findViewById(R.id.mp_more_pick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_file).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionPickerActivity.class.getName(), chooser.getComponent().getClassName());
        // MEDIA_TYPES is passed on as 3, and the option dialog is dismissed once the chooser
        // starts.
        assertEquals(3, chooser.getIntExtra("MEDIA_TYPES", 0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitLeaves() {
        OnePageAudioPicker activity = open();
        activity.findViewById(R.id.mp_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
