/*
 * Joins key parts, as in the ad list key: prefix, "_", 1003.
 */
package unnamed;

public final class AppConstants {
    public static final String KEY_SEPARATOR = "_";
}
