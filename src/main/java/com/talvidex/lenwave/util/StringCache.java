/*
 * Keeps one process-wide static map of strings; lookup returns an empty string for an absent key,
 * so a missing key and a key stored with an empty value look the same.
 */
package com.talvidex.lenwave.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringCache {

    private static Map<String, String> cache = new HashMap<String, String>();

    public static void put(String k, String v) {
        cache.put(k, v);
    }

    public static void clear() {
        cache.clear();
    }

    public static String lookup(String k) {
        if (cache.containsKey(k)) {
            return cache.get(k);
        }
        return "";
    }

    public static Set<String> keys() {
        // keySet is a live view, so later put or clear calls change it.
        return cache.keySet();
    }

}
