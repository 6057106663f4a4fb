package androidx.appsupport.madnetwork.ads;

public final class SyncBarrierTask implements Runnable {
    @Override
    public final void run() {
        // Empty on purpose: it only waits until any task holding the relay lock finishes.
        synchronized (NativeAdController.relay) {
            // only waits for the lock on the relay
        }
    }
}
