package com.talvidex.lenwave.core.util;

import java.util.List;

public class ListUtils {
    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
