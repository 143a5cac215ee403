/*
 * Serializable holder for the user's wallet: balance, name, withdrawal account fields, and whether
 * a pay password is still unset, with plain getters and setters. WalletManager caches one
 * instance, and PayActivity reads it to decide whether payment can start.
 */
package com.talvidex.lenwave.wallet;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class WalletEntity implements Serializable {
    /**
     * Both annotations come from the imported ORM libraries and keep this constant from being
     * treated as a stored column.
     */
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    private int money;
    private String name;
    private String withdrawals_id;
    private int withdrawals_type;
    private String idcard;
    private String withdrawals_name;

    /**
     * 是否未设置支付密码
     */
    private boolean empty_paypass;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWithdrawals_id() {
        return withdrawals_id;
    }

    public void setWithdrawals_id(String withdrawals_id) {
        this.withdrawals_id = withdrawals_id;
    }

    public int getWithdrawals_type() {
        return withdrawals_type;
    }

    public void setWithdrawals_type(int withdrawals_type) {
        this.withdrawals_type = withdrawals_type;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getWithdrawals_name() {
        return withdrawals_name;
    }

    public void setWithdrawals_name(String withdrawals_name) {
        this.withdrawals_name = withdrawals_name;
    }

    /**
     * When true, PayActivity sends the user into the set-password flow instead of showing the pay
     * view.
     */
    public boolean isEmpty_paypass() {
        return empty_paypass;
    }

    public void setEmpty_paypass(boolean empty_paypass) {
        this.empty_paypass = empty_paypass;
    }
}
