/*
 * Activity that, when destroyed, releases each recognized ad object in adViews before AdActivity's
 * own container cleanup runs. Facebook, Google, Unity and in-house ads are each torn down by the
 * call that fits their type.
 */
package androidx.appsupport.internal.ads.app;

import androidx.appsupport.madnetwork.widget.MediaView;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.unity3d.services.banners.BannerView;

import java.util.ArrayList;

public class NativeAdRecyclerActivity extends FlexAdActivity {

    /**
     * Raw list of mixed ad objects; onDestroy leaves items of an unrecognized type alone.
     */
    public final ArrayList adViews = new ArrayList<>();

    @Override
    public void onDestroy() {
        if (adViews != null && !adViews.isEmpty()) {
            for (Object view : adViews) {
                // Each item has its own try, so one failing release doesn't stop the rest.
                try {
                    if (view instanceof NativeAd) {
                        NativeAd ad = (NativeAd) view;
                        // The view is unregistered before the ad is destroyed.
                        ad.unregisterView();
                        ad.destroy();
                    } else if (view instanceof NativeBannerAd) {
                        ((NativeBannerAd) view).destroy();
                    } else if (view instanceof AdView) {
                        ((AdView) view).destroy();
                    } else if (view instanceof NativeAdView) {
                        ((NativeAdView) view).destroy();
                    } else if (view instanceof com.google.android.gms.ads.AdView) {
                        ((com.google.android.gms.ads.AdView) view).destroy();
                    } else if (view instanceof AdManagerAdView) {
                        ((AdManagerAdView) view).destroy();
                    } else if (view instanceof BannerView) {
                        ((BannerView) view).destroy();
                    } else if (view instanceof androidx.appsupport.madnetwork.widget.NativeAdView) {
                        // In-house native views get no destroy call here; only their media player
                        // is released.
                        MediaView mediaView = ((androidx.appsupport.madnetwork.widget.NativeAdView) view).mediaView;
                        if (mediaView != null) {
                            SimpleExoPlayer player = mediaView.player;
                            if (player != null) {
                                try {
                                    player.release();
                                } catch (Throwable ignored) {}
                                // Nulled after release so the media view doesn't keep a released
                                // player.
                                mediaView.player = null;
                            }
                        }
                    }
                } catch (Throwable ignored) {}
            }
        }
        // super runs last, so AdActivity's destroy of registered containers follows the release of
        // these objects.
        super.onDestroy();
    }

}
