/*
 * Activity that installs a CleverAdDisplay, initialized at once, as its ad display.
 */
package com.android.appsupport.internal.ads.activity;

import unnamed.CleverAdDisplay;

public class CleverAdActivity extends CleverBaseAdActivity {

    @Override
    protected void initAdDisplay() {
        adDisplay = new CleverAdDisplay(this);
        adDisplay.initialize(true, null);
    }
}
