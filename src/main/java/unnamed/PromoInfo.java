/*
 * Builds a promo record from one JSON object by copying seven string fields from snake_case keys;
 * a null object gives null.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A cross-promoted app of the remote config.
 */
public final class PromoInfo {
    public String title, publisher, body, iconUrl, coverUrl, link, packageName;

    public static PromoInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PromoInfo info = new PromoInfo();
        // The null fallback keeps an absent key as null rather than an empty string, so callers
        // can test each field for presence.
        info.title = json.optString("title", null);
        info.publisher = json.optString("publisher", null);
        info.body = json.optString("body", null);
        info.iconUrl = json.optString("icon_url", null);
        info.coverUrl = json.optString("cover_url", null);
        info.link = json.optString("link", null);
        info.packageName = json.optString("package_name", null);
        return info;
    }
}
