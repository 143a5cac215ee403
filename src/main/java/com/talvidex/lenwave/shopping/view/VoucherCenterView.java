/*
 * Callbacks for a list of vouchers, the result of receiving one voucher by ID, and error and info
 * messages.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.VoucherCenterEntity;

import java.util.List;

public interface VoucherCenterView {
    public void showError(String err);

    public void showVouchers(List<VoucherCenterEntity> vouchers);

    public void showReceiveResult(int voucherID, Boolean success);

    public void showInfo(String info);
}
