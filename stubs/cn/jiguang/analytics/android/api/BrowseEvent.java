// Stand-in for the JAnalytics SDK's page-browse event (not served).
package cn.jiguang.analytics.android.api;

public class BrowseEvent extends Event {
    public BrowseEvent(String browseId, String browseName, String browseType, long browseDuration) {
        values.put("browseId", browseId);
        values.put("browseName", browseName);
        values.put("browseType", browseType);
        values.put("browseDuration", browseDuration);
    }
}
