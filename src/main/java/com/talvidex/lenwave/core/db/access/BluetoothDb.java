package com.talvidex.lenwave.core.db.access;

import com.talvidex.lenwave.SportApplication;

/**
 * DbAccessor bound to the bluetooth database file.
 */
public class BluetoothDb extends DbAccessor {
    /**
     * Each instance opens "bluetoothdb" through DbFactory at construction.
     */
    public BluetoothDb() {
        db = DbFactory.createBluetoothDb(SportApplication.getInstance());
    }
}
