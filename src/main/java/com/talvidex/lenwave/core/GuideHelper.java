/*
 * Keeps two one-time flags in the preferences file "a", recording whether the app guide and the
 * user guide have been shown; both read false until set.
 */
package com.talvidex.lenwave.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvidex.lenwave.activities.AppGuidActivity;

public class GuideHelper
{
    private static String prefFileName = "a";

    public static boolean isAppGuideShown(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        boolean shown = sp.getBoolean("app_guide_launcher", false);
        return shown;
    }

    /**
     * Commits the app-guide flag synchronously before starting AppGuidActivity, so the flag is
     * already stored even if the launch throws.
     */
    public static void openAppGuide(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("app_guide_launcher", true);
        editor.commit();
        Intent intent = new Intent(context, AppGuidActivity.class);
        context.startActivity(intent);
    }

    public static boolean isAppUserGuideShown(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        boolean shown = sp.getBoolean("app_user_guide_launcher", false);
        return shown;
    }

    /**
     * Only sets the user-guide flag; unlike openAppGuide it starts no screen.
     */
    public static void setAppUserGuideShown(Context context)
    {
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putBoolean("app_user_guide_launcher", true).commit();
    }
}
