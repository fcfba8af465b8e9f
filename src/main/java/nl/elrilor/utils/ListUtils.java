/*
 * Null-tolerant emptiness checks for raw lists. A null list counts as empty.
 */
package nl.elrilor.utils;

import java.util.List;

public class ListUtils {
    public static boolean isNotEmpty(final List items) {
        return !isEmpty(items);
    }

    public static boolean isEmpty(List items) {
        return items == null || items.size() == 0;
    }
}
