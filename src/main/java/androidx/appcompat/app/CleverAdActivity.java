/*
 * Creates an AdDisplayWrapper for the activity in initAdInstance, and preloads an interstitial
 * through it when isPreloadInterstitial() is true, otherwise logging a warning.
 */
package androidx.appcompat.app;

import unnamed.AdDisplayWrapper;
import unnamed.AdLog;

/**
 * Activity support interstitial ad
 */
public class CleverAdActivity extends BaseAdActivity {
    /**
     * Initialize AdDisplay instance
     */
    @Override
    public void initAdInstance() {
        adDisplay = new AdDisplayWrapper(this);

        if (isPreloadInterstitial()) {
            adDisplay.preload(this, true, null);
        } else {
            AdLog.warn("CleverAdActivity: isPreloadInterstitial=false");
        }
    }
}
