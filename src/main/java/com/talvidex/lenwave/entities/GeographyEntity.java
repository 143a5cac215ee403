/*
 * One point of a track: public latitude and longitude plus a suspended flag, with a
 * serialVersionUID kept out of both ORM mappings.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 轨迹上的一个点；suspended 为暂停时记录的点（画虚线）
 */
public class GeographyEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public boolean suspended;
}
