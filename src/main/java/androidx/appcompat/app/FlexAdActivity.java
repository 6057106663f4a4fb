/*
 * Looks up the ad format for each placement in stored configuration and passes the result to the
 * generic request path. genKey starts from StringHelper.newBuilder(adSpaceId, "_") and appends an
 * AdNetwork constant name. The value stored under that key in ConfigStore is parsed as the
 * matching enum, falling back to the builder's own value or a fixed default. displayFlexAdToView
 * checks its inputs, overwrites the builder's three type fields with the resolved ones, wraps it
 * in a FlexNetRequest and calls displayNetRequestToView. The FrameAdLayout overload first handles
 * premium and shimmer state and loads a cached in-house ad into the template view.
 */
package androidx.appcompat.app;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.mad.widget.FrameAdLayout;

import unnamed.HouseAdType;
import unnamed.FlexNetBuilder;
import unnamed.PangleAdType;
import unnamed.StringHelper;
import unnamed.PreferenceHelper;
import unnamed.FlexNetRequest;
import unnamed.AdRequestListener;
import unnamed.AdNetwork;
import unnamed.HashUtil;
import unnamed.ConfigStore;
import unnamed.AdMobAdType;

public class FlexAdActivity extends AdActivity {

	public static final String
		SPLASH_AD = "SPLASH_AD",
		FIRST_OPEN_APP = "FIRST_OPEN_APP",

		AD_DIALOG_MAX_SHOW = "AD_DIALOG_MAX_SHOW",
		SHOW_POPUP_RATING = "SHOW_POPUP_RATING",
		FIRST_AD_SHOWED = "FIRST_AD_SHOWED",

		AD_SPACE_BANNER = "AD_SPACE_BANNER",
		AD_SPACE_BOTTOM = "AD_SPACE_BOTTOM",
		AD_SPACE_FOOTER = "AD_SPACE_FOOTER",
		AD_SPACE_HEADER = "AD_SPACE_HEADER",
		AD_SPACE_SCREEN = "AD_SPACE_SCREEN",
		AD_SPACE_MIDDLE = "AD_SPACE_MIDDLE",
		AD_SPACE_MAIN = "AD_SPACE_MAIN",
		AD_SPACE_NATIVE = "AD_SPACE_NATIVE",
		AD_SPACE_TOP = "AD_SPACE_TOP",
		AD_SPACE_ITEM = "AD_SPACE_ITEM",
		AD_SPACE_SCREEN2 = "AD_SPACE_SCREEN2",
		AD_SPACE_BANNER2 = "AD_SPACE_BANNER2",
		AD_SPACE_BOTTOM2 = "AD_SPACE_BOTTOM2",
		AD_SPACE_FOOTER2 = "AD_SPACE_FOOTER2",
		AD_SPACE_HEADER2 = "AD_SPACE_HEADER2",
		AD_SPACE_MAIN2 = "AD_SPACE_MAIN2",
		AD_SPACE_NATIVE2 = "AD_SPACE_NATIVE2",
		AD_SPACE_TOP2 = "AD_SPACE_TOP2",
		AD_SPACE_ITEM2 = "AD_SPACE_ITEM2",
		AD_SPACE_SCREEN3 = "AD_SPACE_SCREEN3",
		AD_SPACE_SCREEN4 = "AD_SPACE_SCREEN4";

	/**
	 * findViewById returns null for an id not in the layout, and that null is passed on to the
	 * ViewGroup overload.
	 */
	public void displayFlexAdToView(int viewGroupId, String adSpaceId, FlexNetBuilder builder) {
		displayFlexAdToView((ViewGroup) findViewById(viewGroupId), adSpaceId, builder);
	}

	/**
	 * Keys for one ad space differ only by the appended enum constant name (ADM, PANGLE or MAD
	 * here), so each network keeps its own stored format.
	 */
	public String genKey(final String adSpaceId, final AdNetwork network) {
		StringBuilder key = StringHelper.newBuilder(adSpaceId, "_");
		key.append(network.name());
		return key.toString();
	}

	/**
	 * An empty or missing value, or a name that is not an AdMobAdType constant (valueOf throws and
	 * the catch swallows it), falls back to defaultADM, and to NATIVE_MEDIUM if that is null too.
	 * Whitespace around the stored name is trimmed before parsing.
	 */
	public AdMobAdType getAdMobAdEnum(final String adSpaceId, /*nullable*/ AdMobAdType defaultADM) {
		try {
			String key = genKey(adSpaceId, AdNetwork.ADM);
			String value = ConfigStore.getString(this, key, null);
			if (!TextUtils.isEmpty(value)) {
				return AdMobAdType.valueOf(value.trim());
			}
		} catch (Throwable ignored) {
		}
		return defaultADM == null ? AdMobAdType.NATIVE_MEDIUM : defaultADM;
	}

	/**
	 * Same lookup as getAdMobAdEnum, but under the PANGLE key; the last-resort default is again
	 * NATIVE_MEDIUM.
	 */
	public PangleAdType getPangleAdEnum(final String adSpaceId, /*nullable*/ PangleAdType defaultPangle) {
		try {
			String key = genKey(adSpaceId, AdNetwork.PANGLE);
			String value = ConfigStore.getString(this, key, null);
			if (!TextUtils.isEmpty(value)) {
				return PangleAdType.valueOf(value.trim());
			}
		} catch (Throwable ignored) {
		}
		return defaultPangle == null ? PangleAdType.NATIVE_MEDIUM : defaultPangle;
	}

	/**
	 * Same lookup under the MAD key, with BANNER as the last-resort default.
	 */
	public HouseAdType getHouseAd(final String adSpaceId, /*nullable*/ HouseAdType defaultHouseAd) {
		try {
			String key = genKey(adSpaceId, AdNetwork.MAD);
			String value = ConfigStore.getString(this, key, null);
			if (!TextUtils.isEmpty(value)) {
				return HouseAdType.valueOf(value.trim());
			}
		} catch (Throwable ignored) {
		}
		return defaultHouseAd == null ? HouseAdType.BANNER : defaultHouseAd;
	}

	/**
	 * A null builder and an empty ad space id each report failure through notifyAdFailed with
	 * network NONE and then return. Only the second case can pass the builder's listener, since
	 * the first has no builder.
	 */
	public void displayFlexAdToView(ViewGroup adLayout, String adSpaceId, FlexNetBuilder builder) {
		if (builder == null) {
			PreferenceHelper.notifyAdFailed(AdNetwork.NONE,
				false,
				adLayout,
				"NetBuilder must not be null",
				null);
			return;
		}
		if (HashUtil.isEmpty(adSpaceId)) {
			PreferenceHelper.notifyAdFailed(AdNetwork.NONE,
				false,
				adLayout,
				"AdSpaceId or NetBuilder must not be null",
				(AdRequestListener) builder.listener);
			return;
		}
		// The resolved values replace the builder's fields in place, so this call changes the
		// caller's builder; its original values only act as fallbacks.
		builder.adMobType = getAdMobAdEnum(adSpaceId, builder.adMobType);
		builder.pangleType = getPangleAdEnum(adSpaceId, builder.pangleType);
		builder.houseAdType = getHouseAd(adSpaceId, builder.houseAdType);

		FlexNetRequest netRequest = new FlexNetRequest(builder);
		displayNetRequestToView(adLayout, netRequest);
	}

	/**
	 * Premium users only get the shimmer removed. Otherwise the cached in-house ad is loaded into
	 * the template view first, with no listener, and then the network request targets the monetize
	 * view.
	 */
	public void displayFlexAdToView(FrameAdLayout adLayout, String adSpaceId, FlexNetBuilder builder) {
		if (isPremiumEnable()) {
			adLayout.removeShimmer();
			return;
		}
		if (isRemoveShimmer()) {
			adLayout.removeShimmer();
		} else {
			adLayout.setDefaultShimmerTimeout();
		}
		HouseAdType ad = getHouseAd(adSpaceId, builder.houseAdType);
		loadInHouseAdFromCache(ad, adLayout.getTemplateView(), null);
		displayFlexAdToView(adLayout.getMonetizeView(), adSpaceId, builder);
	}
}
