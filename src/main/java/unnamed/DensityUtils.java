/*
 * Reads display metrics and converts dp values to pixels.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public final class DensityUtils {
    /** The real size of the default display (with the system bars) and its density. */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // getRealMetrics includes the system bars, so on a phone its height can be larger than
            // the app's area.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // With no WindowManager, this falls back to the resource metrics, which can be smaller
            // than the real display.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 10dp at density 2.625 is 26.25 pixels, which rounds to 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
