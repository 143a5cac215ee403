/*
 * Keeps rope settings in a preferences file named after the signed-in user, so each account has
 * its own values. Every read and write goes through getPrefs, which opens a new file whenever
 * AuthSession reports a different username. Writes commit synchronously and always return true.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;

public class RopePrefs {
    private static SharedPreferences prefs;
    private static String prefsUser;

    public static SharedPreferences getPrefs() {
        String username = AuthSession.getUsername();
        // TextUtils.equals treats two nulls as equal, so the file is reopened only when the
        // username really changes.
        if (prefs == null || !TextUtils.equals(prefsUser, username)) {
            prefs = SportApplication.getContext().getSharedPreferences(username, Context.MODE_PRIVATE);
            prefsUser = username;
        }
        return prefs;
    }

    private static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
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

    private static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static boolean setCritCoefficient(int value) {
        return putInt("critCoefficient", value);
    }

    public static int getCritCoefficient() {
        // Returns 25 when the current user has no stored value.
        return getInt("critCoefficient", 25);
    }

    public static boolean isResetRopeData(){
        // Returns false until the flag is set for the current user.
        return getBoolean("reset_rope_data", false);
    }

    public static boolean setResetRopeData(boolean value){
        return putBoolean("reset_rope_data", value);
    }
}
