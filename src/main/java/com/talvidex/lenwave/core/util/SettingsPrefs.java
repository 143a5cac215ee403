/*
 * Reads and writes app settings in the "settings" preferences file, which is opened lazily through
 * the application context and cached. putString and getString are public, so other code can write
 * keys read here, such as the banner image URL. The int helpers stay private behind named
 * accessors.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.utils.Validator;

public class SettingsPrefs {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SportApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    private static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    /**
     * Empty or null values are skipped and the old value is kept; the result is true regardless.
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!Validator.isEmpty(value)) {
            editor.putString(key, value);
            editor.commit();
        }
        return true;
    }

    private static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
        return true;
    }

    /**
     * Returns null until some caller has stored this key through putString.
     */
    public static String getBannerImageUrl() {
        return getString("target_banner_image_url");
    }

    public static void setLastShippedCounts(int counts) {
        putInt("lastShippedCounts", counts);
    }

    public static int getLastShippedCounts() {
        return getInt("lastShippedCounts", 0);
    }

    public static void setDefaultPay(int checkedRadioButtonId) {
        putInt("default_pay", checkedRadioButtonId);
    }

    /**
     * Returns 2 until setDefaultPay stores another id.
     */
    public static int getDefaultPay() {
        return getInt("default_pay", 2);
    }

}
