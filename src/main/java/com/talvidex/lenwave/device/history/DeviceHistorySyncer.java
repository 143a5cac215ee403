package com.talvidex.lenwave.device.history;

import android.app.Activity;

/**
 * Server history download for the speed ball (device type 5). Its innings carry the same server
 * fields as the badminton ones, so the day-by-day merge of HistoryInningSyncer applies unchanged.
 */
public class DeviceHistorySyncer extends HistoryInningSyncer {

    public DeviceHistorySyncer(Activity activity) {
        super(activity);
    }
}
