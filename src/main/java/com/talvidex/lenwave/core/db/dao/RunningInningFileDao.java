/*
 * Stores running workouts in a LiteOrm database obtained from DbFactory.createRunningDb: innings
 * kept as file entities, per-day and running total summaries, and upload state. Most reads are
 * scoped to the AuthSession username at call time. The save methods share one rule: id 0 means
 * insert and any other id means update, and the save is skipped when the entity is null or the
 * distance is not positive. migrateLegacyInnings moves innings from the old inning, pace and
 * location tables, loaded through loadLegacyInnings, into file entities and then empties those
 * tables.
 */
package com.talvidex.lenwave.core.db.dao;

import android.content.Context;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.entities.LatLngEntity;
import com.talvidex.lenwave.entities.PaceEntity;
import com.talvidex.lenwave.entities.RunningInningEntity;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.entities.RunningTodayData;
import com.talvidex.lenwave.entities.RunningTotalData;
import com.talvidex.lenwave.running.RunningInningFileHelper;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunningInningFileDao {
    private Context context;
    private LiteOrm database;

    public RunningInningFileDao(Context context) {
        this.context = context;
        database = DbFactory.createRunningDb(context);
    }

    public void saveInning(RunningInningFileEntity entity) {
        // A null entity or a run with zero or negative distance is dropped silently; id 0 marks a
        // row that has not been stored yet.
        if (entity == null || entity.distance <= 0f) return;
        if (entity.id == 0) {
            database.save(entity);
        } else {
            database.update(entity);
        }
    }

    public RunningTotalData getTotalData(int actionType) {
        String userName = AuthSession.getUsername();
        // Only the first matching row is used. With no match the result is null, which every caller
        // answers with a new row for the signed-in user.
        List<RunningTotalData> list = database.query(QueryBuilder.create(RunningTotalData.class).where("[actionType]=? and [userName]==?", new String[]{actionType + "", userName}));

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * distance only gates the save and is not written into the entity here.
     */
    public void saveTotalData(float distance, RunningTotalData entity) {
        if (entity == null || distance <= 0f) return;
        if (entity.getId() == 0) {
            // save returns the new row id, which is kept on the entity so that the next call with
            // it updates instead of inserting again.
            entity.setId((int) database.save(entity));
        } else {
            database.update(entity);
        }
    }

    public List<RunningTodayData> getTodayData(int year, int month, int day, int actionType) {
        String userName = AuthSession.getUsername();
        String where = "[actionType]=? and [userName]=?";
        // Arguments are gathered as one comma-joined string and split back into an array, in step
        // with each ? added to where.
        String args = actionType + "," + userName;
        // A year, month or day of zero or less leaves that field unfiltered; year 0, month 3 and
        // day 0 give [actionType]=? and [userName]=? and [month]=? with arguments actionType,
        // userName, 3.
        if (year > 0) {
            where += " and [year]=?";
            args += "," + year;
        }

        if (month > 0) {
            where += " and [month]=?";
            args += "," + month;
        }

        if (day > 0) {
            where += " and [day]=?";
            args += "," + day;
        }

        return database.query(QueryBuilder.create(RunningTodayData.class).where(where, args.split(",")));
    }

    public void saveTodayData(RunningTodayData entity, float distance) {
        if (entity == null || distance <= 0f) return;
        if (entity.getId() == 0) {
            database.save(entity);
        } else {
            database.update(entity);
        }
    }

    public List<RunningInningFileEntity> getUnuploadedInnings(String owner) {
        String where = "[sno] <> 0 and [distance] > 0 and [isUploaded] = 0 and [owner]= ?";
        String args[] = {owner};
        // Returns only rows that have a non-zero sno, a positive distance and upload state 0 for
        // the given owner, at most 50 per call.
        return database.query(QueryBuilder.create(RunningInningFileEntity.class).where(where, args).limit("50"));
    }

    // Rows marked with upload state 9 are set back to 0 so they are uploaded again.
    public void resetUploadFlags() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("isUploaded", "0");
        // Failures are printed and not rethrown, so callers get no signal when the reset does not
        // happen.
        try {
            database.update(WhereBuilder.create(RunningInningFileEntity.class).where("isUploaded = ?", new String[]{"9"}),
                    new ColumnsValue(map), ConflictAlgorithm.Replace);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Converts the old per-table innings into file entities, then clears the old tables.
    public void migrateLegacyInnings() {
        List<RunningInningEntity> list = loadLegacyInnings();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RunningInningFileEntity fileEntity = RunningInningFileHelper.toFileEntity(list.get(i));
                // saveInning skips entities without a positive distance, but saveFileEntity is
                // still called for them and the old tables are cleared afterwards.
                saveInning(fileEntity);
                RunningInningFileHelper.saveFileEntity(fileEntity);
            }

            // The old tables are emptied only after every loaded inning has passed through the
            // loop, and only when at least one inning was loaded.
            database.delete(RunningInningEntity.class);
            database.delete(PaceEntity.class);
            database.delete(LatLngEntity.class);
        }
    }

    /**
     * Loads every old inning and attaches its pace and location rows matched by uuid, using two
     * queries per inning; a null query result leaves that list unset on the entity.
     */
    private List<RunningInningEntity> loadLegacyInnings() {
        QueryBuilder getPlanQuery = QueryBuilder.create(RunningInningEntity.class);
        List<RunningInningEntity> innings = database.query(getPlanQuery);
        if (innings != null && innings.size() > 0) {
            for (RunningInningEntity entity : innings) {
                String uuid = entity.getUuid();
                ArrayList<PaceEntity> pace = database.query(QueryBuilder.create(PaceEntity.class).where("uuid=?", new String[]{uuid}));
                if (pace != null) {
                    entity.paces = new ArrayList<PaceEntity>();
                    entity.paces.addAll(pace);
                }

                ArrayList<LatLngEntity> latLngs = database.query(QueryBuilder.create(LatLngEntity.class).where("uuid=?", new String[]{uuid}));
                if (latLngs != null) {
                    entity.latLng = new ArrayList<LatLngEntity>();
                    entity.latLng.addAll(latLngs);
                }
            }
        }

        return innings;
    }

    public List<RunningInningFileEntity> getRecentInnings() {
        String userName = AuthSession.getUsername();
        QueryBuilder query = QueryBuilder.create(RunningInningFileEntity.class).where("[owner]==?", new String[]{userName});

        // Returns at most 20 innings with the newest start_time first, and null rather than an
        // empty list when the user has none.
        query.limit("20");
        query.orderBy("start_time desc");
        List<RunningInningFileEntity> list = database.query(query);

        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    public RunningInningFileEntity getInning(String uuid) {
        String userName = AuthSession.getUsername();
        // The uuid argument is matched against the sno column; if several rows match, the one with
        // the latest start_time is returned, and null if none match.
        QueryBuilder query = QueryBuilder.create(RunningInningFileEntity.class).where("[owner]==? and [sno]==?", new String[]{userName, uuid});
        query.orderBy("start_time desc");
        List<RunningInningFileEntity> list = database.query(query);

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public int countInnings(String uuid) {
        String userName = AuthSession.getUsername();
        String where = "[owner]==? and [sno]==?";
        WhereBuilder countQuery = new WhereBuilder(RunningInningFileEntity.class, where,
                new String[]{userName, uuid});

        // database.delete removes every row of the signed-in user whose sno equals uuid, and the
        // number of rows it removed is the value returned.
        return database.delete(countQuery);
    }
}
