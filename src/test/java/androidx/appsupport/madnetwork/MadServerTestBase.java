/*
 * Shared base for the in-house ad network tests. It records listener callbacks in order as short
 * event names, starts a MadAdServer from a JSON list file when asked, and clears the server and
 * the endpoint base URL after each test. load builds a NativeAdController, waits until it stops
 * loading and returns it for assertions. list writes the JSON body that a server is configured
 * with.
 */
package androidx.appsupport.madnetwork;


import android.app.Application;

import androidx.appsupport.madnetwork.ads.NativeAdController;

import androidx.appsupport.mediapicker.activity.PickerTestBase;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.MadAdServer;
import unnamed.AdEndpoints;
import unnamed.AdListener;

/** Runs the in-house network against the stand-in ad-list server; the listener's events land in events. */
public abstract class MadServerTestBase {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests compare the whole list, so order and duplicates matter. For example, a shown
     * interstitial that is then closed gives loaded, shown, closed.
     */
    public final List<String> events = new ArrayList<>();
    public MadAdServer server;

    public final AdListener listener = new AdListener() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailed(String message) { events.add("failed"); }
        @Override public void onAdShown() { events.add("shown"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onAdClosed() { events.add("closed"); }
    };

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // baseUrl is static, so clearing it keeps one test's server address from carrying into the
        // next test.
        AdEndpoints.baseUrl = null;
    }

    /** Loads an interstitial's ad with the stand-in server serving list (no server when null). */
    public NativeAdController load(File list) throws Exception {
        if (list != null) server = MadAdServer.configure(list);
        final NativeAdController controller = new NativeAdController(app);
        // The listener is set before load() so that the loaded or failed event is caught.
        controller.listener = listener;
        controller.load();
        // Loading finishes asynchronously, so this polls until loading turns false.
        PickerTestBase.waitFor(() -> !controller.loading);
        return controller;
    }

    public static File list(String items) throws Exception {
        File file = File.createTempFile("mad", ".json");
        file.deleteOnExit();
        // items is spliced in raw, so it must be comma-separated JSON objects. For example, two
        // objects give {"status":1,"data":[{...},{...}]}. "{base}" placeholders in the items are
        // written out unchanged.
        Files.write(file.toPath(), ("{\"status\":1,\"data\":[" + items + "]}").getBytes("UTF-8"));
        return file;
    }
}
