/*
 * Starts SplashActivity with the permissions PermissionActivity requires already granted, and lets
 * it run until it starts the next screen. MainActivity is then built from that same intent, and
 * the test checks its four tabs and the bottom navigation that moves between them.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.tabview.MyEditorTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashHandsOnToTheMainScreenWithItsFourTabs() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Twenty-five seconds of simulated time let every delay the splash posts to the main
        // looper run out; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        // every network ad fails and no in-house ad is served, so the splash goes straight on
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so MainActivity is
        // built by hand from the captured intent, keeping its action and extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The order of tabViews matters: selecting the settings item must move the pager to index
        // 3, where the settings tab view sits.
        assertTrue(main.tabViews.get(0) instanceof MyVideoTabView);
        assertTrue(main.tabViews.get(1) instanceof MyScreenshotTabView);
        assertTrue(main.tabViews.get(2) instanceof MyEditorTabView);
        assertTrue(main.tabViews.get(3) instanceof MySettingTabView);
        assertEquals(4, main.bottomNavigation.getMenu().size());
        main.bottomNavigation.setSelectedItemId(R.id.action_nav_settings);
        assertEquals(3, main.viewPager.getCurrentItem());
    }
}
