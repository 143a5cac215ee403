/*
 * Records one timestamped sample value tied to an inning by its UUID, plus a stumble index. It
 * extends EntityBase for database storage and is Serializable. The three-argument constructor
 * fills the UUID, time and value, while the index keeps its default.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class SportFrequencyEntity extends EntityBase implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public String inningUUID; // 对于的内容的ID
    public java.util.Date attime;
    /**
     * Starts at 0 when the no-argument constructor is used.
     */
    public float value = 0;

    /**
     * Defaults to -1. Neither constructor assigns it, so only setStumble_index changes it.
     */
    public int stumble_index = -1;

    public SportFrequencyEntity() {
    }

    /**
     * Stores the arguments as given, with no null check on inningUUID or attime.
     */
    public SportFrequencyEntity(String inningUUID, java.util.Date attime, float value) {
        super();
        this.inningUUID = inningUUID;
        this.attime = attime;
        this.value = value;
    }

    public String getInningUUID() {
        return inningUUID;
    }

    public void setInningUUID(String inningUUID) {
        this.inningUUID = inningUUID;
    }

    public java.util.Date getAttime() {
        return attime;
    }

    public void setAttime(java.util.Date attime) {
        this.attime = attime;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getStumble_index() {
        return stumble_index;
    }

    public void setStumble_index(int stumble_index) {
        this.stumble_index = stumble_index;
    }

    /**
     * Prints all four fields, for example for logging. attime prints through Date.toString, and a
     * null field prints as the word null.
     */
    @Override
    public String toString() {
        return "SportFrequencyEntity{" + "inningUUID='" + inningUUID + '\'' + ", attime=" + attime + ", value=" + value
                + ", stumble_index=" + stumble_index + '}';
    }
}
