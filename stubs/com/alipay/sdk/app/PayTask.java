// Stand-in for the Alipay SDK's PayTask (needs the Alipay app and service, not served).
// Pay answers unpaid: payV2 returns resultStatus "6001" (user cancelled) with a memo and an empty
// result. No system properties; only test code may set another answer, via setResultForTests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> resultForTests;

    public PayTask(Activity activity) {
    }

    /** Test-only: the answer payV2 gives from now on (null restores "6001", not paid). */
    public static synchronized void setResultForTests(Map<String, String> result) {
        resultForTests = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (resultForTests != null) {
                return new HashMap<String, String>(resultForTests);
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
