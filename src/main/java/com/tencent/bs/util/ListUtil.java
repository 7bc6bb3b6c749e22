/*
 * Null-tolerant list helpers. join builds a separator-joined string, and describe wraps that in
 * brackets for logging.
 */
package com.tencent.bs.util;

import java.util.List;

public class ListUtil {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The items' strings joined by sep; "" for a null list. */
    public static String join(List<?> list, String sep) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every item but the first, so [1, 2, 3] with "," gives
            // "1,2,3" and a one-item list gets no separator.
            sb.append(i == 0 ? "" : sep).append(list.get(i));
        }
        return sb.toString();
    }

    /** For the log: the ids in brackets. */
    public static String describe(List<Long> ids) {
        // A null list gives the word null, while an empty list gives "[]".
        return ids == null ? "null" : "[" + join(ids, ",") + "]";
    }
}
