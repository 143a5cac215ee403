/*
 * Serializable wrapper holding one list of OrderEntity records.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单集合
 */
public class OrderListEntity implements Serializable{
    public List<OrderEntity> List;
}
