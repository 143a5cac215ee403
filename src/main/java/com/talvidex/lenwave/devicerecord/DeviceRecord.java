/*
 * Mutable holder pairing a MyDeviceEntity with distance, rssi and score values; it has no logic.
 */
package com.talvidex.lenwave.devicerecord;

import com.talvidex.lenwave.entities.MyDeviceEntity;

public class DeviceRecord {
    public double distance;
    public int rssi;
    public int score;
    public MyDeviceEntity device;
}
