/*
 * Null-tolerant string helpers: emptiness and equality checks, prefix tests, HTML display text, an
 * MD5 key and readable byte sizes. Several methods are plain aliases of areEqual or md5.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

public final class FormatUtil {
    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static String getString(String s) {
        return s == null ? "" : s;
    }

    /** Ad texts may carry simple HTML. */
    public static CharSequence toDisplayText(String s) {
        return s == null ? "" : Html.fromHtml(s);
    }

    public static boolean areEqual(String a, String b) {
        // Two nulls are equal; null never equals a string.
        return TextUtils.equals(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean matches(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    /** Lower-case hex MD5 of the UTF-8 text (cache file names and pref keys). */
    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // A null input hashes the text "null". Masking with 0xff makes each byte 0..255 so
            // %02x gives two digits; for example, byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8")))
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the key falls back to the decimal hashCode, which
            // has a different format.
            return String.valueOf(String.valueOf(s).hashCode());
        }
    }

    public static String encode(String s) {
        return md5(s);
    }

    public static String hash(String s) {
        return md5(s);
    }

    public static String toKey(String s) {
        return md5(s);
    }

    /** For example 1536 gives "1.5 KB" and 3221225472 gives "3.0 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // unit is the integer power of 1024, worked out with logarithms. Example: 1048576 gives
        // log base 1024 = 2, so unit 2 picks 'M' ("1.0 MB").
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
