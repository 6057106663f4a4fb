/*
 * Deprecated splash activity that uses a DfpSplashAdDisplay and calls initNetworks and the splash
 * helper once the parent's onCreate returns. It names DFP, FAN and MAD as its primary networks and
 * reuses that same list as its secondary networks. ADM alone is the fallback.
 */
package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdNetwork;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.DfpSplashAdDisplay;
import unnamed.SplashHelper;

@Deprecated
public class DfpSplashAdActivity extends DfpCleverAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNetworks();
        SplashHelper.initSplash(this);
    }

    @Override
    protected void initAdDisplay() {
        adDisplay = new DfpSplashAdDisplay(this);
        adDisplay.initialize(true, null);
    }

    @Override
    protected List<AdNetwork> getPrimaryNetworks() {
        return Arrays.asList(AdNetwork.DFP, AdNetwork.FAN, AdNetwork.MAD);
    }

    @Override
    protected List<AdNetwork> getSecondaryNetworks() {
        return getPrimaryNetworks();
    }

    @Override
    protected List<AdNetwork> getFallbackNetworks() {
        return Collections.singletonList(AdNetwork.ADM);
    }
}
