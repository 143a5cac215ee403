/*
 * Serializable error report bundling device and app description strings with a message and stack
 * trace. Every field is a public String with no accessors, so numeric values such as SDK version
 * or density arrive as text.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 错误报告
 * 
 */
public class BugEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 软件版本
	 */
	public String Bug_Version;

	/**
	 * 手机品牌
	 */
	public String Bug_Brand;

	/**
	 * Android 版本
	 */
	public String Bug_Platform;

	/**
	 * 大小
	 */
	public String Bug_ScreenSize;

	/**
	 * 密度
	 */
	public String Bug_Density;

	/**
	 * IMEI
	 */
	public String Bug_IMEI;

	/**
	 * 制造商
	 */
	public String Bug_Manufacturer;

	/**
	 * 手机型号
	 */
	public String Bug_Model;

	/**
	 * SDK版本
	 */
	public String Bug_SdkVersion;

	/**
	 * 备注
	 */
	public String Bug_Message;

	/**
	 * 详细备注
	 */
	public String Bug_StackTrace;

	/**
	 * 手机号码
	 */
	public String Bug_Phonenum;
}
