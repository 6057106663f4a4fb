/*
 * Tests AdRecyclerView, a strip that loads the in-house ad list by itself when
 * ad_recycler_auto_load is set. It shows one ad at a time and swaps to the next ad on each repeat
 * of its animator. The strip is placed in a live activity so that the activity's pause and resume
 * stop and restart that animator.
 */
package androidx.appsupport.madnetwork.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.MadServerTestBase;
import androidx.appsupport.mediapicker.activity.PickerTestBase;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.MadAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRecyclerViewTest extends MadServerTestBase {

    /** Robolectric plays an infinite animator once, so the repeats are driven by hand after the real start. */
    @Test
    public void theStripLoadsItsAdsShowsOneAndRotatesThemWhileResumed() throws Exception {
        server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The attribute arrives through an attribute set, as it would when inflated from XML, so
        // loading starts with no explicit call.
        AdRecyclerView strip = new AdRecyclerView(controller.get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ad_recycler_auto_load, "true").build());
        controller.get().setContentView(strip);
        // Up to 600 rounds of a 25 ms sleep plus an idle, about 15 s in all. The list arrives off
        // the looper and is posted back to it, and ads stays null until then.
        for (int i = 0; i < 600 && strip.ads == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, strip.ads.size());
        // Both the start delay and each cycle last 10 000 ms.
        assertEquals(10_000L, strip.animator.getStartDelay());
        assertEquals(10_000L, strip.animator.getDuration());
        assertEquals(1, strip.adapter.getItemCount());

        String shown = strip.adapter.getItem(0).title;
        // With two ads, each repeat swaps the single shown item. The first repeat shows the other
        // title, and the second brings back the first.
        strip.animatorListener.onAnimationRepeat(strip.animator);
        assertEquals(1, strip.adapter.getItemCount());
        assertNotEquals(shown, strip.adapter.getItem(0).title);
        strip.animatorListener.onAnimationRepeat(strip.animator);
        assertEquals(shown, strip.adapter.getItem(0).title);

        // Pausing the activity stops the animator and resuming starts it again.
        controller.pause();
        assertFalse(strip.animator.isStarted());
        controller.resume();
        assertTrue(strip.animator.isStarted());
    }

    @Test
    public void theStripSkipsAnAdWithoutAPackage() throws Exception {
        // The first item has a store URL with an empty id and no packageName, so only the second
        // item, Music, is kept.
        server = MadAdServer.configure(list("{\"title\":\"No app\",\"icon\":\"{base}/img/a.png\",\"url\":\"market://details?id=\"},"
                + "{\"title\":\"Music\",\"icon\":\"{base}/img/b.png\",\"packageName\":\"com.example.music\"}"));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AdRecyclerView strip = new AdRecyclerView(controller.get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ad_recycler_auto_load, "true").build());
        controller.get().setContentView(strip);
        PickerTestBase.waitFor(() -> strip.ads != null);
        assertEquals(1, strip.ads.size());
        assertEquals("Music", strip.ads.get(0).title);
    }
}
