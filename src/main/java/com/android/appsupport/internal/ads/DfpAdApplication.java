/*
 * Deprecated Application variant whose onCreate starts only the FAN ad SDK: once per FAN entry in
 * the enabled-network list, none for any other entry, and once when the list is empty.
 */
package com.android.appsupport.internal.ads;

import android.content.Context;

import java.util.List;

@Deprecated
public class DfpAdApplication extends BaseAdApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        initAds(getApplicationContext());
    }

    public static void initAds(Context context) {
        List<AdNetwork> networks = AdConfigProvider.getInstance().getEnabledNetworks(context);
        if (networks.size() > 0) {
            for (AdNetwork network : networks) {
                if (network == null) {
                    continue;
                }
                if (AdNetwork.FAN == network) {
                    AdInitializer.initFan(context);
                }
            }
        } else {
            AdInitializer.initFan(context);
        }
    }
}
