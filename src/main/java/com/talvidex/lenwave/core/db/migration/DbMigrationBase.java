/*
 * Adapts both the litesuits-orm and afinal database upgrade callbacks to one migrate method, so a
 * subclass writes its schema changes once and either library can run them.
 */
package com.talvidex.lenwave.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.assit.SQLiteHelper;

import net.tsz.afinal.FinalDb;

public abstract class DbMigrationBase implements SQLiteHelper.OnUpdateListener, FinalDb.DbUpdateListener {
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		migrate(db, oldVersion, newVersion);
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		migrate(db, oldVersion, newVersion);
	}
	
	protected abstract void migrate(SQLiteDatabase db, int oldVersion,
			int newVersion);


}
