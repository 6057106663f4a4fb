package unnamed;

/**
 * Layouts for a native ad: madNativeLayout for an in-house ad, unifiedLayout for a network ad (0 = the library's
 * own), reuseViews keeps the container's current ad view when it is of the same kind, customLayout leaves the
 * rendering to the caller's callback.
 */
public final class NativeAdOptions {
    public int madNativeLayout;
    public int unifiedLayout;
    public boolean reuseViews;
    public boolean customLayout;
}
