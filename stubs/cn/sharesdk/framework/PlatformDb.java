// Stand-in for ShareSDK's PlatformDb (not served): the signed-in account of a Platform. Platform.showUser
// fills it from the stub.auth.<Name>.* system properties (see Platform); until then every value is null.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, Object> values = new HashMap<String, Object>();

    void set(Map<String, Object> account) {
        values.clear();
        values.putAll(account);
    }

    private String get(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String getUserId() {
        return get("userId");
    }

    public String getToken() {
        return get("token");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }
}
