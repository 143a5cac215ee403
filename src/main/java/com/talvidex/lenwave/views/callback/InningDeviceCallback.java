/*
 * Delivers one inning together with the device data bean that goes with it, or an error message.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.entities.InningEntity;

public interface InningDeviceCallback {
    void onInningLoaded(InningEntity inningEntity, DeviceDataBean deviceInfo);
    void onError(String errMsg);
}
