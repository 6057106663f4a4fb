/*
 * Shared base for the ad tests. Before each test it clears static flags and orders on the priority
 * classes, the config and the manager. After each test it stops any in-house ad server the test
 * started and clears the endpoint base URL. Subclasses get the application, a wait helper and a
 * callback recorder.
 */
package androidx.appsupport.internal.ads.app;


import android.app.Application;

import androidx.appsupport.mediapicker.activity.PickerTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.MadAdServer;
import unnamed.AdConfig;
import unnamed.AdEndpoints;
import unnamed.AdManager;
import unnamed.AdPriorityManager;
import unnamed.AdType;
import unnamed.ResultCallback;

/** Resets the library's process-wide state; the stand-in SDK fails every load, the MAD server is off unless started. */
public abstract class AdTestBase {
    public final Application app = RuntimeEnvironment.getApplication();
    public MadAdServer server;

    @Before
    public void resetStatics() {
        AdPriorityActivity.defaultsApplied = false;
        AdPriorityManager.defaultNativeOrder = AdPriorityManager.defaultInterstitialOrder = null;
        // The manager is a singleton, so orders cached by one test would otherwise carry into the
        // next.
        AdPriorityManager.getInstance().nativeOrder = AdPriorityManager.getInstance().interstitialOrder = null;
        AdConfig.adRelease = AdConfig.requestConsent = AdConfig.openAdUnlimited = AdConfig.nonPersonalizedAds = false;
        AdConfig.adReleaseTime = 0;
        AdManager.lastShowTime = 0L;
        AppOpenAdActivity.setSkipNextOpen(false);
        // The instance exists only once something has created it, so the per-instance reset is
        // guarded.
        if (AdManager.instance != null) {
            AdManager.instance.appOpenAd = null;
            AdManager.instance.openAdLoading = false;
            AdManager.instance.openAdListener = null;
        }
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // The base URL is cleared even when no server ran, so an endpoint never carries over
        // between tests.
        AdEndpoints.baseUrl = null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        PickerTestBase.waitFor(condition);
    }

    /** Records the callback names of every kind of caller: splash (onAdShown/onAdClosed), picker (onResult). */
    public static class Recorder extends ResultCallback {
        public final List<String> events = new ArrayList<>();

        @Override public void onFailed(AdType type) { events.add("failed:" + type); }
        @Override public void onAdShown(AdType type) { events.add("shown:" + type); }
        /**
         * Unlike the other overrides, close also calls the base implementation. The interstitial
         * tests show that this is followed by a result event.
         */
        @Override public void onAdClosed(AdType type) { events.add("closed:" + type); super.onAdClosed(type); }
        @Override public void onResult(AdType type) { events.add("result:" + type); }
    }

    public static class TestAdActivity extends CleverAdActivity {}
}
