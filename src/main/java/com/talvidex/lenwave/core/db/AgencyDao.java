/*
 * Replaces the stored agency for a user name in the sport database by deleting matching rows and
 * saving the given entity again.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.core.db.access.SportDb;
import com.talvidex.lenwave.entities.AgencyEntity;

public class AgencyDao {
    private static final DbAccessor store = new SportDb();

    public static void replaceAgency(AgencyEntity agency) {
        // String.valueOf turns a null user name into the text null, which is then escaped and
        // matched literally.
        store.deleteWhere(AgencyEntity.class, "[UserName]=" + DatabaseUtils.sqlEscapeString(String.valueOf(agency.getUserName())));
        // Clearing the id keeps the deleted row's id off the entity that is saved next.
        agency.setId(0);
        store.saveOrUpdate(agency);
    }
}
