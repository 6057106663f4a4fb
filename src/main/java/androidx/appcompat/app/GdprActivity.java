/*
 * Drives the ad consent flow through an AdConsentManager instance fetched when first needed. It
 * refreshes consent information, shows the consent or privacy-options forms, and reports when
 * consent work is done. requestGatherConsent and requestConsentFormAvailable both build request
 * parameters and ask the manager's consent information for an update. Success or failure is routed
 * to a callback, and any thrown error is turned into a form error. When consent cannot be
 * requested, the flow ends at once through onRequestEUConsentFinished or a false availability
 * answer. initMobileAds, isConsentDebug, getConsentDeviceHashedId and onRequestEUConsentFinished
 * are hooks with empty or constant defaults.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

import java.util.List;

import unnamed.PreferenceHelper;
import unnamed.AdConsentManager;
import unnamed.AdConfig;
import unnamed.ConsentResultCallback;
import unnamed.ConsentParamsBuilder;
import unnamed.ConsentFormDismissListener;
import unnamed.ConsentUpdateFailureListener;
import unnamed.PrivacyOptionsRequirement;
import unnamed.ConsentUpdateSuccessListener;
import unnamed.ConsentParams;
import unnamed.GatherConsentCallback;
import unnamed.DebugSettingsBuilder;

public class GdprActivity extends InAppUpdateActivity {

	/**
	 * Null until the request, privacy-form or reset methods fetch it. While it is null,
	 * isConsentFormAvailable and isPrivacyOptionsRequired return false and
	 * loadAndShowForceConsentForm does nothing.
	 */
	private AdConsentManager adConsentManager;

	public void requestGatherConsent() {
		if (canRequestConsent()) {
			if (adConsentManager == null) {
				adConsentManager = AdConsentManager.getInstance(getApplicationContext());
			}
			AdConsentManager manager = adConsentManager;
			boolean forceShowConsentForm = isForceShowConsentForm();
			ConsentParams params = buildConsentRequestParams();
			ConsentResultCallback resultCallback = new ConsentResultCallback(this, 0);
			zzj consentInformation = manager.consentInformation;
			GatherConsentCallback callback = new GatherConsentCallback(manager, resultCallback, forceShowConsentForm, this);
			// A throw from the request goes to the same callback as a form error, so the caller
			// sees a single error path.
			try {
				consentInformation.requestConsentInfoUpdate(this, params,
						new ConsentUpdateSuccessListener(manager, callback),
						new ConsentUpdateFailureListener(1, manager, callback));
			} catch (Throwable e) {
				callback.onError(AdConsentManager.toFormError(e));
			}
			// This is checked right after the update is issued rather than inside a callback; if
			// ads can already be requested, initMobileAds(true) runs immediately.
			if (consentInformation != null && consentInformation.canRequestAds()) {
				initMobileAds(true);
			}
		} else {
			onRequestEUConsentFinished();
		}
	}

	public void loadAndShowForceConsentForm() {
		if (isConsentFormAvailable()) {
			adConsentManager.loadAndShowForm(this, new ConsentResultCallback(this, 1));
		}
	}

	public boolean isConsentFormAvailable() {
		if (adConsentManager == null) {
			return false;
		}
		zzj consentInformation = adConsentManager.consentInformation;
		return consentInformation != null && consentInformation.isConsentFormAvailable();
	}

	/**
	 * Returns true once for each rise of AdConfig.consentFormVersion above the value stored in
	 * ap_ads_preferences, and stores the new value so the next call returns false. Example:
	 * version 2 with stored 1 writes 2 and returns true; the next call sees 2 > 2 and returns
	 * false. If reading preferences fails, the stored value counts as 0, so any version above 0
	 * forces the form.
	 */
	public boolean isForceShowConsentForm() {
		final int currentShowCount = AdConfig.consentFormVersion;

		SharedPreferences sp = null;
		int numShowCount = 0;
		try {
			sp = getSharedPreferences("ap_ads_preferences", Context.MODE_PRIVATE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			if (sp != null) {
				numShowCount = sp.getInt("key_num_show_consent", 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (currentShowCount > numShowCount) {
			try {
				sp = getSharedPreferences("ap_ads_preferences", Context.MODE_PRIVATE);
			} catch (Throwable e) {
				e.printStackTrace();
				sp = null;
			}
			try {
				SharedPreferences.Editor editor = null;
				if (sp != null) {
					editor = sp.edit();
				}
				if (editor != null) {
					editor.putInt("key_num_show_consent", currentShowCount).apply();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// true is returned even when the write failed, in which case the form is forced again
			// on the next call.
			return true;
		}

		return false;
	}

	/**
	 * Whether the privacy options form is required.
	 *
	 * @return boolean
	 */
	public boolean isPrivacyOptionsRequired() {
		if (adConsentManager == null) {
			return false;
		}
		zzj consentInformation = adConsentManager.consentInformation;
		return consentInformation != null
				&& consentInformation.getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirement.REQUIRED;
	}

	public void initMobileAds(final boolean forceAllConsent) {
		// define init Mobile Ads here
	}

	/**
	 * Unlike requestGatherConsent, this neither forces the form nor starts ads; the answer reaches
	 * the listener through ConsentFormAvailableCallback, or directly as false when consent cannot
	 * be requested.
	 */
	public void requestConsentFormAvailable(OnConsentFormAvailableListener listener) {
		if (canRequestConsent()) {
			if (adConsentManager == null) {
				adConsentManager = AdConsentManager.getInstance(getApplicationContext());
			}
			AdConsentManager manager = adConsentManager;
			ConsentParams params = buildConsentRequestParams();
			ConsentFormAvailableCallback callback = new ConsentFormAvailableCallback(this, listener);
			try {
				manager.consentInformation.requestConsentInfoUpdate(this, params,
						new ConsentUpdateSuccessListener(manager, callback),
						new ConsentUpdateFailureListener(1, manager, callback));
			} catch (Throwable e) {
				callback.onError(AdConsentManager.toFormError(e));
			}
		} else {
			listener.onConsentFormAvailable(false);
		}
	}

	public void onRequestEUConsentFinished() {}

	/**
	 * underAge is always false. Only in debug mode are debugGeography set to 1, forceTesting
	 * turned on and the hashed device id added to the test device list.
	 */
	public final ConsentParams buildConsentRequestParams() {
		final boolean consentDebug = isConsentDebug();
		ConsentParamsBuilder builder = new ConsentParamsBuilder(6);
		builder.underAge = false;
		if (consentDebug) {
			DebugSettingsBuilder debugBuilder = new DebugSettingsBuilder(this);
			debugBuilder.debugGeography = 1;
			debugBuilder.forceTesting = true;
			String hashId = getConsentDeviceHashedId();
			((List) debugBuilder.testDeviceIds).add(hashId);
			builder.debugSettings = debugBuilder.build();
		}
		return new ConsentParams(builder);
	}

	/**
	 * Consent can be requested when AdConfig.consentEnabled is set or the clock has passed a fixed
	 * epoch-millisecond threshold, and in either case only if the user has not skipped consent.
	 */
	public boolean canRequestConsent() {
		return (AdConfig.consentEnabled || System.currentTimeMillis() >= 1705065678212L)
				&& !PreferenceHelper.isConsentSkipped(this);
	}

	public boolean isConsentDebug() {
		return false;
	}

	public String getConsentDeviceHashedId() {
		return "";
	}

	/**
	 * The manager is fetched first if needed, then the privacy-options form is opened; a throw is
	 * passed to listener.onDismissed as a form error so failures still reach the caller.
	 */
	public void showPrivacyOptionsForm(ConsentFormDismissListener listener) {
		if (adConsentManager == null) {
			adConsentManager = AdConsentManager.getInstance(getApplicationContext());
		}
		try {
			zza.zza(this).zzc().zze(this, listener);
		} catch (Throwable e) {
			listener.onDismissed(AdConsentManager.toFormError(e));
		}
	}

	/**
	 * The manager is fetched first, so reset works even before any consent request has been made.
	 */
	public void resetConsentInfo() {
		if (adConsentManager == null) {
			adConsentManager = AdConsentManager.getInstance(getApplicationContext());
		}
		zzj consentInformation = adConsentManager.consentInformation;
		if (consentInformation != null) {
			consentInformation.reset();
		}
	}

	public interface OnConsentFormAvailableListener {
		void onConsentFormAvailable(final boolean loaded);
	}

}
