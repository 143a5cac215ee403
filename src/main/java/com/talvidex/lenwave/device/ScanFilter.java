/*
 * Holds the criteria BluetoothScanner uses to accept scan results; a null or empty string, or a
 * value of 0, means that criterion is skipped.
 */
package com.talvidex.lenwave.device;

/**
 * 蓝牙扫描属性设置
 */
public class ScanFilter {
    private String deviceName; //设备的名称
    /**
     * Compared with the advertisement's flagsA when greater than 0.
     */
    private int minType;
    private String address; //地址
    /**
     * Compared with the advertisement's minConnInterval when not 0.
     */
    private int deviceType; //设备的类型
    /**
     * Compared with the advertisement's maxConnInterval when not 0.
     */
    private int level; 
    private int maxLevel;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMinType(int minType) {
        this.minType = minType;
    }

    public int getMinType() {
        return minType;
    }

    public void setAddress(String address){ this.address = address; }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getAddress() {
        return address;
    }
}
