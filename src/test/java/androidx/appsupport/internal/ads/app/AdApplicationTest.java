/*
 * Checks application start-up: mobile ads get initialised, the request TTL lands in the library's
 * preferences, and a second init call does not initialise again.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdHelper;
import unnamed.InitListener;

@RunWith(RobolectricTestRunner.class)
public class AdApplicationTest extends AdTestBase {

    @Test
    public void appStartInitialisesMobileAdsOnceAndStoresTheRequestTtl() {
        assertTrue(app instanceof AdApplication);
        assertTrue(AdHelper.enabled && InitListener.initialized);
        assertEquals(600000L, app.getSharedPreferences("mad-support__preferences", 0).getLong("key_request_ttl", 0L));

        // After the flag is cleared, a repeat init call must leave it false, which shows the
        // initialisation did not run twice.
        InitListener.initialized = false;
        AdApplication.initMobileAds(app);
        assertFalse(InitListener.initialized);
    }
}
