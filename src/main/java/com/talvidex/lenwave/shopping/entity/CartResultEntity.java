/*
 * Serializable page of cart items together with a TotalRows count.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

public class CartResultEntity implements Serializable{
    public int TotalRows;
    public List<CartItemEntity> List;
}
