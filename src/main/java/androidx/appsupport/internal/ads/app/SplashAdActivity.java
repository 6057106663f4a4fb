/*
 * Base splash screen that ties interstitial priority to native priority, decides whether ad
 * release mode is active, and starts loading the splash ad. onAdsReady loads settings, sets
 * AdConfig.adRelease from a configured release time or the time since a stored last time, applies
 * default priorities when released, then checks the manifest for the ads application id. initAds
 * reloads settings, records the consent choice, and stores a new AdLoader in adDisplay before
 * loading it.
 */
package androidx.appsupport.internal.ads.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.AdLoader;
import unnamed.AdType;
import unnamed.FormatUtil;
import unnamed.PrefsReader;

public class SplashAdActivity extends CleverAdActivity {

    /**
     * Final, so subclasses change only getNativeAdOrder and both ad types follow it.
     */
    @Override
    public final List<AdType> getInterstitialAdOrder() {
        return getNativeAdOrder();
    }

    @Override
    public List<AdType> getNativeAdOrder() {
        return AdType.defaultOrder();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAdsReady() {
        // Decides whether ad release mode is active, then checks that the manifest declares the
        // ads application id. The settings are read first, so the configured release time counts on a cold start.
        AdHelper.loadConfigFromContext(this);
        // 20 * 60_000L is 1,200,000 ms. Example: no release time (dt = 0) and lastTime 25 minutes
        // ago gives 1,500,000 >= 1,200,000, so release mode turns on.
        final long dt = AdConfig.adReleaseTime, now = System.currentTimeMillis();
        final long lastTime = PrefsReader.readLastTime(this);
        AdConfig.adRelease = (dt > 0 && now >= dt) || (lastTime > 0 && now - lastTime >= 20 * 60_000L);
        if (AdConfig.adRelease) {
            applyDefaultAdPriority();
        }

        // If getApplicationInfo throws, hasMetadata stays false and the manifest check below is
        // skipped.
        boolean hasMetadata = false;
        String metadata_AppId = null;
        try {
            final PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                hasMetadata = true;
                metadata_AppId = appInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            }
        } catch (Throwable ignored) {}

        if (hasMetadata && FormatUtil.isEmpty(metadata_AppId)) {
            // only enforced when the Mobile Ads SDK is present
            Class<MobileAds> mobileAdsClass = null;
            try {
                mobileAdsClass = MobileAds.class;
            } catch (Throwable ignored) {}
            if (mobileAdsClass != null) {
                // The exception leaves onAdsReady, so the splash stops here when a meta-data
                // bundle exists but lacks the id.
                throw new IllegalStateException("The tag com.google.android.gms.ads.APPLICATION_ID not found in AndroidManifest. Please check the tag <meta-data android:name=\"com.google.android.gms.ads.APPLICATION_ID\" android:value=\"***\" /> before release it.");
            }
        }
    }

    @Override
    public void initAds() {
        AdHelper.loadConfigFromContext(this);
        // Any failure reading consent leaves nonPersonalizedAds false, meaning personalized ads.
        if (AdConfig.isConsentEnabled()) {
            boolean nonPersonalized = false;
            try {
                ConsentInformation consentInfo = ConsentInformation.getInstance(this);
                nonPersonalized = consentInfo.getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
            } catch (Throwable ignored) {}
            AdConfig.nonPersonalizedAds = nonPersonalized;
        }
        // The loader is kept in adDisplay so later code can read its loaded ad data.
        AdLoader loader = new AdLoader(this);
        adDisplay = loader;
        loader.load(this, null);
    }
}
