// Stand-in for MobTech's SMSSDK (SMS verification service, not served).
// Results reach every registered EventHandler.afterEvent on the main thread. System property:
//   stub.sms.code  the verification code that getVerificationCode "sends" (remembered for that
//                  zone + phone) and that submitVerificationCode checks: the right code for a phone
//                  that was sent one -> RESULT_COMPLETE, anything else -> error result with a
//                  Throwable. Unset -> getVerificationCode fails (no SMS can be sent).
// Supported countries come from the small built-in COUNTRIES list (name, zone, id, phone rule).
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    /** Stand-in data: {pinyin group, name, zone, id, phone rule}. */
    public static final String[][] COUNTRIES = {
            {"A", "澳大利亚", "61", "1", "^4\\d{8}$"},
            {"D", "德国", "49", "2", "^1\\d{9,10}$"},
            {"F", "法国", "33", "3", "^[67]\\d{8}$"},
            {"H", "韩国", "82", "4", "^1\\d{8,9}$"},
            {"J", "加拿大", "1", "5", "^\\d{10}$"},
            {"M", "美国", "1", "6", "^\\d{10}$"},
            {"M", "马来西亚", "60", "7", "^1\\d{8,9}$"},
            {"R", "日本", "81", "8", "^[789]0\\d{8}$"},
            {"X", "新加坡", "65", "9", "^[89]\\d{7}$"},
            {"X", "香港", "852", "10", "^[569]\\d{7}$"},
            {"Y", "英国", "44", "11", "^7\\d{9}$"},
            {"Z", "中国", "86", "42", "^1[3-9]\\d{9}$"},
            {"Z", "中国台湾", "886", "12", "^9\\d{8}$"},
            {"Z", "中国澳门", "853", "13", "^6\\d{7}$"},
    };

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> sentCodes = new HashMap<String, String>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (String[] c : COUNTRIES) {
            HashMap<String, Object> country = new HashMap<String, Object>();
            country.put("zone", c[2]);
            country.put("rule", c[4]);
            list.add(country);
        }
        deliver(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    /** {name, zone, id} of the country with this id, or null. */
    public static String[] getCountry(String id) {
        for (String[] c : COUNTRIES) {
            if (c[3].equals(id)) {
                return new String[]{c[1], c[2], c[3]};
            }
        }
        return null;
    }

    public static void getVerificationCode(String zone, String phone) {
        String code = System.getProperty("stub.sms.code");
        if (code == null || code.isEmpty()) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("短信发送失败: stub.sms.code 未设置"));
            return;
        }
        synchronized (sentCodes) {
            sentCodes.put(key(zone, phone), code);
        }
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String zone, String phone, String code) {
        String sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(key(zone, phone));
        }
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", zone(zone));
            data.put("phone", phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static String key(String zone, String phone) {
        return zone(zone) + " " + phone;
    }

    private static String zone(String zone) {
        String z = zone == null ? "" : zone.trim();
        return z.startsWith("+") ? z.substring(1) : z;
    }

    private static void deliver(final int event, final int result, final Object data) {
        final List<EventHandler> targets = new ArrayList<EventHandler>(handlers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
