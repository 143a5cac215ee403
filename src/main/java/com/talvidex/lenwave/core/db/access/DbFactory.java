/*
 * Builds the handles for six database files: four FinalDb files for sport, steps, bluetooth and
 * cache data, and two LiteOrm files for running and message data. Every file is opened at schema
 * version 9, and each one is given its own update listener class.
 */
package com.talvidex.lenwave.core.db.access;

import android.content.Context;

import com.talvidex.lenwave.core.db.migration.FullSchemaMigration;
import com.talvidex.lenwave.core.db.migration.NoOpMigrationFour;
import com.talvidex.lenwave.core.db.migration.NoOpMigrationOne;
import com.talvidex.lenwave.core.db.migration.NoOpMigrationThree;
import com.talvidex.lenwave.core.db.migration.NoOpMigrationTwo;
import com.talvidex.lenwave.core.db.migration.UserTableMigration;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import net.tsz.afinal.FinalDb;

/**
 * Static factory for constructing FinalDb and LiteOrm database instances.
 * Each method configures the database file name, path, version and update listener.
 */
public class DbFactory {

    public static FinalDb createSportDb(Context ctx) {
        return FinalDb.create(ctx, getDbDirectory(), "sportdb", false, 9,
                new UserTableMigration());
    }

    public static FinalDb createStepsDb(Context ctx) {
        return FinalDb.create(ctx, getDbDirectory(), "stepsdb", false, 9,
                new NoOpMigrationFour());
    }

    /**
     * Only the bluetooth file is given FullSchemaMigration; each of the other files passes a
     * different listener.
     */
    public static FinalDb createBluetoothDb(Context ctx) {
        return FinalDb.create(ctx, getDbDirectory(), "bluetoothdb", false, 9,
                new FullSchemaMigration());
    }

    public static FinalDb createCacheDb(Context ctx) {
        return FinalDb.create(ctx, getDbDirectory(), "cachedb", false, 9,
                new NoOpMigrationOne());
    }

    public static LiteOrm createRunningDb(Context ctx) {
        // Because getDbDirectory returns null, the config receives the bare file name rather than
        // a path under a directory.
        String dir = getDbDirectory();
        DataBaseConfig config = new DataBaseConfig(ctx,
                dir == null ? "runningdb" : dir + "/runningdb",
                9,
                new NoOpMigrationThree());
        return LiteOrm.newSingleInstance(config);
    }

    public static LiteOrm createMessageDb(Context ctx) {
        String dir = getDbDirectory();
        DataBaseConfig config = new DataBaseConfig(ctx,
                dir == null ? "messagedb" : dir + "/messagedb",
                9,
                new NoOpMigrationTwo());
        return LiteOrm.newSingleInstance(config);
    }

    /**
     * Returns null, so every database here is created by name alone with no custom directory.
     */
    private static String getDbDirectory() {
        return null;
    }
}
