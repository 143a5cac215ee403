/*
 * Holds the header record of one multi-device competition: its UUID, user, device type, game mode
 * and mode argument, start time and number of devices, saved through EntityBase. Only the UUID,
 * mode, argument and start time can be read back here; user name, device type and device count
 * have setters only.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.util.Date;

/**
 * 一场竞技（多台跳绳同时比赛）的记录（蓝牙库 FinalDb）；各设备的成绩按 inningUUid 存在 CompetitiveDeviceData。
 */
public class CompetitiveInning extends EntityBase {

	private String inningUUid;
	private String userName;
	private int deviceType;
	/**比赛模式*/
	private int gameMode;
	/**模式参数（目标次数或时长）*/
	private int gameArgs;
	/**
	 * startTime is java.util.Date from the import, not this package's own Date class of the same
	 * name.
	 */
	private Date startTime;
	/**参赛设备数*/
	private int number;

	public String getInningUUid() {
		return inningUUid;
	}

	public void setInningUUid(String inningUUid) {
		this.inningUUid = inningUUid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getGameMode() {
		return gameMode;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	public int getGameArgs() {
		return gameArgs;
	}

	public void setGameArgs(int gameArgs) {
		this.gameArgs = gameArgs;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
