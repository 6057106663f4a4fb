package androidx.appsupport.madnetwork.ads;

public final class ReportShownTask implements Runnable {
    @Override
    public final void run() {
        // Waits until any task holding the relay lock finishes, then reports the ad as shown.
        synchronized (NativeAdController.relay) {
            NativeAdController.relay.onAdShown();
        }
    }
}
