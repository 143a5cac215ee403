package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单
 */
public class OrderEntity implements Serializable{
    public int Order_ID; //订单序号
    public String Order_TransactionCode; //交易号
    public int Order_UserID; //下单用户ID
    /**
     * The Date fields stay null until the matching event is set, for example Order_CancelTime on
     * an order that was never cancelled.
     */
    public Date Order_CreateTime; //下单时间
    public Date Order_CancelTime; //取消时间
    public int Order_Status; //订单当前状态
    /**
     * The amount comes from the items' Price × Quantity. For example, 9.9 × 2 plus 5.0 × 1 gives
     * 24.8.
     */
    public float Order_TotalAmount; //商品总金额（Sum(Amount*Quantity)）
    public String Order_PaymentSN; //支付交易号 微信：transactionid 支付宝：trade_no
    public String Order_PaymentSerialNumber; //支付单号 微信：out_trade_no 支付宝：OutTradeNo
    public int Order_Payment; //支付途径
    public String Order_PaymentSeller; //支付收款方 微信：appid 支付宝：seller_id
    public String Order_PaymentConsumer; //支付用户 微信：openid 支付宝：buyer_id/buyer_logn_id
    public Date Order_PaymentTime; //支付时间
    public int Order_AddressID; //收货地址ID
    public String Order_Recipient; //收货人
    public String Order_Phone; //收货人电话
    /**
     * These recipient and address fields mirror the Shipping_ fields of AddressEntity one for one.
     */
    public String Order_Country; //国家
    public String Order_Province; //省
    public String Order_City; //市
    public String Order_Area; //区
    public String Order_Address; //详细地址
    public String Order_Zipcode; //邮政编码
    /**
     * Reads 0 until it is set, and the voucher and points amounts likewise read 0.
     */
    public int Order_VoucherID; //使用的优惠券ID
    public float Order_VoucherAmount; //使用优惠券金额（抵消金额）
    public int Order_Points; //使用积分数
    public float Order_PointsAmount; //使用积分金额（抵消金额）
    public float Order_PostageAmount; //邮费
    public boolean Order_FreeMail; //是否包邮（如果该单可以免运费：1就填true，否则false）
    public float Order_CashAmount; //需要支付的现金金额
    public String Order_Demo; //买家留言
    public Date Order_DeliveryTime; //发货时间
    public String Order_ExpressName; //发货快递公司名称
    public String Order_ExpressBillNumber; //发货快递单号
    public String Order_ReturnReason; //拒收原因
    /**
     * Items is null until filled and can be empty.
     */
    public List<OrderItemEntity> Items; //订单商品
    public String Order_ExpressSystem;
}
