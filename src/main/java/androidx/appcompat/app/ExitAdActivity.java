/*
 * Shows an exit-time dialog that hosts a native ad, either as a centered alert dialog or as a
 * bottom sheet, chosen by a boolean argument or by an A/B-test flag. Both dialog builders inflate
 * a layout, wire the exit and dismiss buttons to one shared click listener, and hide the shimmer
 * media placeholder for compact layouts. They then hand the ad container to loadNativeAd before
 * showing the dialog. loadNativeAd skips ads for premium users and starts at most one network
 * request, guarded by isAdLoading; while that request is in flight it falls back to cached native
 * ads and then to an in-house ad. The size and position strings come from A/B-test lookups that
 * default to large and center.
 */
package androidx.appcompat.app;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.appcompat.widget.ViewUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import unnamed.HouseAdType;
import unnamed.ExitDialogShowListener;
import unnamed.AdIds;
import unnamed.ExitDialogClickListener;
import unnamed.AdBottomSheetDialog;
import unnamed.ExitAdLoadedListener;
import unnamed.ExitNativeAdListener;
import unnamed.AdConfig;
import unnamed.InHouseAdListener;
import unnamed.AdStyles;
import unnamed.AdLayouts;
import unnamed.NativeAdLayoutConfig;
import unnamed.NativeAdBinder;
import unnamed.InHouseAdCallback;
import unnamed.HashUtil;
import unnamed.HideNavigationListener;
import unnamed.MaterialIds;
import unnamed.AdLayoutConfig;
import unnamed.NativeLayoutConfig;

public class ExitAdActivity extends NativeAdRecyclerActivity {

	/**
	 * Set when a native request starts and not cleared anywhere in this class; while it is true,
	 * later loadNativeAd calls use cached or in-house ads instead of a new request.
	 */
	public boolean isAdLoading = false;
	/**
	 * Read only by showCenterAdDialog; the bottom-sheet path ignores it.
	 */
	private boolean isHideNavigationBar = false;

	public static final int defaultFlag;

	static {
		defaultFlag = 0;
	}

	/**
	 * If the behavior field is still null, ensureBehavior is called first so it exists before use.
	 * A BehaviorRunnable is then posted to the design bottom sheet view, so it runs later on that
	 * view's queue rather than inline. Dialogs that are not AdBottomSheetDialog and a missing
	 * sheet view are ignored, and any Throwable is swallowed.
	 */
	public static void expandBottomSheet(DialogInterface dialog) {
		if (dialog instanceof AdBottomSheetDialog) {
			try {
				AdBottomSheetDialog d = (AdBottomSheetDialog) dialog;
				if (d.behavior == null) {
					d.ensureBehavior();
				}
				BottomSheetBehavior<FrameLayout> behavior = d.behavior;
				FrameLayout bottomSheet = d.findViewById(MaterialIds.design_bottom_sheet);
				if (bottomSheet != null) {
					bottomSheet.post(new BehaviorRunnable(1, behavior, bottomSheet));
				}
			} catch (Throwable ignored) {
			}
		}
	}

	private static final String
		SIZE_LARGE = "large",
		SIZE_MEDIUM = "medium",
		CENTER = "center",
		BOTTOM = "bottom",
		NATIVE_EXIT_AD_TYPE_DIALOG = "NATIVE_EXIT_AD_TYPE_DIALOG",
		NATIVE_EXIT_AD_SIZE = "NATIVE_EXIT_AD_SIZE",
		NATIVE_EXIT_POSITION = "NATIVE_EXIT_POSITION",
		EVENT_NATIVE_ADS_EXIT_APP = "native_ads_exit_app";

	/**
	 * true picks the bottom sheet and false the centered dialog; the event is logged before either
	 * is built.
	 */
	public void showExitAdDialog(boolean nativeSizeMedium) {
		logEvent(EVENT_NATIVE_ADS_EXIT_APP);
		if (nativeSizeMedium) {
			showBottomSheetAdDialog();
		} else {
			showCenterAdDialog();
		}
	}

	public void setHideNavigationBar(boolean hide) {
		isHideNavigationBar = hide;
	}

	public final void showCenterAdDialog() {
		// Only the exact value medium selects the compact layout; the default large, or any other
		// value, keeps the large layout and the visible shimmer media.
		boolean isMedium = HashUtil.isEqual(getAbTesting(NATIVE_EXIT_AD_SIZE, SIZE_LARGE), SIZE_MEDIUM);
		View dialogView = View.inflate(this, AdLayouts.ap_exit_ad_dialog, null);
		WeakAlertDialog dialog = new WeakAlertDialog.Builder(this, AdStyles.AppAdDialog)
				.setView(dialogView)
				.create();
		// Navigation hiding is applied only below API 30. First the plain IMMERSIVE bit is
		// cleared, then IMMERSIVE_STICKY and HIDE_NAVIGATION are OR-ed in, then a
		// HideNavigationListener is attached for the window. Each step has its own try, so one
		// failure does not skip the others.
		if (isHideNavigationBar && Build.VERSION.SDK_INT < 30) {
			Window window = dialog.getWindow();
			if (window != null) {
				try {
					View decorView = window.getDecorView();
					decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE);
				} catch (Throwable ignored) {
				}
				try {
					View decorView = window.getDecorView();
					decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				} catch (Throwable ignored) {
				}
				try {
					View decorView = window.getDecorView();
					decorView.setOnSystemUiVisibilityChangeListener(new HideNavigationListener(window));
				} catch (Throwable ignored) {
				}
			}
		}
		// One listener instance serves both the exit and the dismiss button.
		View.OnClickListener dismiss = new ExitDialogClickListener(this, dialog, 1);
		setVisibility(dialogView.findViewById(AdIds.shimmer_media_view), isMedium ? View.GONE : View.VISIBLE);
		ViewUtil.setOnClickListener(dialogView.findViewById(AdIds.ap_ad_exit), dismiss);
		ViewUtil.setOnClickListener(dialogView.findViewById(AdIds.ap_ad_dismiss), dismiss);
		// No loaded callback is passed here, unlike the bottom-sheet path, which passes an
		// ExitAdLoadedListener.
		loadNativeAd(dialogView.findViewById(AdIds.ap_ad_layout), isMedium, null);
		dialog.show();
	}

	/**
	 * Premium users get no ad: the shimmer is removed and nothing loads. Otherwise a
	 * NativeLayoutConfig is filled with the medium or large layout id for each network, with
	 * caching on. Then either a fresh request starts with an ExitNativeAdListener or, when one is
	 * already running, cached native ads are tried first with the in-house ad as the fallback.
	 */
	public final void loadNativeAd(FrameAdLayout adLayout, boolean isMedium, /* Nullable */ ExitAdLoadedListener callback) {
		if (isPremiumEnable()) {
			adLayout.removeShimmer();
			return;
		}
		NativeLayoutConfig config = new NativeLayoutConfig();
		config.madLayoutId = isMedium
			? AdLayouts.ap_exit_ad_mad_native_medium
			: AdLayouts.ap_exit_ad_mad_native_large;
		config.unifiedLayoutId = isMedium
			? AdLayouts.ap_exit_ad_unified_medium
			: AdLayouts.ap_exit_ad_unified_large;
		config.pangleLayoutId = isMedium
			? AdLayouts.ap_exit_ad_pangle_native_medium
			: AdLayouts.ap_exit_ad_pangle_native_large;
		config.cacheEnable = true;
		config.mediumSize = isMedium;
		// The flag is set before the request call, so a call that arrives during the request takes
		// the cached path.
		if (!isAdLoading) {
			isAdLoading = true;
			AdLayoutConfig layoutConfig = new NativeAdLayoutConfig();
			layoutConfig.adSize = isMedium ? AdConfig.mediumNativeSize : AdConfig.largeNativeSize;
			layoutConfig.enabled = true;
			displayCustomNativeAdToView(adLayout.getMonetizeView(), layoutConfig, new ExitNativeAdListener(this, callback, config));
		} else {
			// an ad request is already running, show cached ads instead
			if (getNativeAdSize() > 0) {
				// A false result from populateNativeAdsManager sends this layout to the in-house
				// fallback, as does an empty cache below.
				if (!populateNativeAdsManager(adLayout.getMonetizeView(), NativeAdBinder.NATIVE_LARGE, config)) {
					loadInHouseAd(adLayout, config);
				}
			} else {
				loadInHouseAd(adLayout, config);
			}
		}
	}

	/**
	 * The shimmer is settled first, either removed or given the default timeout. Then a
	 * NATIVE_LARGE in-house ad is loaded from cache into the template view, with a callback that
	 * carries the given config.
	 */
	public final void loadInHouseAd(FrameAdLayout adLayout, NativeLayoutConfig config) {
		if (isRemoveShimmer()) {
			adLayout.removeShimmer();
		} else {
			adLayout.setDefaultShimmerTimeout();
		}
		HouseAdType adType = HouseAdType.NATIVE_LARGE;
		InHouseAdCallback callback = new InHouseAdCallback(1, 0);
		callback.config = config;
		loadInHouseAdFromCache(adType, adLayout.getTemplateView(), new InHouseAdListener(callback));
	}

	public final void showBottomSheetAdDialog() {
		String nativeSize = getAbTesting(NATIVE_EXIT_AD_SIZE, SIZE_LARGE);
		String nativePosition = getAbTesting(NATIVE_EXIT_POSITION, CENTER);
		boolean isMedium = HashUtil.isEqual(nativeSize, SIZE_MEDIUM);
		boolean isBottom = HashUtil.isEqual(nativePosition, "bottom");
		// Position bottom selects the second bottom-sheet layout and also forces the medium ad, so
		// either medium or bottom hides the shimmer media and loads the medium layouts.
		View dialogView = View.inflate(this, isBottom ? AdLayouts.ap_exit_ad_bottom_sheet_dialog2 : AdLayouts.ap_exit_ad_bottom_sheet_dialog, null);
		AdBottomSheetDialog dialog = new AdBottomSheetDialog(this, AdStyles.AppAdBottomSheetDialog);
		dialog.setContentView(dialogView);
		dialog.setOnShowListener(new ExitDialogShowListener(this));
		View.OnClickListener dismiss = new ExitDialogClickListener(this, dialog, 0);
		setVisibility(dialogView.findViewById(AdIds.shimmer_media_view), isMedium || isBottom ? View.GONE : View.VISIBLE);
		ViewUtil.setOnClickListener(dialogView.findViewById(AdIds.ap_ad_exit), dismiss);
		ViewUtil.setOnClickListener(dialogView.findViewById(AdIds.ap_ad_dismiss), dismiss);
		// Example: size large with position bottom gives isMedium false and isBottom true, so
		// medium layouts are requested and the loaded listener receives isBottom true.
		loadNativeAd(dialogView.findViewById(AdIds.ap_ad_layout), isMedium || isBottom, new ExitAdLoadedListener(this, isBottom, dialog));
		dialog.show();
	}

	public void showExitAdDialog() {
		logEvent(EVENT_NATIVE_ADS_EXIT_APP);
		// The centered dialog is used when the flag is true, which is also the default. In
		// showExitAdDialog(boolean), by contrast, true means the bottom sheet.
		if (getAbTesting(NATIVE_EXIT_AD_TYPE_DIALOG, true)) {
			showCenterAdDialog();
		} else {
			showBottomSheetAdDialog();
		}
	}

	public void showExitAdDialogAtBottom() {
		showExitAdDialog(true);
	}
}
