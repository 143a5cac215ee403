/*
 * Persists long values in the private "config" preferences file, caching the handle opened from
 * the first caller's context; writes commit synchronously before returning.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    private static SharedPreferences prefs;
    private static String configName = "config";

    public static void putLong(Context c, String key, long value) {
        if (prefs == null) {
            prefs = c.getSharedPreferences(configName, Context.MODE_PRIVATE);
        }
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Returns defaultValue when the key was never stored.
     */
    public static long getLong(Context c, String key, long defaultValue) {
        if (prefs == null) {
            prefs = c.getSharedPreferences(configName, Context.MODE_PRIVATE);
        }

        return prefs.getLong(key, defaultValue);
    }
}
