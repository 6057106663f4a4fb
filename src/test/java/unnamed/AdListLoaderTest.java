/*
 * Drives AdListLoader against a local MadAdServer whose list file the test swaps: a long request
 * TTL keeps the cached two-entry list, a zero TTL lets the new one-entry list in, and a status-0
 * reply leaves that cached list in use. Each load builds a fresh loader, so the cache outlives any
 * one instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.appsupport.madnetwork.MadServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MadAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdListLoaderTest extends MadServerTestBase {

    @Test
    public void theCachedListServesWithinTheTtlAndWhenTheServerRefuses() throws Exception {
        server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        String url = AdEndpoints.getUrl(app, 1003);
        SharedPreferences prefs = app.getSharedPreferences("mad-support__preferences", 0);
        prefs.edit().putLong("key_request_ttl", 600000L).commit();
        assertEquals(2, new AdListLoader(app, "list").load(url, false).size());

        server.listFile = list("{\"title\":\"One\"}");
        assertEquals(2, new AdListLoader(app, "list").load(url, false).size());
        // With a TTL of zero the stored list is already stale, so this load fetches the one-entry
        // list.
        prefs.edit().putLong("key_request_ttl", 0L).commit();
        assertEquals(1, new AdListLoader(app, "list").load(url, false).size());

        server.listFile = java.io.File.createTempFile("mad", ".json");
        // This reply carries no list, so the loader keeps returning the one-entry list it fetched
        // last.
        java.nio.file.Files.write(server.listFile.toPath(), "{\"status\":0}".getBytes("UTF-8"));
        assertEquals(1, new AdListLoader(app, "list").load(url, false).size());
    }
}
