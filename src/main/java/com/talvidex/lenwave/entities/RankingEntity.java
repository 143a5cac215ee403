/*
 * A Serializable ranking row with public fields only: user address, name, nickname, head, sex,
 * experience, activation level, ranked value and duration, and play count.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RankingEntity implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    public String User_Address;
    public int Activation_Level;
    public String User_Head;
    public int User_Sex;
    public long User_Exp;
    public String Nick_Name;
    public float Rank_Value;//排行值
    public int Rank_Duration;
    public String User_Name;
    public int Play_Count;

}
