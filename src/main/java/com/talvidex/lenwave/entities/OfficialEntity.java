/*
 * A Serializable record of id, nickname, head, mode, score and rank as public fields, with no
 * methods. serialVersionUID carries both the litesuits and the afinal exclusion annotations.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class OfficialEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    public int Id;
    public String NickName;
    public String Head;
    public int Mode;
    public int Score;
    public int Rank;
}
