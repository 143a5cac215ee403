/*
 * Read-only serializable record: its three fields have getters and no setters.
 */
package com.talvidex.lenwave.wallet;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 钱包收支记录：说明、时间、金额（分，支出为负）。
 */
public class WalletRecord implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    private String subject;
    private Date time;
    /**
     * An int, so an amount in fen stays within about 21 million yuan either way.
     */
    private int money;

    public String getSubject() {
        return subject;
    }

    public Date getTime() {
        return time;
    }

    public int getMoney() {
        return money;
    }
}
