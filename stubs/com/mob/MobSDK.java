// Stand-in for MobSDK (MobTech's base SDK behind ShareSDK/SMSSDK, not served). The stand-ins of
// ShareSDK and SMSSDK need no app key or server, so init only accepts the call. No system properties.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
