package androidx.appcompat.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.android.ads.bridge.mbridge.MBridgeSdk;

import java.lang.reflect.Method;

import unnamed.AdConfig;
import unnamed.AdConfigKey;
import unnamed.AdInitGuard;
import unnamed.AdInitManager;
import unnamed.AdInitTask;
import unnamed.AdjustTrackerBase;
import unnamed.AdLog;
import unnamed.AdSdkHelper;
import unnamed.ConfigReader;
import unnamed.IntentUtils;
import unnamed.StartupPrefs;
import unnamed.TimeParser;

/**
 * Reads ad settings from app resources into static AdConfig fields at startup and then starts ad
 * SDK setup. onCreate calls loadAdConfig, which runs the platform onCreate and records an open
 * timestamp in preferences when the stored one is missing or older than install. It then copies
 * every configured value into AdConfig under AdSdkHelper.lock and hands off to
 * AdSdkHelper.initSdk, after which the Adjust tracker is created. initAds is a separate static
 * entry point: it invokes two MBridgeSdk methods by reflection, registers an AdInitTask only while
 * the AdInitGuard flag is unset, and then sets up networks and tracking on every call.
 */
public class AdApplication extends MultiDexApplication {
    public static void initAds(final Context context) {
        try {
            // Reflection with setAccessible reaches the method whatever its visibility; any
            // failure, including a missing method, is swallowed so the rest of initAds still runs.
            Method method = MBridgeSdk.class.getDeclaredMethod("setConsentMBridge", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Throwable ignored) {
        }

        synchronized (AdInitGuard.class) {
            // getAndSet returns the previous value, so only the first caller sees false and
            // registers the task; later calls skip it until something clears the flag.
            if (!AdInitGuard.initialized.getAndSet(true)) {
                // adLog is only filled from resources by loadAdConfig, so this check sees the
                // configured value only if initAds runs after it.
                if (AdConfig.adLog) {
                    AdLog.log("Initializing AdMobSDK");
                }
                AdInitManager.getInstance().register(new AdInitTask(context, 2));
            }
        }

        try {
            Method method = MBridgeSdk.class.getDeclaredMethod("setDoNotTrackStatusMBridge", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Throwable ignored) {
        }

        // Unlike the task registration above, these three steps run on every initAds call.
        AdInitGuard.setupNetworks(context);
        AdInitGuard.setupTracking(context);
        AdjustTrackerBase.setAutoOnOffAdjustSdk();
    }

    public final void loadAdConfig() {
        // The platform onCreate is called here rather than in onCreate, so onCreate must not call
        // super again, and calling loadAdConfig anywhere else repeats it.
        super.onCreate();

        final Context context = getApplicationContext();

        final long lastOpenTime = StartupPrefs.getLastOpenTime(context);
        final long[] packageTimes = IntentUtils.getPackageTimes(context, getPackageName());
        final long firstInstallTime = packageTimes[0];

        // Example: a stored time of 0 or less (never written) causes a write; a stored 1000
        // against an install time of 5000 also causes a write; a stored 6000 leaves the value
        // alone.
        if (lastOpenTime <= 0 || lastOpenTime < firstInstallTime) {
            try {
                SharedPreferences sPrefs = StartupPrefs.getPreferences(context);
                // A null preferences object leaves the editor null, so nothing is written and no
                // exception is raised.
                SharedPreferences.Editor ed = null == sPrefs ? null : sPrefs.edit();

                if (null != ed) {
                    // apply() persists asynchronously, so the new time may not be on disk yet when
                    // the rest of startup reads it.
                    ed.putLong(StartupPrefs.keys[3], System.currentTimeMillis()).apply();
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        // Each read passes the field's current value as its default, so a resource that is absent
        // leaves the built-in value in place; holding AdSdkHelper.lock keeps other code that locks
        // it from seeing a half-updated set.
        synchronized (AdSdkHelper.lock) {
            AdConfig.admobRequestConsent = ConfigReader.readBoolean(context, AdConfigKey.AP_ADMOB_REQUEST_CONSENT, AdConfig.admobRequestConsent);
            AdConfig.admobPublisherId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_PUBLISHER_ID, AdConfig.admobPublisherId);
            AdConfig.admobAppId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_APP_ID, AdConfig.admobAppId);
            AdConfig.admobInterstitialId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_INTERSTITIAL_ID, AdConfig.admobInterstitialId);
            AdConfig.admobNativeId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_NATIVE_ID, AdConfig.admobNativeId);
            AdConfig.admobNativeLanguageId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_NATIVE_LANGUAGE_ID, AdConfig.admobNativeLanguageId);
            AdConfig.admobNativeExitId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_NATIVE_EXIT_ID, AdConfig.admobNativeExitId);
            AdConfig.admobNativeBannerId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_NATIVE_BANNER_ID, AdConfig.admobNativeBannerId);
            AdConfig.admobSmartBannerId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_SMARTBANNER_ID, AdConfig.admobSmartBannerId);
            AdConfig.admobRewardedId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_REWARDED_ID, AdConfig.admobRewardedId);
            AdConfig.admobAppOpenId = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_APP_OPEN_ID, AdConfig.admobAppOpenId);
            AdConfig.admobLimit = ConfigReader.readBoolean(context, AdConfigKey.AP_ADMOB_LIMIT, AdConfig.admobLimit);
            AdConfig.admobIdleTime = ConfigReader.readString(context, AdConfigKey.AP_ADMOB_IDLE_TIME, AdConfig.admobIdleTime);
            AdConfig.admobImpressions = ConfigReader.readInt(context, AdConfigKey.AP_ADMOB_IMPRESSIONS, AdConfig.admobImpressions);
            String openAdTimeout = null;
            try {
                // Timeouts are fetched as raw strings; a missing resource makes getString throw,
                // which is caught and leaves null for TimeParser.parseOrDefault, with the current
                // value as its fallback.
                openAdTimeout = context.getString(AdConfigKey.AP_ADMOB_OPEN_AD_TIMEOUT);
            } catch (Throwable ignored) {
            }
            AdConfig.admobOpenAdTimeout = TimeParser.parseOrDefault(openAdTimeout, AdConfig.admobOpenAdTimeout);
            AdConfig.admobOpenAdUnlimited = ConfigReader.readBoolean(context, AdConfigKey.AP_ADMOB_OPEN_AD_UNLIMITED, AdConfig.admobOpenAdUnlimited);
            AdConfig.pangleAppId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_APP_ID, AdConfig.pangleAppId);
            AdConfig.pangleInterstitialId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_INTERSTITIAL_ID, AdConfig.pangleInterstitialId);
            AdConfig.pangleNativeId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_NATIVE_ID, AdConfig.pangleNativeId);
            AdConfig.pangleNativeBannerId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_NATIVE_BANNER_ID, AdConfig.pangleNativeBannerId);
            AdConfig.pangleBannerId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_BANNER_ID, AdConfig.pangleBannerId);
            AdConfig.pangleMediumBannerId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_MEDIUM_BANNER_ID, AdConfig.pangleMediumBannerId);
            AdConfig.pangleLargeBannerId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_LARGE_BANNER_ID, AdConfig.pangleLargeBannerId);
            AdConfig.pangleAppOpenId = ConfigReader.readString(context, AdConfigKey.AP_PANGLE_APP_OPEN_ID, AdConfig.pangleAppOpenId);
            AdConfig.unityGameId = ConfigReader.readString(context, AdConfigKey.AP_UNITY_GAME_ID, AdConfig.unityGameId);
            AdConfig.unityBannerId = ConfigReader.readString(context, AdConfigKey.AP_UNITY_BANNER_ID, AdConfig.unityBannerId);
            AdConfig.unityInterstitialId = ConfigReader.readString(context, AdConfigKey.AP_UNITY_INTERSTITIAL_ID, AdConfig.unityInterstitialId);
            AdConfig.firstAdCache = ConfigReader.readBoolean(context, AdConfigKey.AP_FIRST_AD_CACHE, AdConfig.firstAdCache);
            AdConfig.interstitialFrequency = ConfigReader.readBoolean(context, AdConfigKey.AP_INTERSTITIAL_FREQUENCY, AdConfig.interstitialFrequency);
            AdConfig.interstitialRate = ConfigReader.readInt(context, AdConfigKey.AP_INTERSTITIAL_RATE, AdConfig.interstitialRate);
            AdConfig.interstitialLevel = ConfigReader.readInt(context, AdConfigKey.AP_INTERSTITIAL_LEVEL, AdConfig.interstitialLevel);
            AdConfig.interstitialThreshold = ConfigReader.readInt(context, AdConfigKey.AP_INTERSTITIAL_THRESHOLD, AdConfig.interstitialThreshold);
            AdConfig.interstitialMaxClick = ConfigReader.readInt(context, AdConfigKey.AP_INTERSTITIAL_MAX_CLICK, AdConfig.interstitialMaxClick);
            AdConfig.maxRewarded = ConfigReader.readInt(context, AdConfigKey.AP_MAX_REWARDED, AdConfig.maxRewarded);
            AdConfig.privacyUrl = ConfigReader.readString(context, AdConfigKey.AP_PRIVACY_URL, AdConfig.privacyUrl);
            AdConfig.storeUrl = ConfigReader.readString(context, AdConfigKey.AP_STORE_URL, AdConfig.storeUrl);
            AdConfig.feedback = ConfigReader.readString(context, AdConfigKey.AP_FEEDBACK, AdConfig.feedback);
            AdConfig.appTimeout = ConfigReader.readInt(context, AdConfigKey.AP_APP_TIMEOUT, AdConfig.appTimeout);
            String adTimeout = null;
            try {
                adTimeout = context.getString(AdConfigKey.AP_AD_TIMEOUT);
            } catch (Throwable ignored) {
            }
            AdConfig.adTimeout = TimeParser.parseOrDefault(adTimeout, AdConfig.adTimeout);
            AdConfig.adRelease = ConfigReader.readBoolean(context, AdConfigKey.AP_AD_RELEASE, AdConfig.adRelease);
            String adReleaseTime = null;
            try {
                adReleaseTime = context.getString(AdConfigKey.AP_AD_RELEASE_TIME);
            } catch (Throwable ignored) {
            }
            AdConfig.adReleaseTime = TimeParser.parseOrDefault(adReleaseTime, AdConfig.adReleaseTime);
            // adLog is set here, so logging decisions made earlier in startup use the built-in
            // value.
            AdConfig.adLog = ConfigReader.readBoolean(context, AdConfigKey.AP_AD_LOG, AdConfig.adLog);
            String analyticsTime = null;
            try {
                analyticsTime = context.getString(AdConfigKey.AP_ANALYTICS_TIME);
            } catch (Throwable ignored) {
            }
            AdConfig.analyticsTime = TimeParser.parseOrDefault(analyticsTime, AdConfig.analyticsTime);
            AdConfig.ignoreAppOpenAd = ConfigReader.readString(context, AdConfigKey.AP_IGNORE_APP_OPEN_AD, AdConfig.ignoreAppOpenAd);
            AdConfig.checkAppGad = ConfigReader.readBoolean(context, AdConfigKey.AP_CHECK_APP_GAD, AdConfig.checkAppGad);
            AdConfig.adjustEnable = ConfigReader.readBoolean(context, AdConfigKey.AP_ADJUST_ENABLE, AdConfig.adjustEnable);
        }

        // SDK setup runs only after every AdConfig field above has been assigned.
        AdSdkHelper.initSdk(context);
    }

    @Override
    public void onCreate() {
        loadAdConfig();

        // Adjust is created after the config load, so it can read adjustEnable as loaded from
        // resources.
        AdjustTrackerBase.onCreateAdjustSdk(this);
    }
}
