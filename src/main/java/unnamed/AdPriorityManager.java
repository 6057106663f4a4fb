package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Order in which the ad sources are tried for native/banner and for interstitial ads: a custom order from the config
 * (NATIVE_AD_PRIORITY / INTERS_AD_PRIORITY, e.g. "MAD,ADM"), else the default the app set (KEY_DEFAULT_NATIVE_AD /
 * KEY_DEFAULT_INTERS_AD), else AdType.defaultOrder().
 */
public final class AdPriorityManager {
    public static String defaultNativeOrder, defaultInterstitialOrder;
    private static AdPriorityManager instance;
    public List<AdType> nativeOrder, interstitialOrder;

    public static synchronized AdPriorityManager getInstance() {
        if (instance == null) instance = new AdPriorityManager();
        return instance;
    }

    public void loadNativeOrder(Context context) {
        nativeOrder = parse(AdConfig.readString(context, "NATIVE_AD_PRIORITY", null));
    }

    /** A null order is read from the config. */
    public void loadInterstitialOrder(Context context, String order) {
        interstitialOrder = parse(order != null ? order : AdConfig.readString(context, "INTERS_AD_PRIORITY", null));
    }

    public List<AdType> getNativeOrder(Context context) {
        return pick(nativeOrder, defaultNativeOrder != null ? defaultNativeOrder : AdConfig.readString(context, "KEY_DEFAULT_NATIVE_AD", null));
    }

    public List<AdType> getInterstitialOrder(Context context) {
        return pick(interstitialOrder, defaultInterstitialOrder != null ? defaultInterstitialOrder : AdConfig.readString(context, "KEY_DEFAULT_INTERS_AD", null));
    }

    private static List<AdType> pick(List<AdType> custom, String defaults) {
        if (custom != null) return custom;
        List<AdType> order = parse(defaults);
        return order != null ? order : AdType.defaultOrder();
    }

    /** "ADM,MAD" for [ADM, MAD]; "" for null or empty. */
    public static String toOrderString(List<AdType> order) {
        return order == null ? "" : TextUtils.join(",", order);
    }

    /** Unknown names are skipped; null when nothing is left. */
    public static List<AdType> parse(String order) {
        if (order == null) return null;
        List<AdType> list = new ArrayList<>();
        for (String name : order.split(",")) {
            try {
                AdType type = AdType.valueOf(name.trim().toUpperCase());
                if (type != AdType.NONE && type != AdType.DEFAULT && !list.contains(type)) list.add(type);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return list.isEmpty() ? null : list;
    }
}
