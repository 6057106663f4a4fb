/*
 * Deprecated activity that installs a DfpCleverAdDisplay, initialized at once, as its ad display.
 */
package com.android.appsupport.internal.ads.activity;

import unnamed.DfpCleverAdDisplay;

@Deprecated
public class DfpCleverAdActivity extends CleverBaseAdActivity {

    @Override
    protected void initAdDisplay() {
        adDisplay = new DfpCleverAdDisplay(this);
        adDisplay.initialize(true, null);
    }
}
