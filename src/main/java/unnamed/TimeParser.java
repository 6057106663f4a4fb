package unnamed;

/**
 * Parses a decimal int, giving def for null or unparsable text.
 */
public final class TimeParser {
    public static int parseInt(int def, String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Throwable e) {
            return def;
        }
    }
}
