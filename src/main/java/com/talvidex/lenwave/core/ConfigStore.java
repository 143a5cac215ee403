/*
 * Wraps the private "config" SharedPreferences file: a missing key reads back as the given
 * default, and each putString goes through the one editor made at construction and commits at
 * once.
 */
package com.talvidex.lenwave.core;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore
{
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ConfigStore(Context context)
    {
        this.context = context;
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getString(String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value)
    {
        editor.putString(key, value);
        editor.commit();
    }
}
