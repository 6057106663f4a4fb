package androidx.appsupport.madnetwork.ads;

public final class ReportClickTask implements Runnable {
    @Override
    public final void run() {
        // Uses the same lock as the other reports, so they run one at a time.
        synchronized (NativeAdController.relay) {
            try {
                NativeAdController.relay.onAdClicked();
            } catch (Throwable ignored) {}
        }
    }
}
