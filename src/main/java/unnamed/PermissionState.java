package unnamed;

import android.app.Activity;

/** Whether an activity can no longer take UI work: null, finishing or destroyed. */
public final class PermissionState {
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isBlocked(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isInactive(Activity activity) {
        return isActivityInvalid(activity);
    }
}
