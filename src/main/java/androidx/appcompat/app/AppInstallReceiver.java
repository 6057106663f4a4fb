package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AdjustTrackerBase;

/**
 * Forwards every broadcast it receives, with its context and intent, unchanged to
 * AdjustTrackerBase.onAdjustInstallReceiver.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdjustTrackerBase.onAdjustInstallReceiver(context, intent);
    }
}
