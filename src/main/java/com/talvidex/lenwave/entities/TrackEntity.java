/*
 * Serializable track built from two lists, location points and time segments with altitude and
 * speed; nothing here ties an entry in one list to an entry in the other.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TrackEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 地理位置（经纬度）集合
	 */
	public List<GeographyEntity> geography;
	/**
	 * 时间信息对应的海拔速度信息
	 */
	public List<SegmentEntity> segment;
}
