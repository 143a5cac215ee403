/*
 * Answers any upgrade callback by doing nothing, so tables stay unchanged.
 */
package com.talvidex.lenwave.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

public class NoOpMigrationOne extends DbMigrationBase{

	@Override
	protected void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
