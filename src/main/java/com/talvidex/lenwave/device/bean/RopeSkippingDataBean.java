/*
 * Collects one rope-skipping inning as a trip list, a frequency sample list and summary numbers,
 * all public fields that callers fill in. The numbers have setters and getters, while the two
 * lists are used directly. Both lists start empty rather than null, so a new bean can be appended
 * to at once and getLastRopeTripEntity can test isEmpty without a null check.
 */
package com.talvidex.lenwave.device.bean;

import com.talvidex.lenwave.entities.RopeTripEntity;
import com.talvidex.lenwave.entities.SportFrequencyEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * Rope-skipping inning data: the trips (segments between stumbles), the frequency samples and
 * their statistics.
 */
public class RopeSkippingDataBean extends DeviceDataBean {
    /**
     * Set on its own; nothing in this class ties it to Inning_Trips.size().
     */
    public int Inning_TripCount;
    public int Inning_LastRopeCount;
    public int Inning_MaxRopeCount;
    public int Inning_AveFrequency;
    public int Inning_MaxFrequency;
    public List<RopeTripEntity> Inning_Trips = new ArrayList<RopeTripEntity>();
    public List<SportFrequencyEntity> Inning_FreqsList = new ArrayList<SportFrequencyEntity>();

    public int getInning_TripCount() {
        return Inning_TripCount;
    }

    public int getInning_LastRopeCount() {
        return Inning_LastRopeCount;
    }

    public int getInning_MaxRopeCount() {
        return Inning_MaxRopeCount;
    }

    public int getInning_AveFrequency() {
        return Inning_AveFrequency;
    }

    public int getInning_MaxFrequency() {
        return Inning_MaxFrequency;
    }

    public void setInning_TripCount(int Inning_TripCount) {
        this.Inning_TripCount = Inning_TripCount;
    }

    public void setInning_LastRopeCount(int Inning_LastRopeCount) {
        this.Inning_LastRopeCount = Inning_LastRopeCount;
    }

    public void setInning_MaxRopeCount(int Inning_MaxRopeCount) {
        this.Inning_MaxRopeCount = Inning_MaxRopeCount;
    }

    public void setInning_AveFrequency(int Inning_AveFrequency) {
        this.Inning_AveFrequency = Inning_AveFrequency;
    }

    public void setInning_MaxFrequency(int Inning_MaxFrequency) {
        this.Inning_MaxFrequency = Inning_MaxFrequency;
    }

    /**
     * The latest trip of the inning, or null before the first one.
     */
    public RopeTripEntity getLastRopeTripEntity() {
        // The last element counts as the newest, so trips must be appended in time order; with
        // three trips this returns the one at index 2.
        return Inning_Trips.isEmpty() ? null : Inning_Trips.get(Inning_Trips.size() - 1);
    }
}

