package com.talvidex.lenwave.core.db.access;

import com.talvidex.lenwave.SportApplication;

/**
 * DbAccessor bound to the cache database file.
 */
public class CacheDb extends DbAccessor {
    /**
     * Each instance opens "cachedb" through DbFactory at construction.
     */
    public CacheDb() {
        db = DbFactory.createCacheDb(SportApplication.getInstance());
    }
}
