/*
 * Single holder for the device the app works with: the selected device once one is set, otherwise
 * a default device created with type 1.
 */
package com.talvidex.lenwave.device;

/**
 * 设备的Holder
 */
public class DeviceInfoHolder {
    private DeviceInfo selectedDevice;
    private DeviceInfo defaultDevice;
    private static DeviceInfoHolder instance;

    public static DeviceInfoHolder getInstance() {
        if (instance == null) {
            instance = new DeviceInfoHolder();
        }
        return instance;
    }

    private DeviceInfoHolder() {
        defaultDevice = new DeviceInfo();
        defaultDevice.setName("兰威羽拍");
        defaultDevice.setDeviceType(1);
    }

    public void setSelectedDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            // A selection can be replaced but never cleared, so after the first call the default
            // is no longer returned.
            throw new NullPointerException("deviceInfo");
        }
        selectedDevice = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return getCurrentDevice();
    }

    public DeviceInfo getCurrentDevice() {
        return selectedDevice == null ? defaultDevice : selectedDevice;
    }

    public void setDefaultDevice(DeviceInfo deviceInfo) {
        // Null is accepted here, and then getCurrentDevice returns null until a device is
        // selected.
        defaultDevice = deviceInfo;
    }
}
