/*
 * Maps language codes to flag drawable ids in a table filled once in the static block.
 * getDrawableRes returns 0 for any code it lacks, so callers can skip the icon. Keys match exactly
 * and case-sensitively, so "pt" and "pt-BR" are separate entries.
 */
package androidx.appcompat.app.langsupport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLanguageFlagUtil {
    /**
     * ConcurrentHashMap rejects null keys. A null lookup throws, and getDrawableRes turns that
     * into 0.
     */
    private static final Map<String, Integer> icons = new ConcurrentHashMap<>();
    static {
        icons.put("en", R.drawable.ic_flag_en_gb);
        icons.put("es", R.drawable.ic_flag_es);
        icons.put("fr", R.drawable.ic_flag_fr);
        icons.put("hi", R.drawable.ic_flag_hi);
        icons.put("pt", R.drawable.ic_flag_pt);
        icons.put("pt-BR", R.drawable.ic_flag_pt_br);
        icons.put("de", R.drawable.ic_flag_de);
        icons.put("it", R.drawable.ic_flag_it);
        icons.put("ja", R.drawable.ic_flag_ja);
        icons.put("ko", R.drawable.ic_flag_ko);
        icons.put("nl", R.drawable.ic_flag_nl);
        icons.put("ar", R.drawable.ic_flag_ar);
        icons.put("fa", R.drawable.ic_flag_fa);
        icons.put("cs", R.drawable.ic_flag_cs);
        icons.put("da", R.drawable.ic_flag_da);
        icons.put("hu", R.drawable.ic_flag_hu);
        icons.put("vi", R.drawable.ic_flag_vi);
        // Keyed by "in", the code Java's Locale has long used for Indonesian.
        icons.put("in", R.drawable.ic_flag_id);
        icons.put("tl", R.drawable.ic_flag_tl);
        icons.put("no", R.drawable.ic_flag_no);
        icons.put("fi", R.drawable.ic_flag_fi);
        icons.put("pl", R.drawable.ic_flag_pl);
        icons.put("ro", R.drawable.ic_flag_ro);
        icons.put("ru", R.drawable.ic_flag_ru);
        icons.put("sv", R.drawable.ic_flag_sv);
        icons.put("th", R.drawable.ic_flag_th);
        icons.put("tr", R.drawable.ic_flag_tr);
        icons.put("uk", R.drawable.ic_flag_uk);
        icons.put("zh", R.drawable.ic_flag_cn);
        icons.put("zh-HK", R.drawable.ic_flag_cn_hk);
        icons.put("zh-TW", R.drawable.ic_flag_cn_tw);
    }

    /**
     * Example: "zh-HK" returns its own flag, while an unlisted code such as "zh-MO" returns 0.
     */
    public static int getDrawableRes(String localeCode) {
        try {
            if (icons.containsKey(localeCode)) {
                Integer res = icons.get(localeCode);
                if (res != null) {
                    return res;
                }
            }
        } catch (Throwable e) {
        }
        return 0;
    }
}
