/*
 * Offers flexible in-app updates when the remote config flag CHECK_APP_UPDATE is true.
 * checkAppUpdate creates the update manager once, registers an install-state listener and asks for
 * update info, and UpdateInfoListener passes the results back. onInstallStateChanged then either
 * launches the update flow through startIntentSenderForResult or, on install status 11, asks the
 * user to apply the update. The completeUpdate flag limits that prompt to one dialog at a time.
 * onDestroy unregisters the listener and drops the manager.
 */
package androidx.appcompat.app;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.UpdateManagerFactory;
import unnamed.RemoteConfig;
import unnamed.AdStrings;
import unnamed.InstallListener;
import unnamed.UpdateOptions;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;
import unnamed.UpdateInfoListener;
import unnamed.UpdateManagerImpl;
import unnamed.ActivityInstallListener;

public class InAppUpdateActivity extends AppCompatActivity {

	/**
	 * Created by checkAppUpdate and cleared by unregisterInstallListener; every use casts it to
	 * UpdateManagerImpl.
	 */
	private UpdateManager appUpdateManager;
	private InstallListener installStateUpdatedListener;
	/**
	 * true while the apply-update dialog is showing; popupDialogForCompleteUpdate sets it and the
	 * dialog's dismiss listener clears it.
	 */
	private final AtomicBoolean completeUpdate = new AtomicBoolean();
	private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123456;

	public static final int defaultStatus = 0;

	public boolean isRequestUpdateApp() {
		return RemoteConfig.getInstance().getBoolean("CHECK_APP_UPDATE", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterInstallListener();
	}

	/**
	 * Does nothing once the manager is null, for example after onDestroy; errors from
	 * completeUpdate are swallowed.
	 */
	public static void completeFlexibleUpdate(InAppUpdateActivity activity) {
		if (activity.appUpdateManager != null) {
			try {
				((UpdateManagerImpl) activity.appUpdateManager).completeUpdate();
			} catch (Throwable ignored) {
			}
		}
	}

	public final void unregisterInstallListener() {
		if (appUpdateManager != null && installStateUpdatedListener != null) {
			try {
				UpdateManagerImpl manager = (UpdateManagerImpl) appUpdateManager;
				// Registration and unregistration both lock the manager, so they cannot overlap.
				synchronized (manager) {
					manager.listenerRegistry.unregister(installStateUpdatedListener);
				}
			} catch (Throwable ignored) {
			}
		}
		// Both fields are cleared even if unregistering threw, so the next checkAppUpdate starts
		// from scratch.
		appUpdateManager = null;
		installStateUpdatedListener = null;
	}

	public void checkAppUpdate() {
		if (!isRequestUpdateApp()) return;
		try {
			// When a manager already exists, only the update info is requested again, with
			// UpdateInfoListener tag 0 instead of the first-time tag 1.
			if (appUpdateManager != null) {
				((UpdateManagerImpl) appUpdateManager).getUpdateInfo().addOnSuccessListener(new UpdateInfoListener(this, 0));
				return;
			}
			installStateUpdatedListener = new ActivityInstallListener(this);
			appUpdateManager = UpdateManagerFactory.create(getApplicationContext());
			UpdateManagerImpl manager = (UpdateManagerImpl) appUpdateManager;
			synchronized (manager) {
				manager.listenerRegistry.register(installStateUpdatedListener);
			}
			((UpdateManagerImpl) appUpdateManager).getUpdateInfo().addOnSuccessListener(new UpdateInfoListener(this, 1));
		} catch (Throwable ignored) {
		}
	}

	public static void resetCompleteUpdateFlag(InAppUpdateActivity activity) {
		activity.completeUpdate.set(false);
	}

	public static void onInstallStateChanged(InAppUpdateActivity activity, UpdateInfo state) {
		// The flow is launched only for availability 2 with an intent for the default options.
		// intentUsed makes sure each UpdateInfo launches it at most once, and the result comes
		// back under FLEXIBLE_APP_UPDATE_REQ_CODE.
		if (state.availability == 2 && state.getIntent(UpdateOptions.defaultOptions()) != null) {
			if (activity.appUpdateManager != null) {
				try {
					UpdateOptions options = UpdateOptions.defaultOptions();
					if (state.getIntent(options) != null && !state.intentUsed) {
						state.intentUsed = true;
						activity.startIntentSenderForResult(state.getIntent(options).getIntentSender(),
								FLEXIBLE_APP_UPDATE_REQ_CODE, null, 0, 0, 0, null);
					}
				} catch (Throwable ignored) {
				}
			}
		} else if (state.installStatus == 11) {
			activity.popupDialogForCompleteUpdate();
		}
	}

	public synchronized void popupDialogForCompleteUpdate() {
		// getAndSet checks and claims the flag in one step, so repeated install-state callbacks
		// show a single dialog until it is dismissed.
		if (!completeUpdate.getAndSet(true)) {
			new WeakAlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(AdStrings.ap_label_app_update_title)
				.setMessage(AdStrings.ap_label_app_update_msg)
				.setNegativeButton(AdStrings.ap_label_app_update_later, null)
				.setPositiveButton(AdStrings.ap_label_app_update_apply, (dialogInterface, which) -> completeFlexibleUpdate(this))
				.setOnDismissListener(dialog -> resetCompleteUpdateFlag(this))
				.show();
		}
	}
}
