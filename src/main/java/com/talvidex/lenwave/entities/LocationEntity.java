/*
 * A Serializable pair of LocationPointEntity values, start and end, each a public field with a
 * getter and setter. The litesuits @Ignore on serialVersionUID keeps that constant out of ORM
 * mapping.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

public class LocationEntity implements Serializable {
    @Ignore
    private static final long serialVersionUID = 1L;

    public LocationPointEntity getStart() {
        return start;
    }

    public void setStart(LocationPointEntity start) {
        this.start = start;
    }

    public LocationPointEntity getEnd() {
        return end;
    }

    public void setEnd(LocationPointEntity end) {
        this.end = end;
    }

    public LocationPointEntity start;
    public LocationPointEntity end;
}
