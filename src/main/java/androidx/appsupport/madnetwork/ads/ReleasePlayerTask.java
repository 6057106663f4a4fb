package androidx.appsupport.madnetwork.ads;

public final class ReleasePlayerTask implements Runnable {
    @Override
    public final void run() {
        // Holds the relay's own lock so release does not overlap a pause or another release.
        synchronized (NativeAdController.relay) {
            try {
                NativeAdController.relay.onAdClosed();
            } catch (Throwable ignored) {}
        }
    }
}
