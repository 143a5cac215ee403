/*
 * One article recommended for a competition stage, with id, title, image URL, sale price and link,
 * all read through getters and never set in this class.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 赛事阶段推荐的商品
 *
 */
public class ConcoursPlanArticle implements Serializable {

	private int id;

	private String title;

	private String image_url;

	/**
	 * 售价（元）
	 */
	private float sale_price;

	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage_url() {
		return image_url;
	}

	public float getSale_price() {
		return sale_price;
	}

	public String getUrl() {
		return url;
	}
}
