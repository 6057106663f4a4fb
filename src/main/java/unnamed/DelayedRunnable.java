package unnamed;

import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/**
 * Fades the idle floating screenshot button to half opacity (not while it is dragged).
 */
public final class DelayedRunnable implements Runnable {
    public final FloatingScreenshotService service;
    public final int kind;

    public DelayedRunnable(FloatingScreenshotService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (!service.isDragging) {
                service.screenshotView.animate().alpha(0.5F).setDuration(300L).start();
            }
        } catch (Throwable ignored) {
        }
    }
}
