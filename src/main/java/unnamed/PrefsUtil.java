/*
 * Reads and writes the recorder settings in one private shared-preferences file. Each getter
 * supplies its own default when the key was never written. Setters use apply(), so the next getter
 * sees the new value at once while the write reaches disk in the background. getFrameRate turns
 * the stored fps label into a number.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder settings, all in the "screen-record_preferences" file.
 */
public final class PrefsUtil {
    /**
     * Looking the file up by name on every call is cheap, because the framework returns the same
     * cached instance for a name within a process.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
    }

    public static boolean isFloatingRecorderEnabled(Context context) {
        return prefs(context).getBoolean("pref_floating_recorder", false);
    }

    public static boolean isFloatingScreenshotEnabled(Context context) {
        return prefs(context).getBoolean("pref_floating_screenshot", false);
    }

    public static void setFloatingScreenshotEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("pref_floating_screenshot", enabled).apply();
    }

    public static boolean isRecordAudioEnabled(Context context) {
        // Audio recording stays on until it is turned off.
        return prefs(context).getBoolean("pref_record_audio", true);
    }

    public static void setRecordAudioEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("pref_record_audio", enabled).apply();
    }

    public static void setShowCamera(Context context, boolean show) {
        prefs(context).edit().putBoolean("pref_show_camera", show).apply();
    }

    public static String getResolution(Context context) {
        return prefs(context).getString("pref_resolution", "1080P");
    }

    public static void setResolution(Context context, String resolution) {
        prefs(context).edit().putString("pref_resolution", resolution).apply();
    }

    /** "auto" or "NNFPS". */
    public static String getFps(Context context) {
        return prefs(context).getString("pref_fps", "auto");
    }

    public static void setFps(Context context, String fps) {
        prefs(context).edit().putString("pref_fps", fps).apply();
    }

    /** "off" or "Ns". */
    public static String getCountdown(Context context) {
        return prefs(context).getString("pref_countdown", "off");
    }

    public static void setCountdown(Context context, String countdown) {
        prefs(context).edit().putString("pref_countdown", countdown).apply();
    }

    /**
     * The frames per second of the fps setting: "60FPS" gives 60, "auto" (or anything without a
     * number) 30.
     */
    public static int getFrameRate(Context context) {
        // Every non-digit is stripped first, so "60FPS" becomes "60" and "auto" becomes an empty
        // string.
        int fps = TimeParser.parseInt(0, getFps(context).replaceAll("\\D", ""));
        // A parsed value of zero or below falls back to 30 frames per second.
        return fps > 0 ? fps : 30;
    }
}
