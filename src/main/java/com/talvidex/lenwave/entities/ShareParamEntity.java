/*
 * Carries the values for a share: an id string, a date, type and template codes, three float
 * values for the left, middle and right slots, and a today flag. Fields are public with no
 * accessors.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class ShareParamEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public String sno;
    public String date;
    public int type;
    public int templateType;
    public float leftValue;
    public float midValue;
    public float rightValue;
    public boolean isTodayValue;
}
