package unnamed;

/**
 * Completion of an interstitial or open-ad request. Callers report onShown/onAdRequested (the request is over),
 * onAdShown (an ad is on screen) and onDismissed/onAdClosed (done; the caller continues). The close names chain
 * onDismissed -> onAdClosed -> onResult, so a subclass may override whichever it likes.
 */
public abstract class ResultCallback {
    public void onShown() {}

    public void onAdRequested() {
        onShown();
    }

    public void onAdShown(AdType adType) {}

    public void onFailed(AdType adType) {}

    public void onDismissed(AdType adType) {
        onAdClosed(adType);
    }

    public void onAdClosed(AdType adType) {
        onResult(adType);
    }

    public void onResult(AdType adType) {}
}
