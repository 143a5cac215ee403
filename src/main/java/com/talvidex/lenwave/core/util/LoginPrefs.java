/*
 * Keeps the last sign-in details in the "last_auth" preferences file. Each per-user field uses a
 * fixed prefix plus the username as its key, and the username itself sits under a single key.
 * Per-user values can therefore be looked up with the name that getUsername returns.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.utils.Validator;

public class LoginPrefs {
    private static SharedPreferences prefs;

    /**
     * Opens the file lazily through the application context and reuses it on later calls.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SportApplication.getContext().getSharedPreferences("last_auth", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static String getStringValue(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * Null or empty values are not written, so any earlier value stays in place. The result is
     * true either way, and commit runs synchronously.
     */
    private static boolean putStringValue(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!Validator.isEmpty(value)) {
            editor.putString(key, value);
            editor.commit();
        }
        return true;
    }

    public static void saveLoginType(String username, String loginType) {
        putStringValue("login_type_" + username, loginType);
    }

    public static void saveNickname(String username, String nickname) {
        putStringValue("login_nickname_" + username, nickname);
    }

    public static void saveUsername(String username) {
        putStringValue("login_username", username);
    }

    public static void saveUserHead(String username, String userHead) {
        putStringValue("login_user_head_" + username, userHead);
    }

    /**
     * Each getter returns null when its key was never saved.
     */
    public static String getLoginType(String username) {
        return getStringValue("login_type_" + username);
    }

    public static String getNickname(String username) {
        return getStringValue("login_nickname_" + username);
    }

    public static String getUserHead(String username) {
        return getStringValue("login_user_head_" + username);
    }

    public static String getUsername() {
        return getStringValue("login_username");
    }

    public static void saveUserPhone(String username, String userPhone) {

        putStringValue("login_user_phone_" + username, userPhone);

    }
}
