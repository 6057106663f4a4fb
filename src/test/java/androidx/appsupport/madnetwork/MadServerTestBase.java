package androidx.appsupport.madnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appsupport.madnetwork.ads.NativeAdController;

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
        AdEndpoints.baseUrl = null;
    }

    /** Loads an interstitial's ad with the stand-in server serving list (no server when null). */
    public NativeAdController load(File list) throws Exception {
        if (list != null) server = MadAdServer.configure(list);
        final NativeAdController controller = new NativeAdController(app);
        controller.listener = listener;
        controller.load();
        for (int i = 0; i < 1200 && controller.loading; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    public static File list(String items) throws Exception {
        File file = File.createTempFile("mad", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"status\":1,\"data\":[" + items + "]}").getBytes("UTF-8"));
        return file;
    }
}
