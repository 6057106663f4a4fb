/*
 * Reads the native and interstitial ad priority settings when configuration loads, and falls back
 * to built-in default orders when release mode is on. A non-empty setting makes the shared
 * AdPriorityManager load that order for this activity. If either setting is missing and defaults
 * have not been applied yet, applyDefaultAdPriority copies the overridable orders, turns them into
 * order strings and writes them both to static fields on AdPriorityManager and through
 * AdConfig.putString. The static defaultsApplied flag is shared by every instance, so once any
 * instance applies defaults, later onConfigLoaded calls skip them.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdListener;
import unnamed.AdPriorityManager;
import unnamed.AdType;
import unnamed.ConfigStore;
import unnamed.FormatUtil;

/**
 * Provide the callbacks to handle priority for Native and Interstitial Ads.
 * To change the ad providers for Native Ad and Interstitial Ad, override
 * {@link #getNativeAdOrder()} and {@link #getInterstitialAdOrder()}.
 */
public class AdPriorityActivity extends NativeAdRecyclerActivity {

    /**
     * Override this method to overwrite the priority of Native Ad Providers.
     *
     * @return the list of AdType
     */
    public List<AdType> getNativeAdOrder() {
        return AdType.defaultOrder();
    }

    /**
     * Override this method to overwrite the priority of Interstitial Ad Providers.
     * The default order is same as Native Ad Priority.
     *
     * @return the list of AdType
     */
    public List<AdType> getInterstitialAdOrder() {
        return getNativeAdOrder();
    }


    /**
     * Final, so subclasses change priority only through the two order methods, never through this
     * handling.
     */
    @Override
    public final void onConfigLoaded(ConfigStore prefs) {
        super.onConfigLoaded(prefs);

        final String native_order = prefs.getString("NATIVE_AD_PRIORITY",  null);
        final String interstitial_order = prefs.getString("INTERS_AD_PRIORITY",  null);

        boolean custom_native_order = false;
        // The string read above is used only as a presence test; the manager is handed this
        // activity and loads the order itself.
        if (!FormatUtil.isEmpty(native_order)) {
            custom_native_order = true;
            final AdPriorityManager adPriority = AdPriorityManager.getInstance();
            adPriority.loadNativeOrder(this);
        }
        boolean custom_interstitial_order = false;
        if (!FormatUtil.isEmpty(interstitial_order)) {
            custom_interstitial_order = true;
            final AdPriorityManager adPriority = AdPriorityManager.getInstance();
            adPriority.loadInterstitialOrder(this, null);
        }
        // Release mode is on if the static AdConfig flag is set or the stored AD_RELEASE setting
        // is true.
        boolean config_default_order = AdConfig.adRelease || prefs.getBoolean("AD_RELEASE", false);
        // Defaults apply when at least one order is missing. Example: native set, interstitial
        // empty, release on, defaultsApplied false gives (false || true) && true && true, so
        // defaults are written for both orders.
        if ((!custom_native_order || !custom_interstitial_order) && config_default_order && !defaultsApplied) {
            applyDefaultAdPriority();
        }
    }

    /**
     * Static and set before any other work in applyDefaultAdPriority, so a null context still
     * counts as applied.
     */
    public static boolean defaultsApplied = false;

    public final synchronized void applyDefaultAdPriority() {
        defaultsApplied = true;
        final AdPriorityManager adPriority = AdPriorityManager.getInstance();
        final Context context = getApplicationContext();
        List<AdType> nativeOrder = getNativeAdOrder(), interstitialOrder = getInterstitialAdOrder();
        // An empty list is treated like null before conversion to an order string.
        if (nativeOrder == null || nativeOrder.isEmpty()) {
            nativeOrder = null;
        } else {
            // Copies the returned list so the conversion works on a fresh ArrayList rather than
            // the override's own list.
            List<AdType> temp = new ArrayList<AdType>();
            temp.addAll(nativeOrder);
            nativeOrder = temp;
        }
        if (interstitialOrder == null || interstitialOrder.isEmpty()) {
            interstitialOrder = null;
        } else {
            List<AdType> temp = new ArrayList<AdType>();
            temp.addAll(interstitialOrder);
            interstitialOrder = temp;
        }
        // Without a context nothing is stored; only a warning is logged when AdConfig.adLog is on.
        if (context == null) {
            if (AdConfig.adLog)
                AdListener.logWarning("AdPriority, setDefaultCleverAdPriority(...): context must not be null");
        } else {
            final String native_order = AdPriorityManager.toOrderString(nativeOrder);
            final String interstitial_order = AdPriorityManager.toOrderString(interstitialOrder);
            // An empty order string is not stored, leaving any earlier default in place.
            if (!TextUtils.isEmpty(native_order)) {
                AdPriorityManager.defaultNativeOrder = native_order;
                AdConfig.putString(context, "KEY_DEFAULT_NATIVE_AD", native_order);
            }
            if (!TextUtils.isEmpty(interstitial_order)) {
                AdPriorityManager.defaultInterstitialOrder = interstitial_order;
                AdConfig.putString(context, "KEY_DEFAULT_INTERS_AD", interstitial_order);
            }
        }
    }
}
