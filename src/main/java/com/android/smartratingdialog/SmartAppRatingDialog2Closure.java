/*
 * Lifecycle watcher whose create, start, resume, pause and stop handlers are empty, while
 * onDestroy, synchronized on this watcher, reads the static RatingPromptHost.state into a local.
 * Every handler is final, so a subclass cannot override any of them.
 */
package com.android.smartratingdialog;

import unnamed.LifecycleHost;
import unnamed.LifecycleWatcher;
import unnamed.RatingPromptHost;

class SmartAppRatingDialog2Closure implements LifecycleWatcher {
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
    public final synchronized void onDestroy(LifecycleHost lifecycleOwner) {
        int state = RatingPromptHost.state;
    }

    @Override
    public final void onStart(LifecycleHost lifecycleOwner) {
    }

    @Override
    public final void onStop(LifecycleHost lifecycleOwner) {
    }
}
