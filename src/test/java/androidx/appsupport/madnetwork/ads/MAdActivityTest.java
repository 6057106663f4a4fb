/*
 * Checks MAdActivity, the full-screen in-house interstitial. show() on a loaded controller starts
 * it by intent, and its events come back through the controller's listener into the shared events
 * list. Each test builds the activity, idles the main looper so posted work runs, then compares
 * events and the activity's finishing state.
 */
package androidx.appsupport.madnetwork.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appsupport.madnetwork.MadServerTestBase;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import server.MadAdServer;

@RunWith(RobolectricTestRunner.class)
public class MAdActivityTest extends MadServerTestBase {

    @Test
    public void theInterstitialReportsShownThenClosedWhenTheUserLeaves() throws Exception {
        NativeAdController controller = load(MadAdServer.DEFAULT_LIST);
        controller.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MAdActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the same intent that show() started, so it carries whatever the controller
        // put into it.
        MAdActivity activity = Robolectric.buildActivity(MAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown"), events);
        assertEquals("Photo Collage Maker", ((TextView) activity.findViewById(R.id.mad_ad_title)).getText().toString());

        View back = activity.findViewById(R.id.mad_back);
        // A press right after opening changes nothing. After 3 s of looper time, back is visible
        // and a second press reports closed and finishes the activity.
        back.performClick();
        assertEquals(Arrays.asList("loaded", "shown"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdDataTheScreenClosesAtOnceAndReportsIt() {
        NativeAdController controller = new NativeAdController(app);
        controller.listener = listener;
        // Nothing was loaded, so there are no ad details. The relay target is set by hand so that
        // MAdActivity's close still reaches this listener.
        NativeAdController.relay.target = controller.callback;
        MAdActivity activity = Robolectric.buildActivity(MAdActivity.class, new Intent(app, MAdActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Only closed is reported, with no shown before it.
        assertEquals(Arrays.asList("closed"), events);
    }
}
