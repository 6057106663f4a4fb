/*
 * Tests how string settings stored through AdConfig become typed static fields. It also tests how
 * native and interstitial ad orders are chosen among the config, the activity and the stored
 * defaults. Each test writes its settings first, then triggers the reader (a config load or an
 * activity's create) and checks the outcome.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.AdPriorityManager;
import unnamed.AdType;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest extends AdTestBase {

    @Test
    public void settingsAreParsedIntoTheFieldsTheirReadersUse() {
        AdConfig.putString(app, "ADMOB_OPEN_AD_TIMEOUT", "45000");
        AdConfig.putString(app, "ADMOB_OPEN_AD_UNLIMITED", "true");
        AdConfig.putString(app, "AD_RELEASE_TIME", "1700000000000");
        AdConfig.putString(app, "AD_LOG", "true");
        AdConfig.putString(app, "INTERSTITIAL_RATE", "40");
        // An unparsable value must leave the field as it was, and that value is captured just
        // before loading.
        AdConfig.putString(app, "AD_TIMEOUT", "not a number");
        long adTimeout = AdConfig.adTimeout;
        AdHelper.loadConfigFromContext(app);
        assertEquals(45000L, AdConfig.openAdTimeout);
        assertTrue(AdConfig.openAdUnlimited && AdConfig.adLog);
        assertEquals(1700000000000L, AdConfig.adReleaseTime);
        assertEquals(40, AdConfig.interstitialRate);
        assertEquals(adTimeout, AdConfig.adTimeout);
    }

    @Test
    public void aCustomNativeOrderFromTheConfigIsUsedAndTheInterstitialKeepsTheDefault() {
        // The space after the comma must be tolerated by the order parser, as the expected
        // two-element list shows.
        AdConfig.putString(app, "NATIVE_AD_PRIORITY", "MAD, ADM");
        Robolectric.buildActivity(TestAdActivity.class).create();
        assertEquals(Arrays.asList(AdType.MAD, AdType.ADM), AdPriorityManager.getInstance().getNativeOrder(app));
        assertEquals(AdType.defaultOrder(), AdPriorityManager.getInstance().getInterstitialOrder(app));
    }

    @Test
    public void inReleaseModeTheActivitysOrderBecomesTheStoredDefault() {
        // In release mode, creating the activity writes its native order into the stored default
        // key. As the last assertion shows, that order also becomes the interstitial order.
        AdConfig.putString(app, "AD_RELEASE", "true");
        Robolectric.buildActivity(MadFirstActivity.class).create();
        assertEquals("MAD", AdConfig.readString(app, "KEY_DEFAULT_NATIVE_AD", null));
        assertEquals(Collections.singletonList(AdType.MAD), AdPriorityManager.getInstance().getInterstitialOrder(app));
    }

    public static class MadFirstActivity extends TestAdActivity {
        @Override
        public List<AdType> getNativeAdOrder() {
            return Collections.singletonList(AdType.MAD);
        }
    }
}
