/*
 * Loads and saves daily step records and pedometer records in the steps database, opened through
 * DbFactory on each call. Step lookups key on the owner and the date's midnight timestamp;
 * pedometer lookups need a logged-in session and use its user name. Save methods update when an id
 * above zero is present and otherwise insert while binding the new id to the object.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.StepDataEntity;
import com.talvidex.lenwave.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class StepDao {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static FinalDb getDatabase() {
        return DbFactory.createStepsDb(SportApplication.getInstance());
    }

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * An empty owner returns null before the database is touched; any exception also ends in null.
     */
    public static StepDataEntity findStepData(Date date, String owner) {
        if (Validator.isEmpty(owner)) {
            return null;
        }
        try {
            FinalDb db = getDatabase();
            String day = dateFormat.format(date);
            // Rows are stored under the day's midnight timestamp, so a date at any hour finds that
            // day's record.
            List<StepDataEntity> steps = db.findAllByWhere(StepDataEntity.class, "[stepTime]=" + quote(day + " 00:00:00") + " AND [ownerName]=" + quote(owner));
            if (steps != null && steps.size() > 0) {
                return  steps.get(0);
            }
        } catch (Exception ex) {
        }

        return null;
    }

    public static boolean saveStepData(StepDataEntity stepData) {
        if (stepData == null) {
            return false;
        }
        try {
            // The update branch reports true whenever update does not throw; an insert reports
            // whatever saveBindId returns.
            if (stepData.getId() > 0) {
                getDatabase().update(stepData);
                return true;
            } else
                return getDatabase().saveBindId(stepData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when nobody is logged in; the lookup matches the full date-time text, not just
     * the day.
     */
    public    static PedometerEntity findPedometer(Date date) {
        if (!AuthSession.isLoggedIn()) {
            return null;
        }
        String user = AuthSession.getUsername();
        try {
            FinalDb db = getDatabase();
            String dateStr = DateUtils.formatFullDateTime(date);
            List<PedometerEntity> peds = db.findAllByWhere(PedometerEntity.class, "userName =" + quote(user) + " and date =" + quote(dateStr));
            if (peds != null && peds.size() > 0) {
                return peds.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null ped throws inside the try, and the catch only prints it.
     */
    public static void savePedometer(PedometerEntity ped) {
        try {
            if (ped.id > 0) {
                getDatabase().update(ped);
            } else {
                getDatabase().saveBindId(ped);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
