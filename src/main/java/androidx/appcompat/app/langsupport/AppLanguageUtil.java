/*
 * Saves the chosen language code and a changed flag in one private SharedPreferences file, and
 * turns codes into Locale objects. setLanguage writes both keys, and isLanguage and getLanguage
 * read them back. "auto" and "not-set" map to the device default. newLocale returns null for codes
 * outside langList, and the applyNewLocale methods then leave the context untouched. A hyphenated
 * code splits into language and country, so "zh-TW" becomes Locale("zh", "TW").
 */
package androidx.appcompat.app.langsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.HashUtil;
import unnamed.LocaleUtil;

public class AppLanguageUtil {

    /**
     * Codes allowed by newLocale; a saved code missing here is never applied.
     */
    private final static List<String> langList = Arrays.asList("en", "es", "fr", "hi", "pt", "de", "it", "ja",
            "ko", "nl", "ar", "cs", "da", "hu", "vi", "in", "no", "fa", "fi", "pl", "ro",
            "ru", "sv", "th", "tr", "uk", "zh", "zh-HK", "zh-TW", "fil", "tl");


    /**
     * When false or absent, the stored code is ignored by isLanguage, getAppLanguageCode and
     * getAppLocale.
     */
    private final static String PREF_LANGUAGE_CHANGED = "key_ad_lang_changed";
    private final static String PREF_LANGUAGE_CODE = "key_ad_lang_code";

    /**
     * Changes both the JVM default locale and the resources of the given context, then returns
     * that same context. A null locale changes nothing.
     */
    public static Context applyNewLocale(Context context, String lang) {
        final Locale locale = newLocale(lang);
        if (locale != null) {
            try {
                final Resources res = context.getResources();
                final Configuration config = new Configuration();

                // Set the default locale to the newLocale
                Locale.setDefault(locale);
                // Set the locale of the new configuration
                config.setLocale(locale);
                config.setLayoutDirection(locale);

                // Update the configuration of the resources
                res.updateConfiguration(config, res.getDisplayMetrics());
            } catch (Throwable e) {
                // ignore
            }
        }
        return context;
    }

    /**
     * From API 25 it returns a new context built from the configuration instead of changing the
     * old one, so callers must use the returned context.
     */
    public static Context applyNewLocale25(Context context, String lang) {
        final Locale locale = newLocale(lang);
        if (locale != null) {
            try {
                final Resources res = context.getResources();
                final Configuration config = new Configuration();

                // Set the default locale to the newLocale
                Locale.setDefault(locale);
                // Set the locale of the new configuration
                config.setLocale(locale);
                config.setLayoutDirection(locale);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    return context.createConfigurationContext(config);
                } else {

                    // Update the configuration of the resources
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return context;
    }

    /**
     * Exact match against langList; null or empty input gives false.
     */
    private static boolean checkLanguage(final String lang) {
        if (lang == null || lang.length() <= 0) {
            return false;
        }
        try {
            return langList.contains(lang);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * Sets the flag to false but keeps the stored code, so getLanguage still returns it. Returns
     * true once the write has been queued.
     */
    public static boolean disableLanguage(Context context) {
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            prefs.edit().putBoolean(PREF_LANGUAGE_CHANGED, false).apply();
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns only the language part, for example "pt-BR" gives "pt". If the flag is off, or the
     * code is "auto" or "not-set", it returns the device language.
     */
    public static String getAppLanguageCode(Context context) {
        try {
            final SharedPreferences prefs = getSharedPreferences(context);
            if (prefs.getBoolean(PREF_LANGUAGE_CHANGED, false)) {
                String langCode = prefs.getString(PREF_LANGUAGE_CODE, "auto");
                if ("auto".equals(langCode) || "not-set".equals(langCode)) {
                    return Locale.getDefault().getLanguage();
                }
                String[] tmp = langCode.split("-");
                if (tmp.length >= 2) {
                    return tmp[0];
                }
                return langCode;
            }
        } catch (Throwable e) {
            // ignore
        }
        return Locale.getDefault().getLanguage();
    }

    /**
     * Like getAppLanguageCode but builds a Locale, for example "zh-HK" gives Locale("zh", "HK").
     * It does not check langList.
     */
    public static Locale getAppLocale(Context context) {
        try {
            final SharedPreferences prefs = getSharedPreferences(context);
            if (prefs.getBoolean(PREF_LANGUAGE_CHANGED, false)) {
                String langCode = prefs.getString(PREF_LANGUAGE_CODE, "auto");
                if ("auto".equals(langCode) || "not-set".equals(langCode)) {
                    return Locale.getDefault();
                }
                String[] tmp = langCode.split("-");
                if (tmp.length >= 2) {
                    return new Locale(tmp[0], tmp[1]);
                }
                return new Locale(langCode);
            }
        } catch (Throwable e) {
            // ignore
        }
        return Locale.getDefault();
    }

    /**
     * Looks the saved code up in the resource arrays and returns its display name. "auto" returns
     * the auto label, and no match or any error returns "". It ignores the changed flag.
     */
    public static String getLangDisplay(Context context) {
        try {
            Resources res = context.getResources();
            final String[] langNames = res.getStringArray(R.array.language_display);
            final String[] langCodes = res.getStringArray(R.array.language_code);

            final int length = Math.min(langCodes.length, langNames.length);
            if (length > 0) {
                final String langCode = getLanguage(context);
                if ("auto".equals(langCode)) {
                    return res.getString(R.string.ap_label_language_auto);
                }
                for (int i = 0; i < length; i++) {
                    if (HashUtil.isEqual(langCode, langCodes[i])) {
                        return langNames[i];
                    }
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Returns the stored code regardless of the changed flag; "auto" if none is stored.
     */
    public static String getLanguage(Context context) {
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            return prefs.getString(PREF_LANGUAGE_CODE, "auto");
        } catch (Throwable e) {
        }
        return "auto";
    }

    /**
     * Builds the same rows as the activity's initData, but without shuffling or an auto row.
     */
    public static ArrayList<AppLanguageModel> getLanguages(Context context) {
        final Resources res = context.getResources();
        final String[] langNames = res.getStringArray(R.array.language_display);
        final String[] langCodes = res.getStringArray(R.array.language_code);

        ArrayList<AppLanguageModel> list = new ArrayList<>();
        final int length = Math.min(langCodes.length, langNames.length);
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                list.add(new AppLanguageModel(AppLanguageFlagUtil.getDrawableRes(langCodes[i]), langNames[i], langCodes[i]));
            }
        }
        return list;
    }

    /**
     * Every method here reads and writes this single file.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("pref_ad_language", Context.MODE_PRIVATE);
    }

    /**
     * Uses the device locale when context is null. For example, a saved "ar" with the flag set
     * gives true.
     */
    public static boolean isAppLayoutRtl(Context context) {
        Locale appLocale = context == null ? Locale.getDefault() : getAppLocale(context);
        return TextUtils.getLayoutDirectionFromLocale(appLocale) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLanguage(Context context) {
        try {
            final SharedPreferences prefs = getSharedPreferences(context);
            return prefs.getBoolean(PREF_LANGUAGE_CHANGED, false);
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Only the first two parts of a hyphenated code are used. A code outside langList returns
     * null.
     */
    public static Locale newLocale(String lang) {
        if (HashUtil.isEqual("auto", lang) || HashUtil.isEqual("not-set", lang)) {
            return Locale.getDefault();
        }
        if (checkLanguage(lang)) {
            final String[] tmp = lang.split("-");
            if (tmp.length >= 2) {
                return new Locale(tmp[0], tmp[1]);
            }
            return new Locale(lang);
        }
        return null;
    }

    /**
     * Removes the flag key so isLanguage reads false again; the stored code is kept.
     */
    public static void resetLanguage(Context context) {
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            prefs.edit().remove(PREF_LANGUAGE_CHANGED).apply();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Both keys go in one edit. apply updates the in-memory values at once and writes to disk in
     * the background.
     */
    public static void setLanguage(Context context, String lang) {
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            prefs.edit()
                    .putString(PREF_LANGUAGE_CODE, lang)
                    .putBoolean(PREF_LANGUAGE_CHANGED, true)
                    .apply();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * The LinkedHashSet keeps insertion order and drops repeats, so the target comes first,
     * followed by the system locales without a second copy of it. This also replaces the
     * process-wide default LocaleList.
     */
    public static void setLocaleForApi24(Configuration config, final Locale target) {
        Set<Locale> set = new LinkedHashSet<>();
        // bring the target locale to the front of the list
        set.add(target);

        LocaleList all = LocaleList.getDefault();
        for (int i = 0; i < all.size(); i++) {
            // append other locales supported by the user
            set.add(all.get(i));
        }

        Locale[] locales = set.toArray(new Locale[0]);
        LocaleList list = LocaleUtil.forLocales(locales);
        LocaleList.setDefault(list);
        config.setLocales(list);
        config.setLayoutDirection(target);
    }
}
