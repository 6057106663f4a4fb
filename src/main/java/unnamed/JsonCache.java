package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Names the cache file of one remote-config response and maps the response to a RemoteConfig:
 * {"status":1,"data":{"update":{...},"promo":{...},"exit_promo":{...}}}.
 */
public final class JsonCache {
    public final Context context;
    public final String jsonName;

    public JsonCache(Context context, String jsonName) {
        this.context = context;
        this.jsonName = jsonName;
    }

    /**
     * Null for a null or status-less response.
     */
    public RemoteConfig parse(JSONObject response) {
        if (response == null || response.optInt("status") != 1) {
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        RemoteConfig config = new RemoteConfig();
        config.updateInfo = UpdateInfo.fromJson(data.optJSONObject("update"));
        config.promo = PromoInfo.fromJson(data.optJSONObject("promo"));
        config.exitPromo = PromoInfo.fromJson(data.optJSONObject("exit_promo"));
        return config;
    }
}
