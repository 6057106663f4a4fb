/*
 * Covers banner and native placements when the ad networks return nothing. A banner falls back to
 * an in-house ad served by a local server. Each loading entry point must report an error, and the
 * recycler screen must destroy the ad objects it holds when it is destroyed.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.facebook.ads.NativeAd;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.MadAdServer;
import unnamed.AdCallback;
import unnamed.AdLoadArgs;
import unnamed.AdRequestParams;
import unnamed.AdType;
import unnamed.NativeAdOptions;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestBase {

    /**
     * Collects the parent view of each error, so the test can tell which slot failed.
     */
    static final class Errors extends AdCallback {
        final List<ViewGroup> views = new ArrayList<>();

        @Override public void onAdShown(AdType adType, ViewGroup parentView, Object adData) {}
        @Override public void onAdError(AdType adType, ViewGroup parentView, String errorMessage) { views.add(parentView); }
    }

    @Test
    public void aBannerFallsBackToAnInHouseAdInItsContainerWhichGoesWithTheActivity() throws Exception {
        server = MadAdServer.configure(MadAdServer.DEFAULT_LIST);
        ActivityController<TestAdActivity> controller = Robolectric.buildActivity(TestAdActivity.class).setup();
        final FrameLayout container = new FrameLayout(controller.get());
        controller.get().loadBannerAd(container);
        // The in-house ad arrives asynchronously, so the test polls until the container has a
        // child.
        waitFor(() -> container.getChildCount() > 0);
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        // The activity tracks the container, and walking the full lifecycle to destroy must empty
        // that list.
        assertEquals(1, controller.get().viewGroups.size());
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().viewGroups.isEmpty());
    }

    @Test
    public void withNoAdEachOfTheAppsEntryPointsHearsTheError() throws Exception {
        TestAdActivity activity = Robolectric.buildActivity(TestAdActivity.class).setup().get();
        final Errors errors = new Errors();
        FrameLayout exitSlot = new FrameLayout(activity), dialogSlot = new FrameLayout(activity);
        FrameAdLayout tabSlot = new FrameAdLayout(activity);
        activity.loadAd(exitSlot, new AdRequestParams(), errors);
        activity.displayCustomNativeAdToView(dialogSlot, new NativeAdOptions(), errors);
        AdLoadArgs args = new AdLoadArgs();
        args.preload = true;
        // Setting preload and then calling showAd separately exercises the load-then-show path.
        // Its error is reported for the layout's monetize view, not the layout itself.
        activity.loadAdIntoLayout(tabSlot, args, errors);
        activity.showAd(tabSlot);
        // Three distinct slots are expected, so the wait is for at least three errors.
        waitFor(() -> errors.views.size() >= 3);
        assertTrue(errors.views.contains(exitSlot) && errors.views.contains(dialogSlot) && errors.views.contains(tabSlot.getMonetizeView()));
    }

    @Test
    public void theRecyclerScreenDestroysTheAdsItHolds() {
        ActivityController<NativeAdRecyclerActivity> controller = Robolectric.buildActivity(NativeAdRecyclerActivity.class).setup();
        NativeAd nativeAd = new NativeAd();
        BannerView bannerView = new BannerView();
        // Ad objects of different types are added directly, and destroying the screen must destroy
        // each of them.
        controller.get().adViews.add(nativeAd);
        controller.get().adViews.add(bannerView);
        controller.pause().stop().destroy();
        assertTrue(nativeAd.destroyed && bannerView.destroyed);
    }
}
