/*
 * Result callback that finishes the given activity once an ad reports a dismissal. The shown and
 * failed events are not overridden here.
 */
package androidx.appsupport.internal.ads.app;

import unnamed.AdType;
import unnamed.ResultCallback;

public final class FinishCallback extends ResultCallback {

    public final AdActivity activity;

    public FinishCallback(CleverAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(AdType adType) {
        activity.finish();
    }
}
