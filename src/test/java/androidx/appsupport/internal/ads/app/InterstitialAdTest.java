/*
 * Checks that every interstitial path ends its caller's callback whatever happens. The cases are:
 * no ad loaded; a loaded ad whose show has no effect; an in-house interstitial shown after the
 * interval; and a return within the interval, which finishes the screen. Recorders capture the
 * event order.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appsupport.madnetwork.ads.MAdActivity;
import androidx.appsupport.madnetwork.ads.NativeAdController;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.MadAdServer;
import unnamed.AdConfig;
import unnamed.AdManager;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AdTestBase {

    @Test
    public void withNothingLoadedEveryCallerStillContinues() {
        TestAdActivity activity = Robolectric.buildActivity(TestAdActivity.class).setup().get();
        Recorder direct = new Recorder(), gated = new Recorder();
        activity.showInterstitialAd(direct);
        activity.showAdOrFallback(gated);
        // With nothing loaded, both paths report a close and a result of type NONE, with no shown
        // event.
        assertEquals(Arrays.asList("closed:NONE", "result:NONE"), direct.events);
        assertEquals(Arrays.asList("closed:NONE", "result:NONE"), gated.events);
        assertTrue(!activity.isAdAvailable(100, 5));
    }

    @Test
    public void anInterstitialThatCannotBeShownEndsTheCallerAndIsDropped() {
        TestAdActivity activity = Robolectric.buildActivity(TestAdActivity.class).setup().get();
        AdManager manager = activity.adDisplay.getManager();
        // This ad's show does nothing and it ignores its callback. The assertions show the manager
        // treats that as a failure: it ends the caller and clears the ad.
        manager.interstitialAd = new InterstitialAd() {
            @Override public ResponseInfo getResponseInfo() { return new ResponseInfo(); }
            @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
            @Override public void show(Activity activity) {}
        };
        Recorder recorder = new Recorder();
        activity.showInterstitialAd(recorder);
        assertEquals(Arrays.asList("failed:NONE", "closed:NONE", "result:NONE"), recorder.events);
        assertNull(manager.interstitialAd);
    }

    @Test
    public void afterTheIntervalTheInHouseInterstitialShowsAndItsCloseEndsTheCaller() throws Exception {
        server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        TestAdActivity activity = Robolectric.buildActivity(TestAdActivity.class).setup().get();
        final AdManager manager = activity.adDisplay.getManager();
        // The in-house interstitial loads from the local server in the background, so the test
        // waits until the manager holds it.
        waitFor(() -> manager.madInterstitial != null);
        AdConfig.adIntervalMs = 30_000L;
        // A last show 60 s ago against a 30 s interval makes an ad due.
        AdManager.lastShowTime = System.currentTimeMillis() - 60_000L;
        Recorder recorder = new Recorder();
        activity.showAdOrFallback(recorder);
        assertEquals(MAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Firing shown and then closed on the relay drives the caller's callbacks with type MAD.
        NativeAdController.relay.onAdShown();
        NativeAdController.relay.onAdClosed();
        assertEquals(Arrays.asList("shown:MAD", "closed:MAD", "result:MAD"), recorder.events);
        // The show resets the last-show time to now.
        assertTrue(System.currentTimeMillis() - AdManager.lastShowTime < 1000L);
    }

    @Test
    public void backWithinTheIntervalFinishesAtOnce() {
        TestAdActivity activity = Robolectric.buildActivity(TestAdActivity.class).setup().get();
        // One second since the last show is inside the interval, so no ad screen starts and the
        // activity finishes at once.
        AdManager.lastShowTime = System.currentTimeMillis() - 1000L;
        activity.showAdAfterDelay(0);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
