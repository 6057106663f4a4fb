package unnamed;

import android.view.ViewGroup;

/** Result of loading a banner or native ad into a container. */
public abstract class AdCallback {
    public abstract void onAdShown(AdType adType, ViewGroup parentView, Object adData);

    public abstract void onAdError(AdType adType, ViewGroup parentView, String errorMessage);
}
