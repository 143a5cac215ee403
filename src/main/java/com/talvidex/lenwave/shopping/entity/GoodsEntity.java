/*
 * Serializable product record that holds status, URLs, ID, title, intro, special price, details,
 * main image, SKU codes, stock count and poster URL. Each value is a public field that also has a
 * getter and setter. CartItemEntity.parseGoodsEntity reads the status, URL, ID, title, intro,
 * price and image through these getters to build a cart item.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodsEntity implements Serializable{

    /**
     * These are the status values for Article_Status: 1 for on sale, 2 for off the shelf and 3 for
     * deleted. Article_Status is a plain int, and this class does not restrict it to these three
     * values.
     */
    public static final int Sale = 1;//在售状态
    public static final int SaleOut = 2;//下架状态
    public static final int Deleted = 3;//已经删除
    /**
     * Copied unchanged into CartItemEntity.Cart_ArticleStatus when a product is converted into a
     * cart item.
     */
    public int Article_Status;

    public String Article_Url;//商品详情url

    public int Article_ID;//商品id
    public String Article_Title;//商品标题
    public String Article_Intro;//商品简介
    /**
     * Kept as a float and carried into the cart item's Cart_ArticleSpecialPrice as the same float
     * value.
     */
    public float Article_SpecialPrice;//商品特价
    public String Article_Details;//商品详情
    public String Article_Image_Url;//商品主图url

    /**
     * getArticle_SKUs and setArticle_SKUs return and store this array reference itself, so any
     * change made to the array is also seen through the entity.
     */
    public String[] Article_SKUs;//商品规格码
    public int Article_StockCount;//商品库存

    /**
     * parseGoodsEntity copies neither the poster URL nor the details, SKU array or stock count
     * into the cart item.
     */
    public String Article_Poster_Url;



    public int getArticle_Status() {
        return Article_Status;
    }

    public void setArticle_Status(int article_Status) {
        Article_Status = article_Status;
    }

    public String getArticle_Url() {
        return Article_Url;
    }

    public void setArticle_Url(String article_Url) {
        Article_Url = article_Url;
    }

    public int getArticle_ID() {
        return Article_ID;
    }

    public void setArticle_ID(int article_ID) {
        Article_ID = article_ID;
    }

    public String getArticle_Title() {
        return Article_Title;
    }

    public void setArticle_Title(String article_Title) {
        Article_Title = article_Title;
    }

    public String getArticle_Intro() {
        return Article_Intro;
    }

    public void setArticle_Intro(String article_Intro) {
        Article_Intro = article_Intro;
    }

    public float getArticle_SpecialPrice() {
        return Article_SpecialPrice;
    }

    public void setArticle_SpecialPrice(float article_SpecialPrice) {
        Article_SpecialPrice = article_SpecialPrice;
    }

    public String getArticle_Details() {
        return Article_Details;
    }

    public void setArticle_Details(String article_Details) {
        Article_Details = article_Details;
    }

    public String getArticle_Image_Url() {
        return Article_Image_Url;
    }

    public void setArticle_Image_Url(String article_Image_Url) {
        Article_Image_Url = article_Image_Url;
    }

    public String[] getArticle_SKUs() {
        return Article_SKUs;
    }

    public void setArticle_SKUs(String[] article_SKUs) {
        Article_SKUs = article_SKUs;
    }

    public int getArticle_StockCount() {
        return Article_StockCount;
    }

    public void setArticle_StockCount(int article_StockCount) {
        Article_StockCount = article_StockCount;
    }

    public String getArticle_Poster_Url() {
        return Article_Poster_Url;
    }

    public void setArticle_Poster_Url(String article_Poster_Url) {
        Article_Poster_Url = article_Poster_Url;
    }
}
