package com.talvidex.lenwave.core.db.access;

import com.talvidex.lenwave.SportApplication;

/**
 * DbAccessor bound to the sport database file.
 */
public class SportDb extends DbAccessor {
    /**
     * Each instance opens "sportdb" through DbFactory at construction.
     */
    public SportDb() {
        db = DbFactory.createSportDb(SportApplication.getInstance());
    }
}
