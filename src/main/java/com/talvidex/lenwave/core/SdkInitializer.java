/*
 * Initializes MobSDK with the given context and the app key and secret passed here.
 */
package com.talvidex.lenwave.core;

import android.content.Context;

import com.mob.MobSDK;

/**
 * 初始化MobSDK
 */
public class SdkInitializer
{
    public static void init(Context context)
    {
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }
}
