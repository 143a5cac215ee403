/*
 * Callbacks for showing a voucher list or an error.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.VoucherEntity;

import java.util.List;

public interface VoucherView {
    public void showError(String err);
    public void showVouchers(List<VoucherEntity> vouchers);
}
