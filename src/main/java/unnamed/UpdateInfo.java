/*
 * Maps a JSON object onto public fields with JSONObject's opt getters, so absent keys give
 * defaults instead of exceptions.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The update record of the remote config.
 */
public final class UpdateInfo {
    public int versionCode;
    public String title, message, link, packageName;
    public boolean forceUpdate;
    public int promoInterval;
    public long requestTtl;

    public static UpdateInfo fromJson(JSONObject json) {
        // A null object gives a null result, so callers must check for it.
        if (json == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.versionCode = json.optInt("version_code");
        // Because of the explicit null fallback, absent strings come back null rather than empty;
        // absent numbers and flags become 0 and false.
        info.title = json.optString("title", null);
        info.message = json.optString("message", null);
        info.link = json.optString("link", null);
        info.packageName = json.optString("package_name", null);
        info.forceUpdate = json.optBoolean("force_update");
        info.promoInterval = json.optInt("promo_interval");
        info.requestTtl = json.optLong("request_ttl");
        return info;
    }
}
