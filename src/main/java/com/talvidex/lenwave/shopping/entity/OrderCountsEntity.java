/*
 * Serializable per-status order counters for unpaid, paid, delivered and cancelled orders, each
 * starting at zero.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

public class OrderCountsEntity implements Serializable{
    public int Unpaid = 0;
    public int Paid = 0;
    public int Deliveried = 0;
    public int Cancelled = 0;
}
