/*
 * Splash activity built on CleverAdActivity that uses a SplashAdDisplay, initialized at once, and
 * calls initNetworks and the splash helper once the parent's onCreate returns. It keeps the
 * parent's primary networks and reuses them as its secondary list.
 */
package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;

import unnamed.SplashAdDisplay;
import unnamed.SplashHelper;

public class SplashAdActivity extends CleverAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNetworks();
        SplashHelper.initSplash(this);
    }

    @Override
    protected void initAdDisplay() {
        adDisplay = new SplashAdDisplay(this);
        adDisplay.initialize(true, null);
    }

    @Override
    protected List<AdNetwork> getPrimaryNetworks() {
        return super.getPrimaryNetworks();
    }

    @Override
    protected List<AdNetwork> getSecondaryNetworks() {
        return getPrimaryNetworks();
    }
}
