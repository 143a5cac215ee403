/*
 * Serializable grouping of the points offer and the voucher list result.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 优惠信息
 */
public class DiscountEntity implements Serializable{
    public PointsEntity Points;
    public CouponEntity Voucher;
}
