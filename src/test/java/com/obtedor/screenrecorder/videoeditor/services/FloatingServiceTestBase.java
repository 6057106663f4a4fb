/*
 * Gives Robolectric service tests a shared fixture. Before each test the shadow settings report
 * that overlays may be drawn, and the test object joins the default EventBus, so each SwitchEvent
 * posted during the test is appended to switchEvents by onSwitch. After each test it leaves the
 * bus and destroys the service a subclass kept in controller.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.app.Application;
import android.app.Service;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import unnamed.SwitchEvent;

/** Overlays allowed, the switch events the floating services post, and the started service destroyed after each test. */
public abstract class FloatingServiceTestBase<S extends Service> {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<SwitchEvent> switchEvents = new ArrayList<>();
    public ServiceController<S> controller;

    @Before
    public void allowOverlaysAndListen() {
        ShadowSettings.setCanDrawOverlays(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // Null when a subclass built no service, and then nothing is destroyed.
        if (controller != null) controller.destroy();
    }

    @Subscribe
    public void onSwitch(SwitchEvent event) {
        switchEvents.add(event);
    }
}
