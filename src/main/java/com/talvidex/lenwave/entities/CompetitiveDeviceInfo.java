/*
 * Holds one device's snapshot for a competition: hardware fields copied from a DeviceInfo, plus a
 * user name and competitive state that belong only to this entity. copyFrom pulls the device
 * fields in, and it takes the source id only when this object has no positive id yet. Fields
 * marked @Transient, such as batteryPercent and RSSI, are left out of the afinal SQLite mapping.
 * They still travel through Java serialization, because the annotation is not the transient
 * keyword. equals identifies a device by its address, compared without regard to case.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.utils.Validator;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class CompetitiveDeviceInfo extends EntityBase implements Serializable{
	
	 @Transient
	private static final long serialVersionUID = 1L;

	/**
	 * The four codes below describe values of competitiveState; neither the setter nor the public
	 * field checks a value against them.
	 */
	@Transient
	public static final int COMPETITIVE_STATE_NOT_READY = 0;//比赛未准备好
	
	@Transient
	public static final int COMPETITIVE_STATE_READY = 1;//已准备好
	
	@Transient
	public static final int COMPETITIVE_STATE_OFFLINE = 2;//下线
	
	@Transient
	public static final int COMPETITIVE_STATE_NOT_RESET = 3;//未重置
	
	/**
	 * 用户名
	 */
	 private String userName;
	
	/**
	 * 比赛状态
	 */
	public  int competitiveState;
	
    
   
    
   

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	

	/**
	 * competitiveState is public, so callers can skip this getter and its setter; both routes use
	 * the same field.
	 */
	public int getCompetitiveState() {
		return competitiveState;
	}

	public void setCompetitiveState(int competitiveState) {
		this.competitiveState = competitiveState;
	}

	/**
	 * Device name
	 */
	private String name;

	/**
	 * 设备类型
	 */
	private int deviceType;

	/**
	 * Battery level
	 */
	private int level;

	/**
	 * Device current state
	 */
	private int state;

	/**
	 * Firmware version
	 */
	private int firmwareVersion;

	/**
	 * Software version
	 */
	private int softVersion;

	/**
	 * Software subversion
	 */
	private int softSubVersion;

	/**
	 * Device MAC address
	 */
	 private String address = "virtual";

	/**
	 * Device battery level
	 */
	@Transient
	private int batteryPercent;

	/**
	 * Received Sign Strength Indication
	 */
	@Transient
	private int RSSI;

	/**
	 * Timestamp ,the current time before the last read from
	 */
	private java.util.Date time;
	
	
	public CompetitiveDeviceInfo() {
	}
	
	
	
	

	
	/**
	 * 得到设备MAC地址
	 */
	public String getAddress(){
		// Returns "virtual" until setAddress or copyFrom replaces it; copyFrom stores whatever the
		// source holds, including null.
		return address;
	}
	
	/**
	 * 拷贝信息,除了用户和比赛状态信息
	 * @param info
	 */
	public void copyFrom(DeviceInfo info) {
		// Every copied field is overwritten unconditionally, so zero or null values in info
		// replace what this object held; only id gets the guarded copy below.
		this.name = info.getName();
		this.deviceType = info.getDeviceType();
		this.level = info.getLevel();
		this.state = info.getState();
		this.RSSI = info.getRSSI();
		this.firmwareVersion = info.getFirmwareVersion();
		this.softVersion = info.getSoftVersion();
		this.softSubVersion = info.getSoftSubVersion();
		this.address = info.getAddress();
		this.time = info.getTime();
		this.batteryPercent = info.getBatteryPercent();
		// A positive id is kept; otherwise the source id is adopted only if positive. With this.id
		// 0 and info.id 7 the result is 7, with this.id 3 it stays 3, and if both are 0 it stays
		// 0.
		if(this.id>0) return;
		if(info.id>0) this.id = info.id;
	}
	
	/**
	 * 得到设备名称
	 */
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public int getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(int softVer) {
		this.softVersion = softVer;
	}
	public int getSoftSubVersion() {
		return softSubVersion;
	}
	public void setSoftSubVersion(int softSubVer) {
		this.softSubVersion = softSubVer;
	}

	
	/**
	 * 得到电池电量
	 */
	public int getBatteryPercent() {
		return batteryPercent;
	}
	
	public void setBatteryPercent(int percent) {
		this.batteryPercent = percent;
	}
	/**
	 * 得到信号强度
	 */
	public int getRSSI() {
		return RSSI;
	}
	public void setRSSI(int rSSI) {
		RSSI = rSSI;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * 扫描到设备的时间
	 */
	public java.util.Date getTime() {
		return time;
	}
	
	public void setTime(java.util.Date time) {
		this.time = time;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only a DeviceInfo with a non-empty address can compare equal; null or any other type
		// returns false.
		if (obj == null)		
			return false;
		if (!(obj instanceof DeviceInfo))
			return false;
		DeviceInfo item = (DeviceInfo) obj;
		if (Validator.isEmpty(item.getAddress()))
			return false;
		// Addresses match ignoring case, so "AA:BB" and "aa:bb" count as one device; if this
		// object's own address is null, equalsIgnoreCase returns false.
		return item.getAddress().equalsIgnoreCase(getAddress());
	}
	
}
