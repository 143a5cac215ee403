/*
 * Holds a match id, a mixTime date, a stamp count and duration, a stumble index, a sourceFrom
 * code, the current count and duration, an inningUUID string and a state. It extends EntityBase
 * and marks serialVersionUID with both litesuits @Ignore and afinal @Transient. The eight-argument
 * constructor fills in all the values except inningUUID and state. Those two stay null and 0 until
 * their setters are called.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RopeTripEntity extends EntityBase {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    public int matchId;

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public Date getMixTime() {
        return mixTime;
    }

    public void setMixTime(Date mixTime) {
        this.mixTime = mixTime;
    }

    public int getStampCount() {
        return stampCount;
    }

    public void setStampCount(int stampCount) {
        this.stampCount = stampCount;
    }

    public int getStampDuration() {
        return stampDuration;
    }

    public void setStampDuration(int stampDuration) {
        this.stampDuration = stampDuration;
    }

    public int getStumbleIndex() {
        return stumbleIndex;
    }

    public void setStumbleIndex(int stumbleIndex) {
        this.stumbleIndex = stumbleIndex;
    }

    public Date mixTime;
    public int stampCount;
    public int stampDuration;
    public int stumbleIndex;

    /**
     * Neither constructor sets this, so it stays null until setInningUUID is called.
     */
    public String inningUUID;
    public int state;
    public int sourceFrom;//跳绳项目

    public String getInningUUID() {
        return inningUUID;
    }

    public void setInningUUID(String inningUUID) {
        this.inningUUID = inningUUID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(int from) {
        this.sourceFrom = from;
    }

    /**
     * Assigns every field except inningUUID and state, and the parameter named from goes into
     * sourceFrom. All eight parameters after mixTime are ints, so arguments passed in the wrong
     * order still compile. stumbleIndex comes before from, and currentCount and currentDuration
     * come last.
     */
    public RopeTripEntity(int matchId, Date mixTime,
                          int stampCount, int stampDuration, int stumbleIndex, int from, int currentCount, int currentDuration) {
        this.matchId = matchId;
        this.mixTime = mixTime;
        this.stampCount = stampCount;
        this.stampDuration = stampDuration;
        this.stumbleIndex = stumbleIndex;
        this.sourceFrom = from;
        this.currentCount = currentCount;
        this.currentDuration = currentDuration;
    }

    /**
     * Leaves every field at its default value: 0 for ints, null for mixTime and inningUUID.
     */
    public RopeTripEntity() {
        super();
    }

    /**
     * Prints sourceFrom under the label "from" and leaves out currentCount and currentDuration.
     */
    @Override
    public String toString() {
        return "RopeTripEntity{" +
                "matchId=" + matchId +
                ", mixTime='" + mixTime + '\'' +
                ", stampCount=" + stampCount +
                ", stampDuration=" + stampDuration +
                ", stumbleIndex=" + stumbleIndex +
                ", inningUUID='" + inningUUID + '\'' +
                ", state=" + state +
                ", from=" + sourceFrom +
                '}';
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    /**
     * Declared at the end of the class, but the eight-argument constructor sets it together with
     * the other values.
     */
    public int currentCount;
    public int currentDuration;
}
