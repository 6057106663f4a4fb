/*
 * Joins strings in order with no separator. A null part appends the text "null".
 */
package unnamed;

public final class FileNameUtil {
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
