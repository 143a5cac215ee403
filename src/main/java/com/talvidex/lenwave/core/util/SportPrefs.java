/*
 * Reads and writes app settings in one private SharedPreferences file, opened lazily from the
 * application instance and kept in a static field. Private typed helpers do every read and write,
 * and the public methods fix the key and default for each setting. Writes go through commit, which
 * saves synchronously, and the private put helpers always return true.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.utils.Validator;

import java.util.Set;

public class SportPrefs {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SportApplication.getInstance().getSharedPreferences("hisports", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Returns null when the key has never been stored.
     */
    private static String getStringValue(String key) {
        return getPrefs().getString(key, null);
    }

    private static int getIntValue(String key, int defaultVal) {
        return getPrefs().getInt(key, defaultVal);
    }

    private static boolean getBoolValue(String key, boolean defaultVal) {
        return getPrefs().getBoolean(key, defaultVal);
    }

    private static Set<String> getStringSetValue(String key) {
        return getPrefs().getStringSet(key, null);
    }

    /**
     * A value that Validator.isEmpty accepts is not written, so the previous stored value stays,
     * yet the method still returns true.
     */
    private static boolean putStringValue(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        if (!Validator.isEmpty(value)) {
            edit.putString(key, value);
            edit.commit();
        }
        return true;
    }

    /**
     * Returns true even when the key was absent, and false only if editing or commit throws.
     */
    public static boolean removeKey(String key) {
        try {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.remove(key);
            edit.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean putIntValue(String key, int value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(key, value);
        edit.commit();
        return true;
    }

    private static boolean putBoolValue(String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, value);
        edit.commit();
        return true;
    }

    private static boolean putStringSetValue(String key, Set<String> value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putStringSet(key, value);
        edit.commit();
        return true;
    }

    public static boolean isShakeFeedbackEnabled() {
        return getBoolValue("bugtags_shake_feedback_enabled", false);
    }

    public static void setShakeFeedbackEnabled(boolean enabled) {
        putBoolValue("bugtags_shake_feedback_enabled", enabled);
    }

    /**
     * Returns null until a set has been stored.
     */
    public static Set<String> getLastTags() {
        return getStringSetValue("lastTag");
    }

    public static void setLastTags(Set<String> lastTags) {
        putStringSetValue("lastTag", lastTags);
    }

    /**
     * Types 2 and 3 each read their own key, defaulting to 3 and 13. Any other type returns 1
     * without touching storage.
     */
    public static int getRopeSetting(int type) {
        if (type == 2) {
            return getIntValue("play_rope_time_down_secs", 3);
        } else if (type == 3) {
            return getIntValue("play_rope_count_down_value", 13);
        } else {
            return 1;
        }
    }

    /**
     * Values for other types are not stored, so their getter keeps returning 1.
     */
    public static void setRopeSetting(int type, int value) {
        if (type == 2) {
            putIntValue("play_rope_time_down_secs", value);
        } else if (type == 3) {
            putIntValue("play_rope_count_down_value", value);
        }
    }

    /**
     * Uses the same scheme as getRopeSetting under separate keys, so the two settings are stored
     * independently.
     */
    public static int getFamilyRopeSetting(int type) {
        if (type == 2) {
            return getIntValue("play_family_rope_time_down_secs", 3);
        } else if (type == 3) {
            return getIntValue("play_family_rope_count_down_value", 13);
        } else {
            return 1;
        }
    }

    public static void setFamilyRopeSetting(int type, int value) {
        if (type == 2) {
            putIntValue("play_family_rope_time_down_secs", value);
        } else if (type == 3) {
            putIntValue("play_family_rope_count_down_value", value);
        }
    }

    public static String getFamilyName() {
        return getStringValue("player_family_name");
    }

    /**
     * An empty name is not saved; see putStringValue.
     */
    public static void setFamilyName(String familyName) {
        putStringValue("player_family_name", familyName);
    }

    /**
     * Defaults to 10 until a value is stored; no setter in this class writes this key.
     */
    public static int getTimeDownRemind() {
        return getIntValue("time_down_remind", 10);
    }

    /**
     * Defaults to 50 until a value is stored; no setter in this class writes this key.
     */
    public static int getCountDownRemind() {
        return getIntValue("count_down_remind", 50);
    }
}
