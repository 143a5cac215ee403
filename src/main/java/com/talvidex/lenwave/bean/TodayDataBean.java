/*
 * Keeps one user's stored daily summary for a device: goals, totals, per-shot counts, speed and
 * power figures, and the day it belongs to. It extends EntityBase so the afinal SQLite layer can
 * map it to a table, and it is Serializable so it can be passed whole. Most fields are private
 * behind plain accessors, but four are public and reachable either way. The day is held as three
 * ints, and isToday and isSameDay compare only those against a java.util.Date, never the todayDate
 * string.
 */
package com.talvidex.lenwave.bean;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TodayDataBean extends EntityBase implements Serializable {
	/**
	 * afinal's Transient marks this constant so the table mapping does not turn it into a column.
	 */
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * Public, yet also wrapped by getPower and setPower; both routes read and write the same
	 * field, as do the ones for maxFrequency, aveFrequency and critCount.
	 */
	public int power;

	public int maxFrequency ;

	public int aveFrequency ;
	
	public int critCount ;
	
	/** 用户ID */
	private String userId;

	/** 设备类型 **/
	private int deviceType;
	
	/**
	 * The explicit 0 equals Java's default, so a new bean reports target type 0 until it is set.
	 */
	private int targetType = 0;

	private int deviceLevel;
	private int todayBeatTimes; // 今日击打次数
	private int todayDuration;// 今日运动时间
	private double todayKaluli; // 今日消耗卡路里
	private String todayDate; // 今日日期
	/**
	 * year is the full calendar year, month runs 1 to 12 and day is the day of the month; the two
	 * date checks below rely on this layout.
	 */
	private int year;
	private int month;
	private int day;
	private int round;
	private double goalKaluli; // 目标卡路里
	private int goalBeatTimes; // 目标击打次数
	private int goalDuration; // 目标时长
	private int zhengCount;// 正拍次数
	private int fanCount;

	private int shangCount;// 上升球次数
	private int xiaCount;// 下降球次数

	private int maxSpeed;// 最高速度
	private int maxPower;// 最大力量

	/**
	 * Averages and sums have separate setters, and nothing in this class derives one from the
	 * other, so whoever fills the bean must keep them consistent.
	 */
	private int aveSpeed;// 平均速度
	private int avePower;// 平均力量
	private int sumSpeed;
	private int sumPower;
	private int gaoyuanCount;// 高远球次数
	private int koushaCount;// 扣杀球次数
	private int xiaoqiuCount;// 小球次数
	private int tiaoqiuCount;// 挑球次数
	private int diaoqiuCount;// 吊球次数
	private int pingchouCount;// 平抽球次数

	/**
	 * Kept as opaque strings; no method here parses or compares them.
	 */
	private String startTime;
	private String endTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public double getGoalKaluli() {
		return goalKaluli;
	}

	public void setGoalKaluli(double goalKaluli) {
		this.goalKaluli = goalKaluli;
	}

	public int getGoalBeatTimes() {
		return goalBeatTimes;
	}

	public void setGoalBeatTimes(int goalBeatTimes) {
		this.goalBeatTimes = goalBeatTimes;
	}

	public int getGoalDuration() {
		return goalDuration;
	}

	public void setGoalDuration(int goalDuration) {
		this.goalDuration = goalDuration;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public int getZhengCount() {
		return zhengCount;
	}

	public void setZhengCount(int zhengCount) {
		this.zhengCount = zhengCount;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getShangCount() {
		return shangCount;
	}

	public void setShangCount(int shangCount) {
		this.shangCount = shangCount;
	}

	public int getXiaCount() {
		return xiaCount;
	}

	public void setXiaCount(int xiaCount) {
		this.xiaCount = xiaCount;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

	public int getAveSpeed() {
		return aveSpeed;
	}

	public void setAveSpeed(int aveSpeed) {
		this.aveSpeed = aveSpeed;
	}

	public int getAvePower() {
		return avePower;
	}

	public void setAvePower(int avePower) {
		this.avePower = avePower;
	}

	public int getGaoyuanCount() {
		return gaoyuanCount;
	}

	public void setGaoyuanCount(int gaoyuanCount) {
		this.gaoyuanCount = gaoyuanCount;
	}

	public int getKoushaCount() {
		return koushaCount;
	}

	public void setKoushaCount(int koushaCount) {
		this.koushaCount = koushaCount;
	}

	public int getXiaoqiuCount() {
		return xiaoqiuCount;
	}

	public void setXiaoqiuCount(int xiaoqiuCount) {
		this.xiaoqiuCount = xiaoqiuCount;
	}

	public int getTiaoqiuCount() {
		return tiaoqiuCount;
	}

	public void setTiaoqiuCount(int tiaoqiuCount) {
		this.tiaoqiuCount = tiaoqiuCount;
	}

	public int getDiaoqiuCount() {
		return diaoqiuCount;
	}

	public void setDiaoqiuCount(int diaoqiuCount) {
		this.diaoqiuCount = diaoqiuCount;
	}

	public int getPingchouCount() {
		return pingchouCount;
	}

	public void setPingchouCount(int pingchouCount) {
		this.pingchouCount = pingchouCount;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public double getTodayKaluli() {
		return todayKaluli;
	}

	public void setTodayKaluli(double todayKaluli) {
		this.todayKaluli = todayKaluli;
	}

	public int getTodayBeatTimes() {
		return todayBeatTimes;
	}

	public void setTodayBeatTimes(int todayBeatTimes) {
		this.todayBeatTimes = todayBeatTimes;
	}

	public int getTodayDuration() {
		return todayDuration;
	}

	public void setTodayDuration(int todayDuration) {
		this.todayDuration = todayDuration;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getSumPower() {
		return sumPower;
	}

	public void setSumPower(int sumPower) {
		this.sumPower = sumPower;
	}

	public int getSumSpeed() {
		return sumSpeed;
	}

	public void setSumSpeed(int sumSpeed) {
		this.sumSpeed = sumSpeed;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getTodayDate() {
		return todayDate;
	}

	public void setTodayDate(String todayDate) {
		this.todayDate = todayDate;
	}

	public int getDeviceLevel() {
		return deviceLevel;
	}

	public void setDeviceLevel(int deviceLevel) {
		this.deviceLevel = deviceLevel;
	}

	/**
	 * Leaves every field at its default: null strings and zero numbers.
	 */
	public TodayDataBean() {
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}


	public int getCritCount() {
		return critCount;
	}

	public void setCritCount(int critCount) {
		this.critCount = critCount;
	}

	public int getAveFrequency() {
		return aveFrequency;
	}

	/**
	 * The parameter is named frequency, but it sets aveFrequency.
	 */
	public void setAveFrequency(int frequency) {
		this.aveFrequency = frequency;
	}

	public int getMaxFrequency() {
		return maxFrequency;
	}

	public void setMaxFrequency(int maxFrequency) {
		this.maxFrequency = maxFrequency;
	}

	/**
	 * Reads the device clock in the default time zone and converts Date's fields, since getYear
	 * counts from 1900 and getMonth counts from 0. For example, getYear 100 and getMonth 0 match a
	 * stored year 2000 and month 1, provided day also equals getDate.
	 */
	public boolean isToday() {
		Date todayDate = new Date();
		int year = todayDate.getYear() + 1900;
		int month = todayDate.getMonth();
		int day = todayDate.getDate();
		return year == this.getYear() && month + 1 == this.getMonth()
				&& day == this.getDay();
	}

	/**
	 * Applies the same conversion to the given date instead of now; a null date throws
	 * NullPointerException at the first getYear call. The locals shadow the fields, which is why
	 * the stored side is read through the getters.
	 */
	public boolean isSameDay(Date date) {
		int year = date.getYear() + 1900;
		int month = date.getMonth();
		int day = date.getDate();

		return this.getYear() == year && this.getMonth() == month + 1
				&& this.getDay() == day;
	}
}
