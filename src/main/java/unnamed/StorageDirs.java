package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders: recordings, screenshots, edited videos and the thumbnail cache, under
 * DCIM/MyScreenRecord (the app's external files folder when shared storage cannot be written).
 */
public final class StorageDirs {
    public static final String BASE_NAME = "MyScreenRecord";
    public static final String[] dirNames = {"record", "screenshot", "edit", ".thumbnail"};

    public static File getBaseDir(Context context) {
        File base = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), BASE_NAME);
        if ((base.isDirectory() || base.mkdirs()) && base.canWrite()) {
            return base;
        }
        File appDir = context.getExternalFilesDir(null);
        base = new File(appDir != null ? appDir : context.getFilesDir(), BASE_NAME);
        base.mkdirs();
        return base;
    }

    /** The folder dirNames[index], created when missing. */
    public static File getDirectory(Context context, int index) {
        File dir = new File(getBaseDir(context), dirNames[index]);
        dir.mkdirs();
        return dir;
    }

    public static File getOutputDir(Context context, int index) {
        return getDirectory(context, index);
    }
}
