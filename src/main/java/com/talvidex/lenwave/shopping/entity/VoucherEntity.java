package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 优惠券
 */
public class VoucherEntity implements Serializable{
    public static final int TYPE_NORMAL = 0; //普通优惠券
    public static final int TYPE_BUYFULLSENT = 1; //满减券
    public static final int TYPE_SINGLE = 2; //折扣券

    public int VoucherID; //优惠券编码
    /**
     * Categories is null until it is set.
     */
    public List<Integer> Categories; //优惠券适用分类
    public String Title; //优惠券标题
    /**
     * An unset Type reads 0, which equals TYPE_NORMAL.
     */
    public int Type; //优惠券类型（TYPE_NORMAL = 0，TYPE_BUYFULLSENT = 1，TYPE_SINGLE = 2）
    public Date StartTime; //优惠券有效时间段
    public Date EndTime; //优惠券有效时间段
    public float Purchase; //优惠券可使用金额
    public float Amount; //优惠券优惠额/折扣比例
    public int ID; //序号
    public int ArticleID; //关联产品ID
    public int State; //状态
    /**
     * isAvailable reads false until it is set.
     */
    public boolean isAvailable;
}
