/*
 * Drives the app screen by screen inside one Robolectric test. start() prepares the local config
 * and ad servers, builds the first intent from system properties and grants every permission the
 * manifest requests. It then loops: build the activity, advance the main looper, draw the decor
 * view to a numbered PNG, and take the next intent the app started for its own package. When a
 * screen starts nothing, Back is pressed once to see whether that leads on. A service given as the
 * first component goes through overlay() instead, which draws each window the service added.
 */
package com.obtedor.screenrecorder.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as a phone would. Launches the manifest's launcher activity (or the
 * component given by -Dstart.component, with -Dstart.action and -Dstart.extras=key=value,...), follows each
 * activity it starts, and saves a PNG of every screen it reaches under target/screens. Run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Caps the walk at six PNGs, so screens that keep starting one another cannot loop forever.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.MadAdServer.configure(server.MadAdServer.DEFAULT_LIST); // in-house ad list (stand-in, loopback)
        server.ConfigServer.configure(server.ConfigServer.DEFAULT_CONFIG); // remote config (stand-in, loopback)
        Intent intent = firstIntent(app);
        if (intent == null) {
            System.out.println("START: the manifest has no launcher activity yet; nothing to start.");
            return;
        }
        // the user grants what the app asks for (the manifest's permissions)
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Relative path, resolved against the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        // n numbers the PNGs, giving names such as 1-<SimpleName>.png, 2-..., in the order the
        // screens were reached.
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            String name = intent.getComponent().getClassName();
            // Only the first intent is checked for a service; later intents come from
            // nextActivity, which returns started activities.
            if (n == 1 && isService(name)) { // a service given to the start (the overlays): its windows
                // The part after the last dot gives the simple name, for example a.b.FooService ->
                // FooService. A name with no dot gives -1 + 1 = 0, so the whole name is kept.
                overlay(app, intent, new File(dir, n + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png"));
                return;
            }
            Class<? extends Activity> cls;
            try {
                // asSubclass throws ClassCastException for a class that is neither a service nor
                // an activity; it is not caught, so the test ends there.
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " is not in the build yet; stopped there.");
                return;
            }
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // idleFor advances the virtual clock, so delayed posts due within 2 s run before the
            // screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
            save(activity, png);
            System.out.println("START: reached " + name + " -> " + png.getAbsolutePath());
            // A longer wait after capture lets timed navigation, such as a splash delay, fire and
            // start the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
            intent = nextActivity(app);
            // Back is tried only when nothing was started, the activity is still open and screens
            // remain. Otherwise intent stays null and the loop ends.
            if (intent == null && !activity.isFinishing() && n < MAX_SCREENS) {
                // nothing new on its own: leave this screen with Back, as a user closing an ad would
                activity.onBackPressed();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                intent = nextActivity(app);
            }
        }
    }

    /**
     * An empty start.component falls back to the launch intent, and a package with no launcher
     * yields null. Extras split on commas and then on the first '=', so "a=1,b=x=y" gives a -> "1"
     * and b -> "x=y". Entries with no '=', or with '=' first, are skipped, including the single
     * empty entry of an unset property. Every value is put as a String.
     */
    private static Intent firstIntent(Application app) {
        String component = System.getProperty("start.component", "");
        Intent intent;
        if (component.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) return null;
        } else {
            // The component is a class name resolved in the app's own package.
            intent = new Intent().setComponent(new ComponentName(app, component));
        }
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return intent;
    }

    /**
     * A class that cannot be found counts as not a service, and the activity branch then reports
     * it as missing.
     */
    private static boolean isService(String name) {
        try {
            return android.app.Service.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Starts the service as the system would (the user allowed drawing over other apps) and saves its windows. */
    private static void overlay(Application app, Intent intent, File png) throws Exception {
        // Set before create so the service finds the permission when it adds its windows.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        android.app.Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.util.DisplayMetrics screen = service.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The gray background stands for whatever lies beneath the overlays.
        canvas.drawColor(android.graphics.Color.LTGRAY); // what lies under the overlays
        android.view.WindowManager wm = (android.view.WindowManager) service.getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        for (View window : windows) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            // Every window is measured and laid out, even a hidden one; only visible windows are
            // drawn.
            window.measure(spec(lp.width, screen.widthPixels), spec(lp.height, screen.heightPixels));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            if (window.getVisibility() != View.VISIBLE) continue;
            canvas.save();
            // Each window is placed at the x and y of its layout params; gravity is not applied.
            canvas.translate(lp.x, lp.y);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: reached " + service.getClass().getName() + " (" + windows.size() + " overlay windows) -> "
                + png.getAbsolutePath());
    }

    /**
     * A size of 0 or more is exact, so 200 becomes EXACTLY 200. MATCH_PARENT (-1) becomes EXACTLY
     * the screen size. Any other negative value, such as WRAP_CONTENT (-2), becomes AT_MOST the
     * screen size.
     */
    private static int spec(int size, int screen) {
        if (size >= 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        return View.MeasureSpec.makeMeasureSpec(screen, size == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /**
     * Drains the started-activity queue until it finds an intent aimed at this package. Intents
     * with no component or another package, such as store or browser links, are logged and
     * dropped. Anything started after the returned one stays queued for the next call.
     */
    private static Intent nextActivity(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
            System.out.println("START: the app asked the system for " + next);
        }
        return null;
    }

    /**
     * Always renders at 1080x1920, unlike overlay(), which uses the display metrics.
     */
    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
