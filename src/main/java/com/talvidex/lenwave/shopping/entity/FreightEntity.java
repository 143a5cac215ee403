/*
 * Serializable postage result with an integer Code and a float Amount.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 邮费信息
 */
public class FreightEntity implements Serializable{
    public int Code;
    public float Amount;
}
