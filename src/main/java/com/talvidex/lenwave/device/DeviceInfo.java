/*
 * Describes one sports device: advertised name, type, hardware level, connection state, firmware
 * and software versions, battery and signal, plus an optional pending software version for
 * upgrades. Identity rests on the address, which defaults to "virtual". equals compares addresses
 * ignoring case, and hashCode hashes the lowercased address to match. getDeviceType falls back to
 * the name for devices with no level, and copyFrom refreshes one record from another while keeping
 * a stored id.
 */
package com.talvidex.lenwave.device;

import com.talvidex.lenwave.core.db.EntityBase;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.utils.Validator;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.annotation.sqlite.Transient;

public class DeviceInfo extends EntityBase implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private String name;
    private int deviceType;
    private int level;
    private int state;
    private Date time;
    private int firmwareVersion;
    private int softVersion;
    private int softSubVersion;
    private int requiredAuthorization;

    /**
     * Target software version, set by setNewVersion and compared with softVersion and
     * softSubVersion in isNewVersion.
     */
    @Transient
    private int newSoftVersion;
    @Transient
    private int newSoftSubVersion;

    @Transient
    private int batteryPercent;

    /**
     * For level 0 or below, one of four exact names, ignoring case, fixes the type, e.g. "LENWAVE
     * JUMP ROPE" gives 2; any other name, or a positive level, returns the stored deviceType.
     */
    public int getDeviceType() {
        // devices without a level are recognised by their name
        if (level <= 0) {
            if (!Validator.isEmpty(name)) {
                if ("Lenwave Badminton".equalsIgnoreCase(name)) {
                    return 1;
                }
                if ("Lenwave Tennies".equalsIgnoreCase(name)) {
                    return 4;
                }
                if ("Lenwave jump rope".equalsIgnoreCase(name)) {
                    return 2;
                }
                if ("Lenwave Pingpongbat".equalsIgnoreCase(name)) {
                    return 3;
                }
            }
        }
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stays "virtual" until a real address is set; isVirtual tests for exactly that value.
     */
    private String address = "virtual";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        if (firmwareVersion == 0xFF) {
            //不是合法的版本
            firmwareVersion = 0;
        }
        this.firmwareVersion = firmwareVersion;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(int softVersion) {
        // Mapping 255 to 0 makes firmwareExists see the version as missing and lets isNewVersion
        // compare against 0.
        if (softVersion == 0xFF) {
            //不是合法的版本
            softVersion = 0;
        }
        this.softVersion = softVersion;
    }

    public int getSoftSubVersion() {
        return softSubVersion;
    }

    public void setSoftSubVersion(int softSubVersion) {
        if (softSubVersion == 0xFF) {
            //不是合法的版本
            softSubVersion = 0;
        }

        this.softSubVersion = softSubVersion;
    }

    /**
     * Matches on getDeviceType, so a level-0 device typed only by its name matches a device whose
     * stored type is the same number.
     */
    public boolean equalsType(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo di = (DeviceInfo) o;
        return di.getDeviceType() == this.getDeviceType();
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isVirtual() {
        return "virtual".equals(address);

    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (!(o instanceof DeviceInfo)) {
            return false;
        }


        DeviceInfo di = (DeviceInfo) o;
        // An empty address on the other side never matches, even if this one is empty too.
        if (Validator.isEmpty(di.getAddress())) {
            return false;
        }

        return di.getAddress().equalsIgnoreCase(this.getAddress());
    }

    @Transient
    private int RSSI;

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public boolean firmwareExists() {
        return getSoftVersion() > 0 || getSoftSubVersion() > 0;
    }

    public void setNewVersion(int version, int subVersion) {
        newSoftVersion = version;
        newSoftSubVersion = subVersion;
    }

    /**
     * Formatted as major.minor, e.g. 2 and 5 give "2.5"; both parts are 0 until setNewVersion
     * runs.
     */
    public String getNewVersion() {
        return newSoftVersion + "." + newSoftSubVersion;
    }

    /**
     * Compares major, then minor: new 2.3 over 2.1 is true, 2.0 over 1.9 is true, 1.5 over 2.0 is
     * false, and equal versions are false.
     */
    public boolean isNewVersion() {
        if (newSoftVersion > softVersion) {
            return true;
        }

        if (newSoftVersion == softVersion) {
            return newSoftSubVersion > softSubVersion;
        }

        return false;
    }

    public boolean isConnected() {
        return state == 9 || state == 10;
    }

    public String getIdentity() {
        return IdentityEncoder.encode(this.address);
    }

    public boolean isEarlyDevice() {
        return level == 0;
    }

    /**
     * Needs the trailing space, so "Lenwave jump rope" passes while "Lenwave" and "LenwaveX" do
     * not.
     */
    public boolean startWithLenwave() {
        if (Validator.isEmpty(getName())) {
            return false;
        }
        return getName().startsWith("Lenwave ");
    }

    /**
     * Copies every field except the pending new version. The id is taken only when this record has
     * none (0 or less) and the source has one.
     */
    public void copyFrom(DeviceInfo deviceInfo) {
        name = deviceInfo.name;
        deviceType = deviceInfo.deviceType;
        level = deviceInfo.level;
        state = deviceInfo.state;
        RSSI = deviceInfo.RSSI;
        firmwareVersion = deviceInfo.firmwareVersion;
        softVersion = deviceInfo.softVersion;
        softSubVersion = deviceInfo.softSubVersion;
        address = deviceInfo.address;
        time = deviceInfo.time;
        batteryPercent = deviceInfo.batteryPercent;
        requiredAuthorization = deviceInfo.requiredAuthorization;
        if (id > 0) {
            return;
        }

        if (deviceInfo.id > 0) {
            id = deviceInfo.id;
        }
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public boolean requiredAuthorization() {
        return requiredAuthorization > 0;
    }

    public int getRequiredAuthorization() {
        return requiredAuthorization;
    }

    public void setRequiredAuthorization(int requiredAuthorization) {
        this.requiredAuthorization = requiredAuthorization;
    }

    @Override
    public int hashCode() {
        return address.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Firmware, software and sub-version joined by colons, e.g. 3, 1 and 2 give "3:1:2".
     */
    public String getFullVersion(){
        return this.firmwareVersion + ":" + this.getSoftVersion() + ":" + this.getSoftSubVersion();
    }
}
