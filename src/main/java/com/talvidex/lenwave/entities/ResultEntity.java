/*
 * A generic response envelope: a return code, a message, a typed Data payload and two Reward
 * lists. isSuccess treats code 0 as success, and getTotalRewards sums the Acquire values in
 * Rewards.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.List;

public class ResultEntity<T> implements Serializable {

    public int Ret;
    public String Msg;
    public T Data;
    public List<Reward> Rewards;
    public List<Reward> Vouchers;

    /**
     * Returns 0 when Rewards is null; otherwise adds up each item's Acquire, so values 10 and 5
     * give 15. Vouchers are not counted, and a null item in the list would throw
     * NullPointerException.
     */
    public int getTotalRewards() {
        if (Rewards == null) return 0;

        int value = 0;
        for (Reward item : Rewards) {
            value += item.Acquire;
        }
        return value;
    }

    public boolean isSuccess() {
        return Ret == 0;
    }
}
