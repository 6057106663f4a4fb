/*
 * Drives the splash activity through its ad paths under Robolectric: the ad load reaching its done
 * state, an in-house interstitial being shown and then closed, and release mode being switched on
 * from a stored time. TestSplash counts calls to proceedToMain instead of leaving the screen, so
 * each test checks how many times the splash went on. AdConfig holds shared state as static flags
 * and stored strings. The tests write that state before building the activity and read it
 * afterwards.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;

import androidx.appsupport.madnetwork.ads.MAdActivity;
import androidx.appsupport.madnetwork.ads.NativeAdController;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.MadAdServer;
import unnamed.AdConfig;
import unnamed.ProgressUpdateListener;
import unnamed.SplashAnimationListener;

@RunWith(RobolectricTestRunner.class)
public class SplashOpenAdActivityTest extends AdTestBase {

    public static class TestSplash extends SplashOpenAdActivity {
        /**
         * Calls to proceedToMain. It stays 0 while the splash is still waiting, and exactly 1 is
         * expected once it goes on.
         */
        int proceeded;

        @Override
        public void proceedToMain() {
            proceeded++;
        }
    }

    /** The splash's own 20 s animator, as the app's SplashActivity runs it. */
    private static ValueAnimator animate(TestSplash splash) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 20000).setDuration(20000L);
        animator.addUpdateListener(new ProgressUpdateListener(splash, 2));
        animator.addListener(new SplashAnimationListener(splash));
        animator.start();
        return animator;
    }

    @Test
    public void withEveryLoadFailingTheSplashGoesOnOnceItsMinimumTimeIsUp() throws Exception {
        // Consent settings are written before the activity is built, so they are in place when
        // setup runs. After setup, nonPersonalizedAds is true and every new request carries npa
        // set to "1" in its AdMob network extras.
        AdConfig.putString(app, "ADMOB_REQUEST_CONSENT", "true");
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        assertTrue(AdConfig.nonPersonalizedAds);
        assertEquals("1", AdConfig.newAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        animate(splash);
        // waitFor polls until the load is done. idleFor then moves the main looper's clock 2500 ms
        // forward, which runs the animator frames and delayed posts, so proceedToMain must have
        // fired exactly once.
        waitFor(splash::isAdLoadDone);
        assertTrue(splash.isAdLoadDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, splash.proceeded);
    }

    @Test
    public void withoutAnOpenAdTheInHouseInterstitialShowsAndItsCloseGoesOn() throws Exception {
        // The server is configured before the activity is built, so the splash's load finds the
        // in-house ad list.
        server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        waitFor(splash::isAdLoadDone);
        // Runs the splash's pending ad step directly instead of waiting for it to be posted. That
        // step starts MAdActivity.
        splash.adRunnable.run();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MAdActivity.class.getName(), started.getComponent().getClassName());
        // MAdActivity is never created here, so the relay's events are fired by hand. Shown sets
        // secondAdShowing and stores FIRST_AD_SHOWED as "true" without going on. Closed then calls
        // proceedToMain once.
        NativeAdController.relay.onAdShown();
        assertTrue(splash.secondAdShowing);
        assertEquals("true", AdConfig.readString(app, "FIRST_AD_SHOWED", null));
        assertEquals(0, splash.proceeded);
        NativeAdController.relay.onAdClosed();
        assertEquals(1, splash.proceeded);
    }

    @Test
    public void aPassedReleaseTimeTurnsReleaseModeOnAtCreate() {
        // Stores a release time one second in the past. create() alone is enough to switch
        // adRelease on and to store "ADM,MAD" as the default native ad order.
        AdConfig.putString(app, "AD_RELEASE_TIME", String.valueOf(System.currentTimeMillis() - 1000));
        Robolectric.buildActivity(TestSplash.class).create();
        assertTrue(AdConfig.adRelease);
        assertEquals("ADM,MAD", AdConfig.readString(app, "KEY_DEFAULT_NATIVE_AD", null));
    }
}
