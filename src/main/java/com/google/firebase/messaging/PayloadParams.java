/*
 * Wraps a messaging payload Bundle and reads typed settings from it. It keeps a copy of the whole
 * bundle plus a thread-safe map of the bundle's developer-defined entries. Every getter goes
 * through getString, which returns an empty string for a null or absent key. getInteger and
 * getLong turn empty or unparsable text into null, and getBoolean accepts 1 or true. The fm.n.
 * constants name the keys for notification behaviour, the remote config URL, a URI and an
 * ad-preference reset flag.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.collection.ArrayMap;

public class PayloadParams {
    private static final String REMOTE_CONFIG_URL = "fm.n.cfg_url";
    private static final String CLEAR_AD_PREFS = "fm.n.clr_pref";
    private static final String URI_PARAM = "fm.n.uri";

    public static final String NOTIFICATION_FOREGROUND = "fm.n.nfg";
    public static final String RESERVED_PREFIX = "fm";

    // For notification's settings
    public static final String NO_TAG = "fm.n.ntag";
    public static final String ON_GOING = "fm.n.og";
    public static final String SILENT = "fm.n.sl";

    public static final String IGNORE_NOTIFICATION = "fm.n.ign";
    public static final String LINK = "fm.n.link";

    public static final String NOTIFICATION_PREFIX = "fm.n.";
    public static final class Extras {
        static final String DESC = "fm.n.fd";
        public static final String DATA = "fm_data";
        public static final String ENABLE = "fm.n.d.e";
    }
    private final Bundle data;
    /**
     * ConcurrentHashMap throws on a null key in containsKey, which is why getString checks the key
     * before the lookup.
     */
    private final Map<String, String> payloads = new ConcurrentHashMap<>();

    public PayloadParams(Bundle data) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        // Holds a copy, so later changes to the caller's bundle do not show through getData; the
        // payload map, however, is built from the original bundle.
        this.data = new Bundle(data);
        ArrayMap<String, String> dPayload = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(data);
        if (dPayload != null && !dPayload.isEmpty()) {
            payloads.putAll(dPayload);
        }
    }

    /**
     * Empties only the developer payload, so getData still returns the copied bundle.
     */
    public void clear() {
        payloads.clear();
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Boolean.parseBoolean ignores case, so 1, true and TRUE all give true, and an absent key
        // yields empty text and false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public Bundle getData() {
        return this.data;
    }

    public Map<String, String> getDeveloperPayload() {
        return payloads;
    }

    public Integer getInteger(String key) {
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            Integer result = null;
            try {
                // For example, 42 parses to 42, while 4.2 or a value outside the int range leaves
                // result null.
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {}
            return result;
        }
        return null;
    }

    public Long getLong(String key) {
        String text = getString(key);
        if (!TextUtils.isEmpty(text)) {
            Long result = null;
            try {
                // Follows the same rule as getInteger, but over the long range.
                result = Long.parseLong(text);
            } catch (NumberFormatException ignored) {}
            return result;
        }
        return null;
    }

    public String getRemoteConfigUrl() {
        return getString(REMOTE_CONFIG_URL);
    }

    public String getString(String key) {
        try {
            if (key != null && payloads.containsKey(key)) {
                return payloads.get(key);
            }
        } catch (Throwable ignored) {}
        // An absent or null key, and any failure while reading, falls back to an empty string.
        return "";
    }

    public String getUri() {
        return getString(URI_PARAM);
    }

    public boolean ignoreNotifications() {
        return getBoolean(IGNORE_NOTIFICATION);
    }

    public boolean isClearAdPrefs() {
        return getBoolean(CLEAR_AD_PREFS);
    }

    @Override
    public String toString() {
        return payloads.toString();
    }
}
