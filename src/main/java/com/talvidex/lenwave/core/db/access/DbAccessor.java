/*
 * Wraps FinalDb for subclasses, which bind it to a database file by assigning the protected field
 * in their constructors. Most methods catch exceptions and turn them into false or null, so
 * callers cannot tell failure from no match. queryModel lets errors propagate.
 */
package com.talvidex.lenwave.core.db.access;

import android.database.Cursor;

import com.talvidex.lenwave.core.db.EntityBase;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Base data access layer wrapping a FinalDb instance; subclasses bind it
 * to a database file. Failures are swallowed and reported as null or false.
 */
public class DbAccessor {

    protected FinalDb db;

    public <T> T queryFirst(Class<T> clazz, String where) {
        return queryFirst(clazz, where, null);
    }

    /**
     * Loads every row matching the filter and keeps the first, so callers add limit 1 to orderBy
     * when they want only one row fetched. An empty, null or failed result gives null.
     */
    public <T> T queryFirst(Class<T> clazz, String where, String orderBy) {
        try {
            List<T> list = queryListOrdered(clazz, where, orderBy);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            // swallow, return null
        }
        return null;
    }

    public DbModel queryModel(String sql) {
        return db.findDbModelBySQL(sql);
    }

    public boolean saveOrUpdate(EntityBase entity) {
        try {
            // A positive id means the row already exists and is updated in place. An id of zero or
            // less goes through saveBindId, and its result is returned.
            if (entity.getId() > 0) {
                db.update(entity);
                return true;
            }
            return db.saveBindId(entity);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateColumns(EntityBase entity, String columns) {
        try {
            db.update(entity, columns);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean insertAll(List<? extends EntityBase> entities) {
        try {
            db.insert(entities);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteWhere(Class<?> clazz, String where) {
        try {
            db.deleteByWhere(clazz, where);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public <T> List<T> queryList(Class<T> clazz, String where) {
        return queryListOrdered(clazz, where, null);
    }

    public <T> List<T> queryListOrdered(Class<T> clazz, String where, String orderBy) {
        try {
            return db.findAllByWhere(clazz, where, orderBy);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The caller owns the returned cursor and must close it. orderBy is appended as an ORDER BY
     * clause only when it is non-null.
     */
    public Cursor queryCursor(String sql, String orderBy) {
        try {
            String fullSql = sql + (orderBy != null ? " ORDER BY " + orderBy : "");
            return db.queryCursor(fullSql);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean executeSql(String sql) {
        try {
            db.executeSql(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
