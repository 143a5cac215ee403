package com.talvidex.lenwave.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.talvidex.lenwave.entities.UserEntity;

import net.tsz.afinal.utils.ClassUtils;

/**
 * Adds UserEntity columns cumulatively by version. Each block is guarded on its own, so a failure
 * in one still lets the later blocks run.
 */
public class UserTableMigration extends DbMigrationBase{

	@Override
	protected void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ALTER TABLE TestTable add Field2 varchar(40)
		if (oldVersion < 2) {
            try {
            	// SQLite accepts the declared type name as written. "TEXT" gives the column
            	// TEXT affinity, so values are stored as written.
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(UserEntity.class) + " add "
            			+ "User_SK" + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		if (oldVersion < 6) {
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(UserEntity.class) + " add "
            			+ "User_countryCode" + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		if (oldVersion < 8) {
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(UserEntity.class) + " add "
            			+ "User_LastLoginTime" + " date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		
	}
}
