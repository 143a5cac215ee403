/*
 * Wraps one named SharedPreferences file opened in private mode (0). Each change is written with
 * commit, which saves synchronously before returning.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class PrefsHelper {

    private String name;

    private SharedPreferences prefs;

    public PrefsHelper(Context context, String prefsName) {
        name = prefsName;
        prefs = context.getSharedPreferences(name, 0);
    }

    public String getString(String key) {
        // A missing key gives null here and false from getBoolean.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Removes every key that contains the argument anywhere, so "id" also removes "user_id"; each
     * match is removed with its own commit.
     */
    public void removeKeysContaining(String key) {
        Map<String, ?> setting = prefs.getAll();
        Iterator iterator = setting.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = ( Map.Entry<String, ?>) iterator.next();
            if (entry.getKey().contains(key)) {
                remove(entry.getKey());
            }
        }
    }
}
