/*
 * Public serializable fields for one advertisement: its id, its redirect, click and banner URLs,
 * its title, its start and end times kept as strings, and its order and location.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 广告
 * 
 */
public class AdvertisementEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	public int Advertisement_Id;
	public String Advertisement_RedirectUrl;
	public String Advertisement_ClickUrl;
	public String Advertisement_BannerUrl;
	public String Advertisement_Title;
	public String Advertisement_EndTime;
	public String Advertisement_StartTime;
	public int Advertisement_Order;
	public String Advertisement_Location;
}
