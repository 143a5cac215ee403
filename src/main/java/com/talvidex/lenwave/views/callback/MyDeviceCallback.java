package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.MyDeviceEntity;

import java.util.List;

/**
 * The device list and the device count are reported through separate methods.
 */
public interface MyDeviceCallback {
    void onDevicesLoaded(List<MyDeviceEntity> myDeviceEntities);
    void onDeviceCount(int count);
}
