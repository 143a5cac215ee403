/*
 * Serializable video listing: an id, a title, a media address and an external address, a poster,
 * and view, like and comment counters. Each is a public field with a matching getter and setter
 * that read and write it without checks.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class VideoEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public int Id;
	public String Title;
	public String Url;
	public int ViewCount;
	public String Poster;
	public int LikedCount;
	public int CommCount;
	/**
	 * Url and ExternalUrl are kept as separate fields, and nothing here picks one over the other.
	 */
	public String ExternalUrl;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public int getViewCount() {
		return ViewCount;
	}
	public void setViewCount(int viewCount) {
		ViewCount = viewCount;
	}
	public String getPoster() {
		return Poster;
	}
	public void setPoster(String poster) {
		Poster = poster;
	}
	public int getLikedCount() {
		return LikedCount;
	}
	public void setLikedCount(int likedCount) {
		LikedCount = likedCount;
	}
	public int getCommCount() {
		return CommCount;
	}
	public void setCommCount(int commCount) {
		CommCount = commCount;
	}
	public String getExternalUrl() {
		return ExternalUrl;
	}
	public void setExternalUrl(String externalUrl) {
		ExternalUrl = externalUrl;
	}
}
