package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Addresses of the in-house ad server. The base URL is a setting (system property "mad.server.url" or this field);
 * without one there is no server and every list request fails.
 */
public final class AdEndpoints {
    public static final String KEY_PREFIX = "mad_action";
    public static String baseUrl = System.getProperty("mad.server.url");

    public static String getUrl(Context context, int actionId) {
        if (baseUrl == null || baseUrl.length() == 0) return null;
        return baseUrl + "/api/action/?action_id=" + actionId + "&hl=" + Locale.getDefault().getLanguage() + "&pkg=" + context.getPackageName();
    }
}
