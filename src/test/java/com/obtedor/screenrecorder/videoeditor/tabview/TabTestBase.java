/*
 * Shared helpers for the tab tests: the application, a start of the main screen with its
 * permissions granted, a file writer that sets the modified time, a polling wait and a fixed
 * phone-size layout.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appsupport.mediapicker.activity.PickerTestBase;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the main screen with its permissions granted and waits for the tabs' worker threads. */
public abstract class TabTestBase {
    public final Application app = RuntimeEnvironment.getApplication();

    public MainActivity startMain() {
        // Granted before the activity is built, so its setup already sees the permissions.
        shadowOf(app).grantPermissions(PermissionActivity.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before the caller inspects the tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static File writeFile(File dir, String name, long time) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 zero bytes, so the file is not empty.
            out.write(new byte[64]);
        }
        // Set after the stream is closed, because writing would otherwise update the time again.
        file.setLastModified(time);
        return file;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        PickerTestBase.waitFor(condition);
    }

    /** Lays a view tree out at phone size, so that lists bind their rows. */
    public static void layout(View view) {
        // Measures exactly 1080 by 1920 px, then lays the view out at the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
