package unnamed;

import androidx.appsupport.internal.ads.app.AppOpenAdActivity;

/** Shows the ready app-open ad over the resumed activity. */
public final class OpenAdRunnable implements Runnable {
    public final AppOpenAdActivity activity;

    public OpenAdRunnable(AppOpenAdActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.instance.show(activity, activity.adCallback);
    }
}
