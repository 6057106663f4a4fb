package unnamed;

import androidx.appsupport.internal.ads.app.AppOpenAdActivity;

/** With no app-open ad ready ("unlimited" on): loads one and shows it if the activity is still there. */
public final class NoOpenAdRunnable implements Runnable {
    public final AppOpenAdActivity activity;

    public NoOpenAdRunnable(AppOpenAdActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.instance.preload(activity, new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!PermissionState.isActivityInvalid(activity)) AdManager.instance.show(activity, activity.adCallback);
            }
        });
    }
}
