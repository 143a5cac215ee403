/*
 * Keeps the spring factor as a string in the "spring" preferences file, which is opened lazily and
 * cached.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.utils.Validator;

public class SpringPrefs {
    /**
     * Public and mutable, held in memory only; this class never stores it in the file.
     */
    public static float defaultFactor = 1.5f;
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SportApplication.getContext().getSharedPreferences("spring", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    private static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!Validator.isEmpty(value)) {
            editor.putString(key, value);
            editor.commit();
        }
        return true;
    }

    /**
     * Returns null when unset and does not fall back to defaultFactor.
     */
    public static String getSpringFactor() {
        return getString("springFactor");
    }

    /**
     * A null or empty factor is not written, so the previous value stays.
     */
    public static void setSpringFactor(String weightFactor) {
        putString("springFactor", weightFactor);
    }
}
