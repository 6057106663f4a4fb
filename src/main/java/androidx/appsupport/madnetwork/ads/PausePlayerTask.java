package androidx.appsupport.madnetwork.ads;

public final class PausePlayerTask implements Runnable {
    @Override
    public final void run() {
        // Uses the same lock as release, so pause and release run one at a time.
        synchronized (NativeAdController.relay) {
            try {
                NativeAdController.relay.onAdClicked();
            } catch (Throwable ignored) {}
        }
    }
}
