/*
 * Serializable points offer with a Code, an Amount and a Quantity.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 积分
 */
public class PointsEntity implements Serializable{
    public int Code;
    public float Amount;
    public int Quantity;
}
