package com.talvidex.lenwave.device.session;

import android.os.Build;

import cn.jiguang.analytics.android.api.BrowseEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.DeviceIdHelper;

/**
 * <p>BrowseTracker
 * <p>描述：页面浏览统计，这里使用极光进行统计
 * <p>
 */
public class BrowseTracker {
    protected long startTime;

    /**
     * Call onStarted() first. Otherwise startTime is 0 and the duration counts from the epoch.
     */
    protected void sendEvent(String pageName,String eventLabel, String deviceName, String
            firmwareVersion) {

        DeviceIdHelper helper = new DeviceIdHelper(SportApplication.getContext());
        long duration = System.currentTimeMillis() - startTime;

        BrowseEvent event = new BrowseEvent(pageName, "connect device " + deviceName,
                eventLabel, duration / 1000);
        event.addKeyValue("Phone_Id", helper.getDeviceId().toString())
                .addKeyValue("Android_Model", Build.MODEL)
                .addKeyValue("Firmware_Version", firmwareVersion);

        JAnalyticsInterface.onEvent(SportApplication.getContext(), event);
    }

    protected void onStarted() {
        // Marks the start of the page view that sendEvent measures.
        startTime = System.currentTimeMillis();
    }
}
