/*
 * Checks that a resumed MainActivity logs a screen view through the analytics library. The test
 * turns AdConfig.analyticsEnabled on for itself and off again afterwards. It reads the library's
 * own verbose log under the tag FA rather than any app state.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class SuperActivityTest {

    /**
     * The flag is static, so it is reset after each test to keep analytics off for the others.
     */
    @After
    public void analyticsOff() {
        AdConfig.analyticsEnabled = false;
    }

    @Test
    public void aResumedScreenLogsScreenView() throws Exception {
        // Verbose logging for FA must be enabled before the activity starts, or the line searched
        // for is never written.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        AdConfig.analyticsEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionActivity.getRequiredPermissions());
        Robolectric.buildActivity(MainActivity.class).setup();
        // the library records events on its own worker threads
        boolean seen = false;
        // Up to 150 rounds of a main-looper idle plus a 100 ms real sleep, about 15 s, stopping as
        // soon as the line appears. The whole log is rescanned each round.
        for (int i = 0; i < 150 && !seen; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // the measurement library's own log of the screen_view event it records
                seen |= "FA".equals(item.tag) && String.valueOf(item.msg).contains("Logging screen view with name, class: MainActivity, " + MainActivity.class.getName());
            }
        }
        assertTrue(seen);
    }
}
