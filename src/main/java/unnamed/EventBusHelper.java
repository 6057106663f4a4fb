package unnamed;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /** An ad request from an activity that is finishing or gone is refused. */
    public static boolean isInvalidRequest(Activity activity) {
        return PermissionState.isActivityInvalid(activity);
    }

    /** A show state other than 0 (AdManager.STATE_OK; an ad on screen, the activity gone) blocks a show. */
    public static boolean isBlocked(Object showState) {
        return !Integer.valueOf(AdManager.STATE_OK).equals(showState);
    }

    /** Parses a decimal number; null, empty or bad text gives the default. */
    public static long parseLong(String s, long defValue) {
        try {
            return s == null ? defValue : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static int parseInt(int defValue, String s) {
        return (int) parseLong(s, defValue);
    }
}
