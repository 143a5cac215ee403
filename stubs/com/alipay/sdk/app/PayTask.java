// Stand-in for the Alipay SDK's PayTask (needs the Alipay app and service, not served).
// Pay answers unpaid: payV2 returns resultStatus "6001" (user cancelled) with a memo and an empty
// result. Nothing in the app or the stand-ins can change that; only test code may set another
// answer, by writing the private field "paid" itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (paid != null) {
            return new HashMap<String, String>(paid);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
