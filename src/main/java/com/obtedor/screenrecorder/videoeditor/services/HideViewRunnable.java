package com.obtedor.screenrecorder.videoeditor.services;

import android.view.View;

/**
 * Hides the trash view of the service behind the callback. Alpha is set back to 1, so if the
 * view is faded before hiding, it appears fully opaque the next time it is shown.
 */
public final class HideViewRunnable implements Runnable {

    public final FloatingRecorderService.HideCallback callback;

    public HideViewRunnable(FloatingRecorderService.HideCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Failures, for example when the service or view is already gone, are ignored.
        try {
            callback.getService().trashView.setVisibility(View.GONE);
            callback.getService().trashView.setAlpha(1F);
        } catch (Throwable ex) {
            // ignored
        }
    }
}
