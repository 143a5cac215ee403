/*
 * Stores sound options in the "sound" preferences file. Each key is a fixed prefix with the int
 * type appended, so type 3 uses isSoundOpened_3. Writes commit synchronously.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvidex.lenwave.SportApplication;

public class SoundPrefs {
    private static SharedPreferences prefs;

    /**
     * The file handle is opened once through the application context and reused.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SportApplication.getContext().getSharedPreferences("sound", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    private static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
        return true;
    }

    private static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
        return true;
    }

    /**
     * Sound counts as on for any type that was never set.
     */
    public static boolean isSoundOpened(int type) {
        return getBoolean("isSoundOpened_" + type, true);
    }

    public static void setSoundOpened(int type, boolean isSoundOpened) {
        putBoolean("isSoundOpened_" + type, isSoundOpened);
    }

    /**
     * A broadcast type is kept for each sport type separately, and getBroadcastType returns 50 for
     * a sport with no stored value.
     */
    public static void setBroadcastType(int sportType, int broadcastType) {
        putInt("broadcastType_" + sportType, broadcastType);
    }

    public static int getBroadcastType(int sportType) {
        return getInt("broadcastType_" + sportType, 50);
    }
}
