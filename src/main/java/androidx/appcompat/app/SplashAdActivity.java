/*
 * Sets up ads at splash level. It initializes the ad SDK and then starts gathering consent, and
 * initializes mobile ads at most once. During default ad setup it checks whether the package
 * com.android.app.gad is installed with a signing certificate whose SHA digest matches a stored
 * hash. The result is stored in AdGadState and reported as analytics events.
 */
package androidx.appcompat.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdGadState;
import unnamed.AdSdkHelper;
import unnamed.HashUtil;

public class SplashAdActivity extends CleverAdActivity {

    /**
     * getAndSet lets AdApplication.initAds run at most once per activity instance, even if this is
     * called repeatedly.
     */
    public final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);
    public static final int SPLASH_MODE = 0;

    @Override
    public List getDefaultPriorityNative() {
        return super.getDefaultPriorityNative();
    }

    /**
     * Interstitials use the same priority list as native ads.
     */
    @Override
    public final List getDefaultPriorityInterstitial() {
        return getDefaultPriorityNative();
    }

    /**
     * The SDK is initialized before consent is requested.
     */
    @Override
    public void initAdInstance() {
        AdSdkHelper.init(this);
        requestGatherConsent();
    }

    @Override
    public final void initMobileAds(final boolean force) {
        // Without force, initialization waits while consent can still be requested. With force it
        // goes ahead at once.
        if (!force && canRequestConsent()) {
            return;
        }
        if (!mobileAdsInitialized.getAndSet(true)) {
            AdApplication.initAds(this);
        }
    }

    @Override
    public void onRequestEUConsentFinished() {
        postSync(new f(this, 2));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initAdDefault() {
        super.initAdDefault();
        final AdGadState gadState = AdGadState.instance;
        try {
            final PackageManager pm = getPackageManager();
            // A missing package makes getPackageInfo throw, which the outer catch turns into
            // false.
            gadState.installed = pm.getPackageInfo("com.android.app.gad", 0) != null;
            if (gadState.installed) {
                // The package only counts when one of its signing certificates matches the expected hash.
                try {
                    final PackageInfo pInfo =
                            pm.getPackageInfo("com.android.app.gad",
                                    PackageManager.GET_SIGNATURES);
                    // Reset to false so that only a matching certificate marks the package as
                    // present.
                    gadState.installed = false;
                    for (final Signature signature : pInfo.signatures) {
                        // Each certificate is digested, Base64 encoded without line wrap, and
                        // compared through HashUtil.matches.
                        final MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        final String currentSignature = Base64.encodeToString(md.digest(),
                                Base64.NO_WRAP);
                        if (HashUtil.matches("hqKeJ0OebqNSTbJ7pq/PMmFAu4s=", currentSignature)) {
                            gadState.installed = true;
                            break;
                        }
                    }
                } catch (Throwable ignore) {
                    gadState.installed = false;
                }
            }
        } catch (Throwable ignore) {
            gadState.installed = false;
        }
        // Events are logged only for a matching package. The skip event is added when isSkipAd
        // also holds.
        if (gadState.installed) {
            final Bundle bundle = new Bundle();
            bundle.putString("model", Build.MODEL);
            logEvent("app_gad_installed", bundle);
            if (gadState.isSkipAd()) {
                final Bundle b = new Bundle();
                b.putString("model", Build.MODEL);
                logEvent("app_gad_skip_ad", b);
            }
        }
        // Ad config is initialized whether or not the package check succeeds.
        initAdConfig();
    }

    @Override
    public final void applyDefaultAdDebugMode() {
        super.applyDefaultAdDebugMode();

    }

}
