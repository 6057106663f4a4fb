package androidx.appsupport.madnetwork.ads;

public final class ReportCloseTask implements Runnable {
    @Override
    public final void run() {
        // Holds the relay's own lock so the close report does not overlap another report.
        synchronized (NativeAdController.relay) {
            try {
                NativeAdController.relay.onAdClosed();
            } catch (Throwable ignored) {}
        }
    }
}
