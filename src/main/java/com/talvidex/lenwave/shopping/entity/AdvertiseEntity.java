/*
 * Serializable advertisement record whose title, image URL and redirect URL are each reachable as
 * a public field and through a getter and setter.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

public class AdvertiseEntity implements Serializable{
    public String Title;//广告标题
    public String ImageUrl;//图片url
    public String RedirectUrl;//广告链接

    /**
     * OrderIndex has no getter or setter, so it is read and written only as a public field.
     */
    public int OrderIndex;  //排序

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getRedirectUrl() {
        return RedirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        RedirectUrl = redirectUrl;
    }
}
