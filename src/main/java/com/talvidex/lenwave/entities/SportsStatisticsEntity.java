/*
 * Bundles totals for one activity mode: distance and calories as floats, and count, step, duration
 * and mode as ints. The fields are public and the class has no logic.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class SportsStatisticsEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    public float distance, calories;
    public int count, step;
    public int duration;
    public int mode;
}
