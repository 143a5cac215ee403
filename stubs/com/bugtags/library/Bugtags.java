// Stand-in for the Bugtags SDK (bug reporting service, not served): calls are recorded in memory,
// in RECORDED (tests read it), as "resume <Activity>", "pause <Activity>", "touch <Activity> <action>"
// and "invoke"; invoke, which opens the SDK's bug report screen, is also printed ("bugtags: invoke").
// No system properties.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bugtags {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Activity activity) {
        RECORDED.add("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        RECORDED.add("pause " + activity.getClass().getSimpleName());
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        RECORDED.add("touch " + activity.getClass().getSimpleName() + " " + event.getActionMasked());
    }

    public static void invoke() {
        RECORDED.add("invoke");
        System.out.println("bugtags: invoke");
    }
}
