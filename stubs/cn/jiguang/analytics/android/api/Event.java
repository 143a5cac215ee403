// Stand-in for the JAnalytics SDK's event base class (not served): holds the event's fields and the
// key/values added to it; toString() is what JAnalyticsInterface records.
package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Event {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Event addKeyValue(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
