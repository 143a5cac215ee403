/*
 * Result of a withdrawal: trade number, withdrawal type and name, as public fields with matching
 * accessors. PayActivity posts it under the same onPaySuccess tag as payments, so listeners on
 * that tag may receive either type.
 */
package com.talvidex.lenwave.wallet;

import java.io.Serializable;

public class WalletWithdrawalsResponse extends BaseResponse implements Serializable {
    public String trade_no;
    public int withdrawals_type;
    public String withdrawals_name;

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public int getWithdrawals_type() {
        return withdrawals_type;
    }

    public void setWithdrawals_type(int withdrawals_type) {
        this.withdrawals_type = withdrawals_type;
    }

    public String getWithdrawals_name() {
        return withdrawals_name;
    }

    public void setWithdrawals_name(String withdrawals_name) {
        this.withdrawals_name = withdrawals_name;
    }
}
