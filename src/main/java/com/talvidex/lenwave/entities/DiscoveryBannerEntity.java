/*
 * A discovery category paired with its events, held in public fields that callers read directly.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 发现页的一个分类及其赛事（Official/Home）
 */
public class DiscoveryBannerEntity implements Serializable {
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public CatEntity cat;

	public List<EventsEntity> events;
}
