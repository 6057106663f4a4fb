/*
 * Drives an app-open screen through pause and resume with a ready ad that only counts its shows.
 * The tests check when a resume shows the ad: the time away against the timeout, the one-shot skip
 * flag, a screen's opt-out, and a load when no ad is ready.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdConfig;
import unnamed.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdActivityTest extends AdTestBase {

    public static class TestScreen extends AppOpenAdActivity {
        @Override
        public boolean isOpenAdEnabled() {
            return true;
        }
    }

    public static class NoResumeAdScreen extends TestScreen {
        @Override
        public boolean isShowOpenAdIfResume() {
            return false;
        }
    }

    /**
     * Its show only counts calls, so the tests need no real full-screen content.
     */
    static final class ReadyOpenAd extends AppOpenAd {
        int shows;

        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
        @Override public void show(Activity activity) { shows++; }
    }

    private final ReadyOpenAd ad = new ReadyOpenAd();

    /** Pauses the screen for awayMs (as if the user left) and resumes it. */
    private static void comeBackAfter(ActivityController<? extends AppOpenAdActivity> controller, long awayMs) {
        controller.pause();
        // Moving the recorded pause time back makes the resume see awayMs of absence without any
        // real waiting.
        controller.get().pauseTime -= awayMs;
        controller.resume();
    }

    @Test
    public void theOpenAdShowsOnlyAfterAPauseOfAtLeastTheOpenAdTimeout() {
        ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
        AdConfig.openAdTimeout = 30_000L;
        AdManager.instance.appOpenAd = ad;
        // 10 s away is under the 30 s timeout, so nothing shows; 31 s exceeds it, so one show
        // follows.
        comeBackAfter(controller, 10_000L);
        assertEquals(0, ad.shows);
        comeBackAfter(controller, 31_000L);
        assertEquals(1, ad.shows);
    }

    @Test
    public void theSkipFlagIsUsedUpByOneResume() {
        ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
        AdManager.instance.appOpenAd = ad;
        // Even a 60 s absence shows nothing while the flag is set, and that resume clears the
        // flag.
        AppOpenAdActivity.setSkipNextOpen(true);
        comeBackAfter(controller, 60_000L);
        assertEquals(0, ad.shows);
        assertFalse(AppOpenAdActivity.skipNextOpen.get());
    }

    @Test
    public void aScreenThatOptsOutOfResumeAdsShowsNone() {
        ActivityController<NoResumeAdScreen> controller = Robolectric.buildActivity(NoResumeAdScreen.class).setup();
        AdManager.instance.appOpenAd = ad;
        comeBackAfter(controller, 60_000L);
        assertEquals(0, ad.shows);
    }

    @Test
    public void withNoAdReadyAndUnlimitedOnAResumeLoadsOne() {
        // With unlimited mode on and no ad assigned, the start-up resume requests an open ad.
        AdConfig.openAdUnlimited = true;
        Robolectric.buildActivity(TestScreen.class).setup();
        // The stand-in's load has failed by now; the request went out with the resume listener.
        assertNotNull(AdManager.instance.openAdListener);
        // Loading is already false again because the failed load has ended it.
        assertFalse(AdManager.instance.openAdLoading);
    }
}
