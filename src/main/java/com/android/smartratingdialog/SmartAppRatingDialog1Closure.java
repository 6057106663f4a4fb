/*
 * Lifecycle watcher whose create, start, resume, pause and stop handlers are empty, while
 * onDestroy reads the static RatingDialogHost.state into a local. Every handler is final, so a
 * subclass cannot override any of them.
 */
package com.android.smartratingdialog;

import unnamed.LifecycleHost;
import unnamed.LifecycleWatcher;
import unnamed.RatingDialogHost;

class SmartAppRatingDialog1Closure implements LifecycleWatcher {
    @Override
    public final void onCreate(LifecycleHost lifecycleOwner) {
    }

    @Override
    public final void onResume(LifecycleHost lifecycleOwner) {
    }

    @Override
    public final void onPause(LifecycleHost lifecycleOwner) {
    }

    @Override
    public final void onDestroy(LifecycleHost lifecycleOwner) {
        int state = RatingDialogHost.state;
    }

    @Override
    public final void onStart(LifecycleHost lifecycleOwner) {
    }

    @Override
    public final void onStop(LifecycleHost lifecycleOwner) {
    }
}
