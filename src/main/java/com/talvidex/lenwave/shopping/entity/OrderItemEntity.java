package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 订单项
 */
public class OrderItemEntity implements Serializable{
    public int OrderItem_ID; //序号
    public int OrderItem_UserId; //用户ID
    public int OrderItem_OrderId; //订单ID
    public int OrderItem_ArticleID; //商品ID
    /**
     * This is the unit price. The line total is Price × Quantity, e.g. 12.5 × 3 = 37.5.
     */
    public float OrderItem_Price; //商品单价
    public String OrderItem_SKU; //商品规格码
    public int OrderItem_Quantity; //购买数量
    public String OrderItem_ArticleTitle; //商品标题
    public String OrderItem_Url; //商品详细页地址
    public String OrderItem_ImageUrl; //商品主图地址
}
