/*
 * Serializable cart line item that stores a product's ID, title, intro, special price, URLs,
 * status and SKU along with the cart quantity, cart ID and a selection flag. It is filled either
 * by copying another cart item field by field or by converting a GoodsEntity with a chosen
 * quantity and SKU. Getters and setters expose every field except isSelected.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

public class CartItemEntity implements Serializable{

    public int Cart_ArticleID;//商品id

    public String Cart_ArticleTitle;//商品标题
    public String Cart_ArticleIntro;//商品简介
    public float Cart_ArticleSpecialPrice;//商品特价
    public String Cart_ArticleUrl;//商品详情url
    public String Cart_ArticleImageUrl;//商品主图url

    public int Cart_Count;//购物车数量
    public int Cart_ID;//购物车id
    public String Cart_SKU;//商品SKU码

    /**
     * Holds a product status copied from GoodsEntity.Article_Status, whose constants Sale, SaleOut
     * and Deleted are 1, 2 and 3.
     */
    public int Cart_ArticleStatus;

    /**
     * Defaults to unselected; parseGoodsEntity sets it to true, while copyCartItemEntity leaves it
     * as it was.
     */
    public boolean isSelected = false;//是否选中

    //复制商品实体
    public void copyCartItemEntity(CartItemEntity cartItemEntity){
        // Copies every product and cart field from the given item except isSelected, so the target
        // keeps its own selection state; the argument must be non-null.
        Cart_ArticleID = cartItemEntity.Cart_ArticleID;
        Cart_ArticleTitle = cartItemEntity.Cart_ArticleTitle;
        Cart_ArticleIntro = cartItemEntity.Cart_ArticleIntro;
        Cart_ArticleSpecialPrice = cartItemEntity.Cart_ArticleSpecialPrice;
        Cart_ArticleImageUrl = cartItemEntity.Cart_ArticleImageUrl;
        Cart_Count = cartItemEntity.Cart_Count;
        Cart_ID = cartItemEntity.Cart_ID;
        Cart_SKU = cartItemEntity.Cart_SKU;
        Cart_ArticleUrl = cartItemEntity.Cart_ArticleUrl;
        Cart_ArticleStatus = cartItemEntity.Cart_ArticleStatus;
    }

    //转换商品实体
    public void parseGoodsEntity(GoodsEntity goodsEntity,int quantity,String sku){
        // Reads the product fields through GoodsEntity getters, so goodsEntity must be non-null.
        Cart_ArticleID = goodsEntity.getArticle_ID();
        Cart_ArticleTitle = goodsEntity.getArticle_Title();
        Cart_ArticleIntro = goodsEntity.getArticle_Intro();
        Cart_ArticleSpecialPrice = goodsEntity.getArticle_SpecialPrice();
        Cart_ArticleImageUrl = goodsEntity.getArticle_Image_Url();
        // Quantity and SKU come from the caller, not the product, so one product can yield items
        // with different counts and specification codes.
        Cart_Count = quantity;
        // An item built from a product starts with cart ID 0 instead of keeping any earlier value,
        // until setCart_ID assigns one.
        Cart_ID = 0;
        Cart_SKU = sku;
        Cart_ArticleUrl = goodsEntity.getArticle_Url();
        Cart_ArticleStatus = goodsEntity.getArticle_Status();
        // A freshly converted item starts selected, unlike the field default of false.
        isSelected = true;
    }

    public int getCart_ArticleStatus() {
        return Cart_ArticleStatus;
    }

    public void setCart_ArticleStatus(int cart_ArticleStatus) {
        Cart_ArticleStatus = cart_ArticleStatus;
    }

    public int getCart_ArticleID() {
        return Cart_ArticleID;
    }

    public void setCart_ArticleID(int cart_ArticleID) {
        Cart_ArticleID = cart_ArticleID;
    }

    public String getCart_ArticleTitle() {
        return Cart_ArticleTitle;
    }

    public void setCart_ArticleTitle(String cart_ArticleTitle) {
        Cart_ArticleTitle = cart_ArticleTitle;
    }

    public String getCart_ArticleIntro() {
        return Cart_ArticleIntro;
    }

    public void setCart_ArticleIntro(String cart_ArticleIntro) {
        Cart_ArticleIntro = cart_ArticleIntro;
    }

    public float getCart_ArticleSpecialPrice() {
        return Cart_ArticleSpecialPrice;
    }

    public void setCart_ArticleSpecialPrice(float cart_ArticleSpecialPrice) {
        Cart_ArticleSpecialPrice = cart_ArticleSpecialPrice;
    }

    public String getCart_ArticleUrl() {
        return Cart_ArticleUrl;
    }

    public void setCart_ArticleUrl(String cart_ArticleUrl) {
        Cart_ArticleUrl = cart_ArticleUrl;
    }

    public String getCart_ArticleImageUrl() {
        return Cart_ArticleImageUrl;
    }

    public void setCart_ArticleImageUrl(String cart_ArticleImageUrl) {
        Cart_ArticleImageUrl = cart_ArticleImageUrl;
    }

    public int getCart_Count() {
        return Cart_Count;
    }

    public void setCart_Count(int cart_Count) {
        Cart_Count = cart_Count;
    }

    public int getCart_ID() {
        return Cart_ID;
    }

    public void setCart_ID(int cart_ID) {
        Cart_ID = cart_ID;
    }

    public String getCart_SKU() {
        return Cart_SKU;
    }

    public void setCart_SKU(String cart_SKU) {
        Cart_SKU = cart_SKU;
    }
}
