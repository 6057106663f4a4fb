/*
 * Checks whether a service of this app is running by scanning the running services the activity
 * manager reports, matching both the class name and the package.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ServiceUtil {
    /** True when a service of this app with the given class is running. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Any failure while asking the system, such as a missing manager, ends in false instead of
        // an exception.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
