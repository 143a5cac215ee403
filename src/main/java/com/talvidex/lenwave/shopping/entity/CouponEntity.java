/*
 * Serializable voucher list result carrying TotalRows and Count beside the VoucherEntity list.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券
 */
public class CouponEntity implements Serializable{
    public int TotalRows;
    public int Count;
    public List<VoucherEntity> List;
}
