package unnamed;

import android.util.Log;

/**
 * Listener of one ad with no-op defaults. The in-house network reports onAdShown/onAdClosed, the splash listens to
 * onOpen/onClose: the former call the latter.
 */
public class AdListener {
    public static void logWarning(String message) {
        Log.w("AdListener", message);
    }

    public void onOpen() {}

    public void onClose() {}

    public void onAdShown() {
        onOpen();
    }

    public void onAdClosed() {
        onClose();
    }

    public void onAdClicked() {}

    public void onAdLoaded() {}

    public void onAdFailed(String message) {}

    public void onError(String message) {
        onAdFailed(message);
    }
}
