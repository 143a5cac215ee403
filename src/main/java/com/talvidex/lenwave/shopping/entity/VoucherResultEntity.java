/*
 * Serializable page of voucher center entries together with a TotalRows count.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 领券中心
 */
public class VoucherResultEntity implements Serializable{
    public int TotalRows;
    public List<VoucherCenterEntity> List;
}
