/*
 * Application whose onCreate, after the base setup, starts the ad SDKs for the networks the config
 * provider reports as enabled. ADM (with the configured app id), FAN and MAD each map to one
 * AdInitializer call, while nulls and other networks are skipped. An empty list starts all three.
 */
package com.android.appsupport.internal.ads;

import android.content.Context;

import java.util.List;

public class AdApplication extends BaseAdApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        initAds(getApplicationContext());
    }

    /**
     * Static, so it can be called without an instance; a network listed twice in the enabled list
     * is started twice.
     */
    public static void initAds(Context context) {
        List<AdNetwork> networks = AdConfigProvider.getInstance().getEnabledNetworks(context);
        if (networks.size() > 0) {
            for (AdNetwork network : networks) {
                if (network == null) {
                    continue;
                }
                if (network == AdNetwork.ADM) {
                    AdInitializer.initAdm(context, AdConfig.admAppId);
                } else if (AdNetwork.FAN == network) {
                    AdInitializer.initFan(context);
                } else if (AdNetwork.MAD == network) {
                    AdInitializer.initMad(context);
                }
            }
        } else {
            AdInitializer.initAdm(context, AdConfig.admAppId);
            AdInitializer.initFan(context);
            AdInitializer.initMad(context);
        }
    }
}
