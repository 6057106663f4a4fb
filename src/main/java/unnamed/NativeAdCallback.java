package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

/**
 * The native ad of the "recording saved" dialog: a loaded ad is rendered into its container with
 * the library's layouts; without an ad the card that holds it is hidden.
 */
public final class NativeAdCallback extends AdCallback {
    public final TranslucentActivity activity;
    public final View cardView;
    public final int type;

    public NativeAdCallback(TranslucentActivity activity, View cardView, int type) {
        this.activity = activity;
        this.cardView = cardView;
        this.type = type;
    }

    @Override
    public final void onAdShown(AdType adType, ViewGroup parentView, Object adData) {
        if (PermissionState.isActivityInvalid(activity)) {
            return;
        }
        try {
            cardView.setVisibility(View.VISIBLE);
            NativeAdLoader.load(activity, parentView, new NativeAdOptions(), adData);
        } catch (Throwable e) {
            cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAdError(AdType adType, ViewGroup parentView, String errorMessage) {
        if (!PermissionState.isActivityInvalid(activity)) {
            cardView.setVisibility(View.GONE);
        }
    }
}
