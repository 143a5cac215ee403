/*
 * Serializable per-device result for one round: counts, duration, round identifier, device MAC and
 * name, state and stumble count. Equality and hashing depend only on the MAC address, ignoring
 * case. As a result, sets and maps treat two entries from the same device as one, whatever their
 * other fields.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.Locale;

import net.tsz.afinal.annotation.sqlite.Transient;

public class CompetitiveDeviceData extends EntityBase implements Serializable {
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	private int counts;
	private int duration;
	private String inningUuid;
	private String deviceMac;
	private String deviceName;
	private int competitiveState;
	/**
	 * The afinal ORM does not store this field, but it is still part of Java serialization, since
	 * Transient here is an annotation, not the keyword.
	 */
	@Transient
	private long scanTime;
	private int stumbleCount;

	/**次数*/
	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	/**持续的时间（秒）*/
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**用户id和场次的唯一主键（上传接口须提交）*/
	public String getInningUuid() {
		return inningUuid;
	}

	public void setInningUuid(String inningUuid) {
		this.inningUuid = inningUuid;
	}

	/**设备MAC地址*/
	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	/**设备名称*/
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**实时状态*/
	public int getCompetitiveState() {
		return competitiveState;
	}

	public void setCompetitiveState(int competitiveState) {
		this.competitiveState = competitiveState;
	}

	public long getScanTime() {
		return scanTime;
	}

	public void setScanTime(long scanTime) {
		this.scanTime = scanTime;
	}


	/**摔跤次数*/
	public int getStumbleCount() {
		return stumbleCount;
	}

	public void setStumbleCount(int stumbleCount) {
		this.stumbleCount = stumbleCount;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof CompetitiveDeviceData)) {
			return false;
		}
		CompetitiveDeviceData data = (CompetitiveDeviceData) obj;
		// Calls getDeviceMac on this object, so a null MAC here throws NullPointerException; a
		// null MAC on the other object returns false.
		return this.getDeviceMac().equalsIgnoreCase(data.deviceMac);
	}

	@Override
	public int hashCode() {
		// Lower-casing in Locale.ROOT makes "AA:BB" and "aa:bb" hash alike, matching
		// equalsIgnoreCase; a null MAC hashes to 0.
		return deviceMac == null ? 0 : deviceMac.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
	}
}
