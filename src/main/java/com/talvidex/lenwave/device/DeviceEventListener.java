package com.talvidex.lenwave.device;

/**
 * 设备监听器
 */
public interface DeviceEventListener {
}
