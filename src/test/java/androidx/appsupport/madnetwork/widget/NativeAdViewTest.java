/*
 * Tests the native ad views that AdHelper.createNativeAdView builds from NativeMAdDetails: how
 * fields bind to views, what taps do, how video plays, and which layout each type number selects.
 * Type 3 has a MediaView with a poster and a player. Type 2 has no media view. Type 1 yields a
 * BannerAdView. Type 0 returns null and reports failed.
 */
package androidx.appsupport.madnetwork.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.MadServerTestBase;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import com.obtedor.screenrecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import server.MadAdServer;
import unnamed.AdHelper;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest extends MadServerTestBase {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
     */
    final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void aNativeAdShowsTheAdAndATapOpensItsLink() throws Exception {
        NativeMAdDetails ad = load(MadAdServer.DEFAULT_LIST).details;
        // Type 3, with the shared listener so that clicks land in events.
        NativeAdView view = AdHelper.createNativeAdView(activity, ad, 3, listener);
        assertEquals(ad.title, ((TextView) view.findViewById(R.id.mad_ad_title)).getText().toString());
        assertEquals(ad.body, ((TextView) view.findViewById(R.id.mad_ad_body)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.mad_ad_icon)).getDrawable());
        assertEquals(View.VISIBLE, view.mediaView.posterImage.getVisibility());
        assertNotNull(view.mediaView.posterImage.getDrawable());

        // Tapping the last child opens a dialog and reports no click event.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the title starts an activity with ad.url as its data and reports clicked, so the
        // events end as loaded, clicked.
        view.findViewById(R.id.mad_ad_title).performClick();
        assertEquals(ad.url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("loaded", "clicked"), events);
    }

    @Test
    public void aVideoAdPlaysMutedAndFallsBackToThePosterOnError() throws Exception {
        // The video is a file URL under a path that does not exist, so the player has to fail.
        NativeMAdDetails ad = new NativeMAdDetails("Clip", "", "", "Body", "", "", "file:///nonexistent/clip.mp4", "", "com.example.clip", "", false);
        MediaView media = AdHelper.createNativeAdView(activity, ad, 3, null).mediaView;
        // The player starts muted, set to play when ready, with the poster hidden.
        assertEquals(0f, media.player.getVolume(), 0f);
        assertTrue(media.player.getPlayWhenReady());
        assertEquals(View.GONE, media.posterImage.getVisibility());
        // The error arrives asynchronously. This loops up to 600 times, sleeping 25 ms and
        // advancing the looper 100 ms each time, until the poster shows.
        for (int i = 0; i < 600 && media.posterImage.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, media.posterImage.getVisibility());
    }

    @Test
    public void eachNativeTypeHasItsLayoutAndTypeZeroIsAnError() {
        NativeMAdDetails ad = new NativeMAdDetails("T", "", "", "B", "", "", "", "", "com.example.t", "", false);
        assertNull(AdHelper.createNativeAdView(activity, ad, 2, null).findViewById(R.id.mad_media_view));
        assertTrue(AdHelper.createNativeAdView(activity, ad, 1, null) instanceof BannerAdView);
        // The earlier calls pass a null listener, so failed from type 0 is the only event.
        assertNull(AdHelper.createNativeAdView(activity, ad, 0, listener));
        assertEquals(Arrays.asList("failed"), events);
    }
}
