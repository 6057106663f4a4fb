/*
 * Loads Pangle native and banner ads into a caller-supplied ViewGroup and reports each stage to an
 * AdListener through PreferenceHelper. The public add* methods choose a unit id and format, then
 * delegate to addNativeAd or addPangleBanner. Those two check the context, container, unit id and
 * SDK initialisation before starting the SDK's asynchronous loadAd. When a native ad loads, it is
 * inflated into a PangleNativeAdView and filled by one of the populate*0 helpers; when a banner
 * loads, its SDK-built view is placed in the container and the ad is stored as a container tag so
 * adDestroy can find it later.
 */
package com.android.ads.bridge.pangle.format;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PangleNativeAdView;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;

import java.util.Arrays;
import java.util.Collections;

import unnamed.ResourceIds;
import unnamed.PreferenceHelper;
import unnamed.AdConfig;
import unnamed.AdListener;
import unnamed.AdSdkHelper;
import unnamed.AdNetwork;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.AdViewHelper;
import unnamed.AdUtils;
import unnamed.AdLayoutConfig;
import unnamed.BaseAdBridge;

/**
 * Declares no fields of its own, so all per-request state lives in the variables the load
 * callbacks capture and in the container's tag.
 */
public class PangleNativeBanner extends BaseAdBridge {
	/**
	 * Requests one native ad and renders it into adContainer. isNativeBanner picks the compact
	 * layout and populateMediumNativeAdView0; otherwise it picks one of two large layouts through
	 * getLayoutId and populateLargeNativeAdView0. Problems found before the SDK call are reported
	 * with onAdLoadError, and failures inside the SDK callbacks with onAdFailed.
	 */
	private void addNativeAd(final Context context,
							 final ViewGroup adContainer, String unitId, final boolean isNativeBanner,
							 final AdLayoutConfig attributes,
							 final AdListener listener) {
		final AdNetwork network = AdNetwork.PANGLE;
		try {
			// Reported before any validation, so every rejected request still shows a requested
			// event followed by a load error.
			PreferenceHelper.onAdRequested(listener, unitId);
			if (context == null || adContainer == null
					|| TextUtils.isEmpty(unitId)) {
				PreferenceHelper.onAdLoadError(network, adContainer,
						"PANGLE (Native): Context or AdContainer or UnitID must not be null",
						listener);
				return;
			}
			if (!AdSdkHelper.isValidUnitId(unitId)) {
				PreferenceHelper.onAdLoadError(
						network, adContainer,
						"PANGLE (Native): UnitID has not been configured or Invalid",
						listener);
				return;
			}
			// Without a successful SDK init the request ends here and loadAd is never called.
			if (!PAGSdk.isInitSuccess()) {
				PreferenceHelper.onAdLoadError(network, adContainer,
						"PANGLE (Native): Please exec PAGSdk.init() before load ad",
						listener);
				return;
			}
			// loadAd returns at once and the callbacks run later, so the captured context,
			// container, attributes and listener must still be usable at that point.
			PAGNativeAd.loadAd(unitId, new PAGNativeRequest(),
					new PAGNativeAdLoadListener() {
						// One interaction listener per load request, handed to the populate
						// helpers so clicks on the registered views reach onAdClicked.
						private final PAGNativeAdInteractionListener adInteractionListener = new PAGNativeAdInteractionListener() {
							@Override
							public void onAdClicked() {
								PreferenceHelper.onAdClicked(network,
										adContainer, listener);
							}

							// Dismiss and show events are received but not forwarded to the
							// AdListener.
							@Override
							public void onAdDismissed() {

							}

							@Override
							public void onAdShowed() {

							}
						};
						// The SDK error code and message are folded into the failure text, for
						// example "PANGLE (Native), code : 3, msg: no fill".
						@Override
						public void onError(int code, String message) {
							PreferenceHelper.onAdFailed(
									network, false, adContainer,
									"PANGLE (Native), code : " + code
											+ ", msg: " + message, listener);
						}

						@Override
						public void onAdLoaded(final PAGNativeAd ad) {
							AdNetwork network = AdNetwork.PANGLE;
							try {
								// The inflater comes from the context captured at request time,
								// not from adContainer.
								LayoutInflater inflater = (LayoutInflater) context
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE );
								if (inflater != null) {
									final PangleNativeAdView adView;
									if (isNativeBanner) { // Native Banner
										// Inflated with attachToRoot false so the view gets layout
										// parameters from adContainer but is attached only after
										// the old children are removed; a layout whose root is not
										// a PangleNativeAdView makes this cast throw.
										adView = (PangleNativeAdView) inflater
												.inflate(
														BaseAdBridge
																.getLayoutId(
																		attributes,
																		LayoutIds.ap_ad_pangle_native_banner ),
														adContainer, false );
										populateMediumNativeAdView0(ad, adView,
												attributes, adInteractionListener);
									} else {
										adView = (PangleNativeAdView) inflater
												.inflate(
														BaseAdBridge
																.getLayoutId(
																		attributes,
																		LayoutIds.ap_ad_pangle_native_large,
																		LayoutIds.ap_ad_pangle_native_large_horizontal ),
														adContainer, false );
										populateLargeNativeAdView0(ad, adView,
												attributes, adInteractionListener );
									}
									// Replaces whatever the container showed before, and
									// onAdLoaded is reported only after the new view is attached
									// and visible.
									adContainer.removeAllViews();
									adContainer.addView( adView);
									adContainer.setVisibility( View.VISIBLE);
									PreferenceHelper.onAdLoaded(network,
											adContainer, ad, listener);
								} else {
									PreferenceHelper.onAdFailed(
											network, false, adContainer,
											"PANGLE (Native): LayoutInflater is null for UnifiedNativeAd",
											listener);
								}
							} catch (Throwable e) {
								// Exceptions from inflating, casting or populating are reported as
								// a failed ad rather than escaping into the SDK callback.
								PreferenceHelper.onAdFailed(network, false,
										adContainer, "PANGLE (Native): "
												+ e.getMessage(), listener);
							}
						}
					});
		} catch (Throwable e) {
			// Covers exceptions thrown synchronously while validating or starting the request.
			PreferenceHelper.onAdLoadError(network, adContainer, "PANGLE (Native): "
					+ e.getMessage(), listener);
		}
	}

	/**
	 * Loads a banner of the given size and attaches it to adContainer unless the attributes ask
	 * for embedded use.
	 */
	private static void addPangleBanner(Context context,
										final ViewGroup adContainer, final PAGBannerSize size,
										final AdLayoutConfig attributes,
										final AdListener listener) {
		final AdNetwork network = AdNetwork.PANGLE;
		try {
			String unitId = AdConfig.UNIT_ID_BANNER;
			// Sizes are compared by reference, so only these SDK constants select a different unit
			// id. For example, BANNER_W_300_H_250 gives UNIT_ID_RECTANGLE, BANNER_W_728_H_90 gives
			// UNIT_ID_LARGE, and BANNER_W_320_H_50 falls through to UNIT_ID_BANNER.
			if (size == PAGBannerSize.BANNER_W_300_H_250) {
				unitId = AdConfig.UNIT_ID_RECTANGLE;
			} else if (size == PAGBannerSize.BANNER_W_728_H_90) {
				unitId = AdConfig.UNIT_ID_LARGE;
			}
			PreferenceHelper.onAdRequested(listener, unitId);
			if (context == null || adContainer == null
					|| TextUtils.isEmpty(unitId)) {
				PreferenceHelper.onAdLoadError(network, adContainer,
						"PANGLE (Banner): Context or AdContainer or UnitID must not be null",
						listener);
				return;
			}
			if (!AdSdkHelper.isValidUnitId(unitId)) {
				PreferenceHelper.onAdLoadError(
						network, adContainer,
						"PANGLE (Banner): UnitID has not been configured or Invalid",
						listener);
				return;
			}
			if (!PAGSdk.isInitSuccess()) {
				PreferenceHelper.onAdLoadError(network, adContainer,
						"PANGLE (Banner): Please exec PAGSdk.init() before load ad",
						listener);
				return;
			}
			PAGBannerAd.loadAd(unitId, new PAGBannerRequest(size),
					new PAGBannerAdLoadListener() {
						private final PAGBannerAdInteractionListener adInteractionListener = new PAGBannerAdInteractionListener () {
							@Override
							public void onAdClicked() {
								PreferenceHelper
										.onAdClicked(network, adContainer, listener);
							}

							@Override
							public void onAdDismissed() {

							}

							@Override
							public void onAdShowed() {

							}
						};
						@Override
						public void onError(int code, String message) {
							PreferenceHelper.onAdFailed(
									network,
									false,
									adContainer,
									"PANGLE (Banner), code : " + code
											+ ", msg: " + message, listener);
						}

						@Override
						public void onAdLoaded(final PAGBannerAd ad) {
							// A null ad goes through onError with code 0, so the listener sees an
							// ordinary onAdFailed.
							if (ad == null) {
								onError(0, "PAGBannerAd is null");
								return;
							}
							// In embedded mode the ad is handed to the listener without being
							// attached. No tag or interaction listener is set, so adDestroy will
							// not find it and clicks are not reported from here;
							// populateBannerView can attach it later.
							final boolean isEmbedded = AdUtils.isUseEmbedded(attributes);
							AdNetwork network = AdNetwork.PANGLE;
							if (isEmbedded) {
								PreferenceHelper.onAdLoaded(network, adContainer, ad,
										listener);
								return;
							}
							final View adView = ad.getBannerView();
							if (adView == null) {
								onError(0, "Method getBannerView() return null");
								return;
							}
							try {
								// The interaction listener is set before the view is shown so the
								// first click is already routed to onAdClicked.
								ad.setAdInteractionListener(adInteractionListener);
								adContainer.removeAllViews();
								adContainer.addView(adView);
								adContainer.setVisibility(View.VISIBLE);
								// tag key under which the banner ad is kept for adDestroy()
								adContainer.setTag(268435458, ad);
								PreferenceHelper.onAdLoaded(network, adContainer, ad,
										listener);
							} catch (Throwable e) {
								// Exceptions while attaching are reported with onAdLoadError here,
								// unlike the native path, which uses onAdFailed.
								PreferenceHelper.onAdLoadError(network, adContainer,
										"PANGLE (Banner): " + e.getMessage(),
										listener);
							}
						}
					});
		} catch (Throwable e) {
			PreferenceHelper.onAdLoadError(network, adContainer, "PANGLE (Banner): "
					+ e.getMessage(), listener);
		}
	}

	/**
	 * Catching Throwable makes the check return false instead of propagating an error if the SDK
	 * class cannot be resolved at runtime.
	 */
	public static boolean isPAGBannerAd(final Object o) {
		try {
			return o instanceof PAGBannerAd;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Same guarded type check as isPAGBannerAd, for native ads.
	 */
	public static boolean isPAGNativeAd(final Object o) {
		try {
			return o instanceof PAGNativeAd;
		} catch (Throwable e) {
			return false;
		}
	}


	/**
	 * Fills the large layout from the ad's data: title, body, icon, media, call-to-action and
	 * logo. The title, icon, body and call-to-action views are used without null checks, so the
	 * layout must contain those ids; only the media frame may be absent. Title, icon and
	 * call-to-action go in the first list passed to registerViewForInteraction, the call-to-action
	 * alone in the second, and null is passed for the next argument.
	 */
	private void populateLargeNativeAdView0(final PAGNativeAd ad,
											final PangleNativeAdView adView,
											final AdLayoutConfig attributes,
											final PAGNativeAdInteractionListener adInteractionListener) {
		PAGNativeAdData adData = ad.getNativeAdData();
		TextView adTitle = (TextView) adView.findViewById(ResourceIds.pangle_ad_title);
		ImageView adIcon = (ImageView) adView.findViewById(ResourceIds.pangle_ad_icon);
		TextView adBody = (TextView) adView.findViewById(ResourceIds.pangle_ad_body);
		TextView adCallToAction = (TextView) adView.findViewById(ResourceIds.pangle_ad_cta);
		FrameLayout mediaLayout = (FrameLayout) adView.findViewById(ResourceIds.pangle_ad_media);
		FrameLayout adlogo = (FrameLayout) adView.findViewById(ResourceIds.pangle_ad_choices);

		adTitle.setText(adData.getTitle());

		adBody.setText(adData.getDescription());

		// The icon is loaded only for a non-empty URL; otherwise the icon view keeps what the
		// layout inflated.
		String imgUrl = null;
		PAGImageItem image = adData.getIcon();
		if (image != null) {
			imgUrl = image.getImageUrl();
		}
		if (imgUrl != null && imgUrl.length() > 0) {
			ImageLoader.load(image.getImageUrl(), adIcon);
		}

		// Set the media view.
		if (mediaLayout != null) {
			// Clearing first keeps repeated population from stacking media views. The media view
			// fills the width, wraps its height and is centred.
			mediaLayout.removeAllViews();
			mediaLayout.addView(adData.getMediaView(),
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER ));
		}
		// Runs after the text fields so that any styling bindNativeViews applies afterwards sees
		// the final button text.
		setCallToAction(adCallToAction, adData, attributes);

		// logo
		PangleNativeAdView.addAdLogoView(adlogo, adData.getAdLogoView(), Gravity.END);
		// patch style
		AdViewHelper.applyLayoutStyle(mediaLayout, attributes);

		// The fourth view slot is passed as null.
		AdViewHelper.bindNativeViews(attributes, adView, adIcon, adTitle, null, adBody, adCallToAction);

		// Assign native ad object to the native view.
		ad.registerViewForInteraction(adView,
				Arrays.asList(adTitle, adIcon, adCallToAction),
				Collections.singletonList(adCallToAction), null,
				adInteractionListener);
	}

	/**
	 * Same steps as the large variant, but with no media view and the logo placed at Gravity.START
	 * instead of Gravity.END.
	 */
	private void populateMediumNativeAdView0(final PAGNativeAd ad,
											 final PangleNativeAdView adView,
											 final AdLayoutConfig attributes,
											 final PAGNativeAdInteractionListener adInteractionListener) {
		PAGNativeAdData adData = ad.getNativeAdData();
		TextView adTitle = (TextView) adView.findViewById(ResourceIds.pangle_ad_title);
		ImageView adIcon = (ImageView) adView.findViewById(ResourceIds.pangle_ad_icon);
		TextView adBody = (TextView) adView.findViewById(ResourceIds.pangle_ad_body);
		TextView adCallToAction = (TextView) adView.findViewById(ResourceIds.pangle_ad_cta);
		FrameLayout adlogo = (FrameLayout) adView.findViewById(ResourceIds.pangle_ad_choices);

		adTitle.setText(adData.getTitle());

		adBody.setText(adData.getDescription());

		String imgUrl = null;
		PAGImageItem image = adData.getIcon();
		if (image != null) {
			imgUrl = image.getImageUrl();
		}
		if (imgUrl != null && imgUrl.length() > 0) {
			ImageLoader.load(image.getImageUrl(), adIcon);
		}

		setCallToAction(adCallToAction, adData, attributes);

		// logo
		PangleNativeAdView.addAdLogoView(adlogo, adData.getAdLogoView(), Gravity.START);
		AdViewHelper.bindNativeViews(attributes, adView, adIcon, adTitle, null, adBody, adCallToAction);

		// Assign native ad object to the native view.
		ad.registerViewForInteraction(adView,
				Arrays.asList(adTitle, adIcon, adCallToAction),
				Collections.singletonList(adCallToAction),
				null, adInteractionListener);
	}

	/**
	 * Sets the button text only when the ad supplies non-empty text; otherwise the layout's
	 * default text stays.
	 */
	private static void setCallToAction(TextView adCallToAction, PAGNativeAdData nativeAdData, AdLayoutConfig attributes) {
		String ctaText =  nativeAdData.getButtonText();
		if (ctaText != null && ctaText.length() > 0) {
			AdViewHelper.setButtonText(adCallToAction, ctaText);
		}
	}

	/**
	 * Only containers with children are checked. Only a banner stored under the tag key is
	 * destroyed, and any error during destroy is swallowed.
	 */
	@Override
	public void adDestroy(ViewGroup adContainer) {
		if (adContainer != null && adContainer.getChildCount() > 0) {
			try {
				Object tag = adContainer.getTag(268435458);
				if (tag instanceof PAGBannerAd) {
					((PAGBannerAd) tag).destroy();
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Passes null attributes on to the four-argument overload, which hands them to addPangleBanner
	 * and AdUtils.isUseEmbedded.
	 */
	public void addBanner(Context context, ViewGroup adContainer,
						  AdListener listener) {
		addBanner(context, adContainer, null, listener);
	}

	public void addLargeBanner(Context context, ViewGroup adContainer,
							   AdListener listener) {
		addLargeBanner(context, adContainer, null, listener);
	}

	@Override
	public void addNative(Context context, ViewGroup adContainer,
						  AdLayoutConfig attributes, AdListener listener) {
		// Uses the native unit id with isNativeBanner false, so one of the large layouts is used.
		addNativeAd(context, adContainer, AdConfig.UNIT_ID_NATIVE, false,
				attributes, listener);
	}

	@Override
	public void addNativeBanner(Context context, ViewGroup adContainer,
								AdLayoutConfig attributes, AdListener listener) {
		// Uses the native-banner unit id with isNativeBanner true, so the compact layout is used.
		addNativeAd(context, adContainer, AdConfig.UNIT_ID_NATIVE_BANNER, true,
				attributes, listener);
	}

	public void addRectangleBanner(Context context, ViewGroup adContainer,
								   AdListener listener) {
		addRectangleBanner(context, adContainer, null, listener);
	}

	/**
	 * Attaches an already loaded banner and tags it the same way addPangleBanner does, returning
	 * true. It returns false when the object is not a PAGBannerAd, has no view, or anything
	 * throws. No interaction listener is set here.
	 */
	@Override
	public boolean populateBannerView(Object ad, ViewGroup adContainer) {
		try {
			if (ad instanceof PAGBannerAd) {
				final PAGBannerAd pag_ad = (PAGBannerAd) ad;
				final View adView = pag_ad.getBannerView();
				if (adView != null) {
					adContainer.removeAllViews();
					adContainer.addView(adView);
					adContainer.setTag(268435458, pag_ad);
					adContainer.setVisibility(View.VISIBLE);
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Renders an already loaded native ad with a null interaction listener; it returns true only
	 * if population finished without throwing.
	 */
	@Override
	public boolean populateLargeNativeAdView(Object ad,
			PangleNativeAdView adView, AdLayoutConfig attributes) {
		try {
			if (ad instanceof PAGNativeAd) {
				populateLargeNativeAdView0((PAGNativeAd) ad,
						adView, attributes, null);
				return  true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Same as populateLargeNativeAdView but with the compact layout helper.
	 */
	@Override
	public boolean populateMediumNativeAdView(Object ad,
			PangleNativeAdView adView, AdLayoutConfig attributes) {
		try {
			if (ad instanceof PAGNativeAd) {
				populateMediumNativeAdView0((PAGNativeAd) ad,
						adView, attributes, null);
				return  true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public void addBanner(Context context, ViewGroup adContainer,
						  AdLayoutConfig attributes, AdListener listener) {
		// BANNER_W_320_H_50 matches neither special case, so the request uses UNIT_ID_BANNER.
		addPangleBanner(context, adContainer, PAGBannerSize.BANNER_W_320_H_50,
				attributes, listener);
	}

	@Override
	public void addLargeBanner(Context context, ViewGroup adContainer,
							   AdLayoutConfig attributes, AdListener listener) {
		// Maps to UNIT_ID_LARGE through the size check in addPangleBanner.
		addPangleBanner(context, adContainer, PAGBannerSize.BANNER_W_728_H_90,
				attributes, listener);
	}

	@Override
	public void addRectangleBanner(Context context, ViewGroup adContainer,
								   AdLayoutConfig attributes, AdListener listener) {
		// Maps to UNIT_ID_RECTANGLE through the size check in addPangleBanner.
		addPangleBanner(context, adContainer, PAGBannerSize.BANNER_W_300_H_250,
				attributes, listener);
	}
}
