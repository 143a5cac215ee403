/*
 * Stores one image attached to a talk for the local database through EntityBase: talk id, original
 * and small URLs, thumbnail height and width, display order and a classification string. The
 * stored fields are public and mirrored by getters and setters.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class ImageEntity extends EntityBase implements Serializable  {

    @Transient
    private static final long serialVersionUID = 1L;
    public int Talk_Id;
	public String Image_OriginalUrl;
	public String Image_SmallUrl;
	public int Image_ThumbnailHeight;
	public int Image_ThumbnailWidth;
	public int Image_Order;
	public String Talk_Classification;

	@Transient
	public int width;

	@Transient
	public int height;

	@Transient
	public int x;

	@Transient
	public int y;

	/**
	 * Getters and setters read and write the public fields directly, with no validation.
	 */
	public int getTalk_Id() {
		return Talk_Id;
	}

	public void setTalk_Id(int talk_Id) {
		Talk_Id = talk_Id;
	}

	public String getImage_OriginalUrl() {
		return Image_OriginalUrl;
	}

	public void setImage_OriginalUrl(String image_OriginalUrl) {
		Image_OriginalUrl = image_OriginalUrl;
	}

	public String getImage_SmallUrl() {
		return Image_SmallUrl;
	}

	public void setImage_SmallUrl(String image_SmallUrl) {
		Image_SmallUrl = image_SmallUrl;
	}

	public int getImage_ThumbnailHeight() {
		return Image_ThumbnailHeight;
	}

	public void setImage_ThumbnailHeight(int image_ThumbnailHeight) {
		Image_ThumbnailHeight = image_ThumbnailHeight;
	}

	public int getImage_ThumbnailWidth() {
		return Image_ThumbnailWidth;
	}

	public void setImage_ThumbnailWidth(int image_ThumbnailWidth) {
		Image_ThumbnailWidth = image_ThumbnailWidth;
	}

	public int getImage_Order() {
		return Image_Order;
	}

	public void setImage_Order(int image_Order) {
		Image_Order = image_Order;
	}

	public String getTalk_Classification() {
		return Talk_Classification;
	}

	public void setTalk_Classification(String talk_Classification) {
		Talk_Classification = talk_Classification;
	}

}
