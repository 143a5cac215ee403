/*
 * Serializable pairing of an advertisement list with a product list; the getters and setters
 * return and replace the list references themselves, not copies of the lists.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

public class ColumnEntity implements Serializable{
    public List<AdvertiseEntity> advertisement;
    public List<GoodsEntity> articles;

    public List<AdvertiseEntity> getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(List<AdvertiseEntity> advertisement) {
        this.advertisement = advertisement;
    }

    public List<GoodsEntity> getArticles() {
        return articles;
    }

    public void setArticles(List<GoodsEntity> articles) {
        this.articles = articles;
    }
}
