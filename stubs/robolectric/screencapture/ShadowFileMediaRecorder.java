package screencapture;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's MediaRecorder: Robolectric's shadow (it keeps the settings and the state, encodes
 * nothing), plus what the framework's own prepare() does in Java before the native part and the shadow skips:
 * it opens the output path for writing, which creates the file. Registered with ShadowMediaProjectionManager.
 */
@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        String path = getOutputPath();
        if (path != null) {
            try {
                new RandomAccessFile(path, "rw").close();
            } catch (IOException e) {
                throw ShadowFileMediaRecorder.<RuntimeException>rethrow(e); // as prepare() does: IOException
            }
        }
        super.prepare();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
