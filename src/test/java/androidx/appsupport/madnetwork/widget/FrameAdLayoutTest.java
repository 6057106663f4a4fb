/*
 * Tests FrameAdLayout's layering. It holds a shimmer child as a placeholder, a template container
 * for in-house native views and a monetize container for network ads. Adding a view to the
 * template removes the shimmer. Adding one to the monetize container empties the template. With no
 * ad at all, the shimmer is removed after a timeout.
 */
package androidx.appsupport.madnetwork.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameAdLayoutTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTemplateAdReplacesTheShimmerAndANetworkAdReplacesTheTemplate() {
        FrameAdLayout layout = new FrameAdLayout(app);
        View shimmer = new View(app);
        layout.addView(shimmer);
        // The timeout is set after the shimmer is added, so it targets that child.
        layout.setDefaultShimmerTimeout();

        layout.getTemplateView().addView(new NativeAdView(app));
        assertNull(shimmer.getParent());
        assertEquals(1, layout.getTemplateView().getChildCount());

        View networkAd = new View(app);
        // Filling the monetize container drops the template's count from 1 to 0, and the network
        // view is its first child.
        layout.getMonetizeView().addView(networkAd);
        assertEquals(0, layout.getTemplateView().getChildCount());
        assertSame(networkAd, layout.getMonetizeView().getChildAt(0));
    }

    @Test
    public void withNoAdTheShimmerGoesAfterFifteenSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameAdLayout layout = new FrameAdLayout(activity);
        activity.setContentView(layout);
        View shimmer = new View(app);
        layout.addView(shimmer);
        layout.setDefaultShimmerTimeout();

        // At 14 s of looper time the shimmer is still attached, and one second more removes it,
        // leaving two children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertSame(layout, shimmer.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shimmer.getParent());
        assertEquals(2, layout.getChildCount());
    }
}
