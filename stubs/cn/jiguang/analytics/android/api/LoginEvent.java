// Stand-in for the JAnalytics SDK's login event (not served).
package cn.jiguang.analytics.android.api;

public class LoginEvent extends Event {
    public LoginEvent(String loginMethod, boolean loginSuccess) {
        values.put("loginMethod", loginMethod);
        values.put("loginSuccess", loginSuccess);
    }
}
