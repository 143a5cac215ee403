/*
 * Upgrades an existing SQLite schema by adding columns with ALTER TABLE to the tables that
 * afinal's ClassUtils names for several entity classes. Each block is guarded by oldVersion < N,
 * and the blocks run top to bottom, so an upgrade applies every block whose N exceeds the old
 * version; from version 4, for example, the blocks for 5, 6 and 9 run. newVersion is not read.
 * Each block has its own try, so an SQLException stops the rest of that block while later blocks
 * still run, and errors are only printed.
 */
package com.talvidex.lenwave.core.db.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;

import net.tsz.afinal.utils.ClassUtils;

public class FullSchemaMigration extends DbMigrationBase{

	/**
	 * The version checks are cumulative rather than exact: oldVersion 2 passes all five guards,
	 * while oldVersion 9 or higher passes none and the method does nothing.
	 */
	@Override
	protected void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ALTER TABLE TestTable add Field2 varchar(40)
		if (oldVersion < 3) {
            // Columns are added one per statement because SQLite's ALTER TABLE ADD takes a single
            // column; if the first statement fails, for instance because the column already
            // exists, the other three in this try are skipped.
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_Power" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_CritCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_AveFrequency" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_MaxFrequency" + " int");
    
            } catch (SQLException e) {
                e.printStackTrace();
            }
			
            // The TodayDataBean table gets its own try, so a failure on the InningEntity table
            // above does not stop these four columns.
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(TodayDataBean.class) + " add "
            			+ "power" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(TodayDataBean.class) + " add "
            			+ "critCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(TodayDataBean.class) + " add "
            			+ "aveFrequency" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(TodayDataBean.class) + " add "
            			+ "maxFrequency" + " int");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
		}
		
		// Version 4 adds nine InningEntity columns; the last two are declared Text and the others
		// int, and SQLite gives them TEXT and INTEGER affinity from those type names.
		if (oldVersion < 4) {
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_Mode" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_TripCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_MaxRopeCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_LastRopeCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_ModeArgs" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_Game" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_State" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_FamilyName" + " Text");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(InningEntity.class) + " add "
            			+ "Inning_DeviceUUID" + " Text");
    
            } catch (SQLException e) {
                e.printStackTrace();
            }
		}
		
		if (oldVersion < 5) {
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(RopeTripEntity.class) + " add "
            			+ "currentCount" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(RopeTripEntity.class) + " add "
            			+ "currentDuration" + " int");
            	
    
            } catch (SQLException e) {
                e.printStackTrace();
            }
		}
		
		// Two separate tables gain a column here; because both statements share one try, a failure
		// on the DeviceInfo table also skips the MyDeviceEntity column.
		if (oldVersion < 6) {
            try {
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(DeviceInfo.class) + " add "
            			+ "requiredAuthorization" + " int");
            	
            	db.execSQL("ALTER TABLE "
            			+ ClassUtils.getTableName(MyDeviceEntity.class) + " add "
            			+ "Device_RequiredAuthorization" + " int");
            	
            	
    
            } catch (SQLException e) {
                e.printStackTrace();
            }
		}

		// Only this guard passes for oldVersion 6, 7 or 8, so those upgrades add just this one
		// Text column.
		if (oldVersion < 9) {
			try {
				db.execSQL("ALTER TABLE "
						+ ClassUtils.getTableName(InningEntity.class) + " add "
						+ "Inning_CheckInfo" + " Text");

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

}
