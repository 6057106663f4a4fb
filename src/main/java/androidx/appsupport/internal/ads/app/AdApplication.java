/*
 * Application that, when the process starts, initializes Firebase once and then Mobile Ads, and
 * stores an ad request TTL in shared preferences.
 */
package androidx.appsupport.internal.ads.app;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.DisplayUtil;
import unnamed.InitListener;

public class AdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty()) { // one per process (tests make several Applications)
            com.google.firebase.FirebaseApp.initializeApp(this, com.google.firebase.FirebaseOptions.fromResource(this));
        }
        initMobileAds(getApplicationContext());
    }

    /**
     * Initialization runs under AdHelper's class lock and is skipped once AdHelper.enabled is set.
     * A thrown error leaves the flag false, so a later call tries again.
     */
    public static void initMobileAds(Context context) {
        synchronized (AdHelper.class) {
            if (!AdHelper.enabled) {
                try {
                    MobileAds.initialize(context, new InitListener());
                    MobileAds.setAppMuted(true);
                    AdHelper.enabled = true;
                } catch (Throwable e) {
                    AdHelper.enabled = false;
                    if (AdConfig.adLog) DisplayUtil.log("Init AdM failed: " + e.getMessage());
                }
            }
        }
        if (context != null) {
            // Written on every call, even when initialization failed: 10 * 60 * 1000 = 600000 ms,
            // committed synchronously.
            context.getSharedPreferences("mad-support__preferences", Context.MODE_PRIVATE).edit().putLong("key_request_ttl", 10 * 60 * 1000).commit();
        }
    }
}
