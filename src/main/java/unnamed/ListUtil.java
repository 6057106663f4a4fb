/*
 * Null-safe membership test: a null list contains no ad type.
 */
package unnamed;

import java.util.List;

public final class ListUtil {
    public static boolean contains(List<AdType> list, AdType type) {
        return list != null && list.contains(type);
    }
}
