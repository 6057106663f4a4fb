/*
 * Tests how NativeAdController loads from an ad list and what show does afterwards. A load picks
 * the first usable ad, caches its images and reports loaded. A failed load reports failed, and a
 * later show still reports closed. load(null) runs with no server configured.
 */
package androidx.appsupport.madnetwork.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.appsupport.madnetwork.MadServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.MadAdServer;
import unnamed.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class NativeAdControllerTest extends MadServerTestBase {

    @Test
    public void loadsTheFirstAdOfTheListWithItsImagesCached() throws Exception {
        NativeAdController controller = load(MadAdServer.DEFAULT_LIST);
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals("Photo Collage Maker", controller.details.title);
        // getCacheFile maps an image URL to its cache file. Both the icon and the cover are on
        // disk once loading ends.
        assertTrue(AdUtils.getCacheFile(app, controller.details.icon).exists());
        assertTrue(AdUtils.getCacheFile(app, controller.details.cover).exists());
        assertTrue(controller.isReady());
    }

    @Test
    public void withTheServerDownTheLoadFailsAndShowStillClosesToTheCaller() throws Exception {
        NativeAdController controller = load(null);
        // After the failed load, show starts no activity but still reports closed, so a caller
        // waiting for the close can carry on. The events are failed then closed.
        controller.show();
        assertEquals(Arrays.asList("failed", "closed"), events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skipsThisAppsOwnAdAndKeepsAVideoAdWithoutCoverReady() throws Exception {
        // The first item's packageName is this app's own, so it is skipped. The second has a video
        // and no cover, and it still counts as ready.
        NativeAdController controller = load(list(
                "{\"title\":\"Own\",\"body\":\"b\",\"icon\":\"{base}/img/own.png\",\"cover\":\"{base}/img/own-cover.png\",\"packageName\":\"" + app.getPackageName() + "\"},"
                        + "{\"title\":\"Clip\",\"body\":\"b\",\"icon\":\"{base}/img/clip.png\",\"video\":\"{base}/img/clip.mp4\",\"packageName\":\"com.example.clip\"}"));
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals("Clip", controller.details.title);
        assertTrue(controller.isReady());
    }
}
