package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 领券中心
 */
public class VoucherCenterEntity implements Serializable
{
    public int Center_Id;
    public int Center_VoucherId; //优惠券模板ID
    public String Center_VoucherImageUrl; //优惠券主题图片地址
    public String Center_VoucherTitle; //优惠券标题
    public float Center_VoucherPurchase; //优惠券可使用金额
    public float Center_VoucherAmount; //优惠券优惠额/折扣比例
    public int Center_VoucherType;
    public int Center_VoucherCount; //优惠券总发行量
    /**
     * The VOUCHER_ constants below run from 1 to 5, so the default value 0 matches none of them.
     */
    public int Center_VoucherState; //状态
    public int Center_VoucherClaim; //已领取数量
    public boolean Center_Claimed; //是否已领取
    /**
     * The two Center_Voucher times bound when the voucher is valid. Center_StartTime and
     * Center_EndTime form a separate window.
     */
    public Date Center_VoucherStartTime; //优惠券有效时间段
    public Date Center_VoucherEndTime; //优惠券有效时间段
    public Date Center_StartTime; //抢券活动开放领取时间段
    public Date Center_EndTime; //抢券活动开放领取时间段
    public int Center_Order; //排序号
    public int Center_Category;

    public static final int VOUCHER_WILL = 1;

    /// <summary>
    /// 抢券中
    /// </summary>
    public static final int VOUCHER_ROBBING = 2;

    /// <summary>
    /// 抢完了
    /// </summary>
    public static final int VOUCHER_ROB_OUT = 3;

    /// <summary>
    /// 已结束
    /// </summary>
    public static final int VOUCHER_OVER = 4;

    /// <summary>
    /// 已拥有
    /// </summary>
    public static final int VOUCHER_OWNED = 5;
}
