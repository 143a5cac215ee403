package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.MyDeviceEntity;

import java.util.List;

/**
 * The device list and the Ret code of a bind, unbind or note update (-1 when the request failed)
 * are reported through separate methods.
 */
public interface MyDeviceCallback {
    void onDevicesLoaded(List<MyDeviceEntity> myDeviceEntities);
    void onDeviceResult(int ret);
}
