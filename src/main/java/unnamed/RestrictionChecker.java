package unnamed;

import android.text.TextUtils;

/**
 * A dialog text set is unusable when its title, message or link is blank.
 */
public final class RestrictionChecker {
    public static boolean isRestricted(String title, String message, String link) {
        return TextUtils.isEmpty(title == null ? null : title.trim())
                || TextUtils.isEmpty(message == null ? null : message.trim())
                || TextUtils.isEmpty(link == null ? null : link.trim());
    }
}
