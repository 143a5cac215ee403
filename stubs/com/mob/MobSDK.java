// Stand-in for MobSDK (MobTech's base SDK behind ShareSDK/SMSSDK, not served). The stand-ins of
// ShareSDK and SMSSDK need no app key or server, so init only keeps, as the real SDK does, the
// activity on top (resumed), over which the SDK's own pages come up (topActivity, the stand-in's
// own, for OnekeyShare's list). No system properties.
package com.mob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class MobSDK {
    private static Activity top;

    public static void init(Context context, String appKey, String appSecret) {
        top = null;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                top = activity;
            }

            public void onActivityPaused(Activity activity) {
                if (top == activity) top = null;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The activity on top, or null while none is resumed. */
    public static Activity topActivity() {
        return top;
    }
}
