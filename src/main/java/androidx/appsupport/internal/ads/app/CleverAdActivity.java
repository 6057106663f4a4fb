/*
 * Creates a fresh AdDisplay each time initAds runs, then loads it for this activity.
 */
package androidx.appsupport.internal.ads.app;

import unnamed.AdDisplay;

public class CleverAdActivity extends AdPriorityActivity {

    @Override
    public void initAds() {
        adDisplay = new AdDisplay(this);
        adDisplay.load(this, null);
    }

}
