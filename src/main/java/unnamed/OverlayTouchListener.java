package unnamed;

import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;

/** Touch listener of the floating screenshot button: the floating touch listener on its callback. */
public final class OverlayTouchListener extends FloatingTouchListener {
    public OverlayTouchListener(FloatingScreenshotService service, OverlayTouchCallback callback, int kind) {
        super(service, callback, kind);
    }
}
