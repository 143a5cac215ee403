// Stand-in for LiteOrm (com.litesuits.orm, not served): which database file to open, its version and the
// listener for upgrades.
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

public class DataBaseConfig {
    public final Context context;
    public final String dbName;
    public final int dbVersion;
    public final SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName, int dbVersion,
                          SQLiteHelper.OnUpdateListener onUpdateListener) {
        this.context = context;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.onUpdateListener = onUpdateListener;
    }
}
