// Stand-in for the JAnalytics SDK (Jiguang analytics; needs the Jiguang service, not served).
// Plain stand-in: page starts/ends and events are recorded in memory, in RECORDED (tests read it),
// as "pageStart <page>", "pageEnd <page>" and "event <Event.toString()>". No system properties.
package cn.jiguang.analytics.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JAnalyticsInterface {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void onPageStart(Context context, String pageName) {
        RECORDED.add("pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        RECORDED.add("pageEnd " + pageName);
    }

    public static void onEvent(Context context, Event event) {
        RECORDED.add("event " + event);
    }
}
