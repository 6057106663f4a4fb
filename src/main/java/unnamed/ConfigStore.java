/*
 * Reads the ad settings through AdConfig's static readers, using the app context.
 */
package unnamed;

import android.content.Context;

/** The ad library's settings store (see AdConfig), read by key. */
public final class ConfigStore {
    public final Context context;

    public ConfigStore(Context context) {
        // Only the application context is kept, so the activity that BaseActivity passes in is not
        // held.
        this.context = context.getApplicationContext();
    }

    public String getString(String key, String defValue) {
        return AdConfig.readString(context, key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return AdConfig.readBoolean(context, key, defValue);
    }

    /**
     * Unlike the other two getters, this one takes the default before the key.
     */
    public int getNumber(int defValue, String key) {
        return AdConfig.readNumber(context, defValue, key);
    }
}
