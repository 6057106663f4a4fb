package unnamed;

import android.content.Context;

import java.util.UUID;

public final class FirstRunChecker {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    /** True within the app's first run: the process that first asked, which is recorded. */
    public static boolean isFirstLaunch(Context context) {
        String first = AdConfig.readString(context, "FIRST_LAUNCH_ID", null);
        if (first == null) {
            AdConfig.putString(context, "FIRST_LAUNCH_ID", PROCESS_ID);
            return true;
        }
        return first.equals(PROCESS_ID);
    }
}
