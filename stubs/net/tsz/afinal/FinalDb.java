// Stand-in for afinal's FinalDb (net.tsz.afinal, not served): a small object store on real SQLite.
// An entity class maps to the table ClassUtils.getTableName(class), created on first use, with one column per
// non-static field that is not @Transient and has a simple type (String, numbers, boolean, Date); the key is the
// @Id field, else the field named "id" (an integer key is AUTOINCREMENT). Dates are kept as "yyyy-MM-dd HH:mm:ss".
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.utils.ClassUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final String TAG = "FinalDb";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, double.class, Double.class,
            float.class, Float.class, boolean.class, Boolean.class, Date.class);

    /** One instance per database file. */
    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Set<String> knownTables = new HashSet<String>();

    private FinalDb(Context context, String path, boolean debug, int version, final DbUpdateListener listener) {
        this.debug = debug;
        this.helper = new SQLiteOpenHelper(context, path, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when an entity class is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener, a version change does nothing here, so old tables and rows
                // stay; afinal itself drops every table when no listener is given.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    /** Opens (once per file) the database dir/name, or context.getDatabasePath(name) when dir is null. */
    public static synchronized FinalDb create(Context context, String dir, String name, boolean debug,
                                              int version, DbUpdateListener listener) {
        File file = dir == null ? context.getDatabasePath(name) : new File(dir, name);
        file.getParentFile().mkdirs();
        String path = file.getAbsolutePath();
        FinalDb db = INSTANCES.get(path);
        if (db == null) {
            Context app = context.getApplicationContext();
            db = new FinalDb(app != null ? app : context, path, debug, version, listener);
            INSTANCES.put(path, db);
        }
        return db;
    }

    // ---- writes ----

    public void save(Object entity) {
        insertRow(entity);
    }

    /** Inserts the entity and sets its key field to the new row id. */
    public boolean saveBindId(Object entity) {
        long rowId = insertRow(entity);
        Field key = keyField(entity.getClass());
        if (rowId == -1 || key == null || !isInteger(key.getType())) {
            return rowId != -1;
        }
        setValue(entity, key, rowId);
        return true;
    }

    /** Inserts every entity (keys bound) in one transaction. */
    public void insert(List<?> entities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                if (!saveBindId(entity)) {
                    throw new IllegalStateException("insert failed: " + entity);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row whose key equals the entity's key. */
    public void update(Object entity) {
        Field key = keyField(entity.getClass());
        if (key == null) {
            throw new IllegalArgumentException("no id field in " + entity.getClass().getName());
        }
        update(entity, quote(key.getName()) + "=" + sqlValue(getValue(entity, key)));
    }

    /** Writes every column but the key into the rows matching where. */
    public void update(Object entity, String where) {
        String table = table(entity.getClass());
        ContentValues values = toValues(entity, false);
        log("UPDATE " + table + " " + values + " WHERE " + where);
        helper.getWritableDatabase().update(quote(table), values, emptyToNull(where), null);
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    public void deleteById(Class<?> clazz, Object id) {
        Field key = keyField(clazz);
        if (key == null) {
            throw new IllegalArgumentException("no id field in " + clazz.getName());
        }
        deleteByWhere(clazz, quote(key.getName()) + "=" + sqlValue(id));
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        String table = table(clazz);
        log("DELETE FROM " + table + " WHERE " + where);
        helper.getWritableDatabase().delete(quote(table), emptyToNull(where), null);
    }

    public void executeSql(String sql) {
        log(sql);
        helper.getWritableDatabase().execSQL(sql);
    }

    // ---- reads ----

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    /** orderBy is put after ORDER BY as given (so it may end with a LIMIT). */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        String sql = "SELECT * FROM " + quote(table(clazz))
                + (isEmpty(where) ? "" : " WHERE " + where)
                + (isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
        log(sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor, clazz));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The first row of the query, or null when it has none. */
    public DbModel findDbModelBySQL(String sql) {
        log(sql);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                model.set(cursor.getColumnName(i), columnValue(cursor, i));
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    /** The caller closes the cursor. */
    public Cursor queryCursor(String sql) {
        log(sql);
        return helper.getReadableDatabase().rawQuery(sql, null);
    }

    // ---- mapping ----

    private long insertRow(Object entity) {
        String table = table(entity.getClass());
        ContentValues values = toValues(entity, true);
        log("INSERT INTO " + table + " " + values);
        return helper.getWritableDatabase().insertOrThrow(quote(table), null, values);
    }

    /** The table of the class, created if this database has not seen it yet. */
    private synchronized String table(Class<?> clazz) {
        String table = ClassUtils.getTableName(clazz);
        if (knownTables.contains(table)) {
            return table;
        }
        Field key = keyField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        boolean first = true;
        for (Field f : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f.equals(key)) {
                sql.append(isInteger(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        executeSql(sql.toString());
        knownTables.add(table);
        return table;
    }

    /** Stored fields of the class and its superclasses. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || !COLUMN_TYPES.contains(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field keyField(Class<?> clazz) {
        Field named = null;
        for (Field f : columns(clazz)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (named == null && f.getName().equalsIgnoreCase("id")) {
                named = f;
            }
        }
        return named;
    }

    /** withKey: an integer key of 0 or less is left out, so SQLite assigns it. */
    private static ContentValues toValues(Object entity, boolean withKey) {
        Field key = keyField(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object value = getValue(entity, f);
            if (f.equals(key) && (!withKey || value == null
                    || (isInteger(f.getType()) && ((Number) value).longValue() <= 0))) {
                continue;
            }
            String name = quote(f.getName());
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Date) {
                values.put(name, new SimpleDateFormat(DATE_FORMAT).format((Date) value));
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static <T> T fromCursor(Cursor cursor, Class<T> clazz) {
        T entity;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
        for (Field f : columns(clazz)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> type = f.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(i);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(i);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(i);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(i);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(i);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(i) != 0;
            } else {
                try {
                    value = new SimpleDateFormat(DATE_FORMAT).parse(cursor.getString(i));
                } catch (ParseException e) {
                    continue;
                }
            }
            setValue(entity, f, value);
        }
        return entity;
    }

    private static Object columnValue(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(i);
            default:
                return null;
        }
    }

    private static Object getValue(Object entity, Field f) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets the field, converting a number to the field's numeric type. */
    private static void setValue(Object entity, Field f, Object value) {
        Class<?> type = f.getType();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = n.intValue();
            } else if (type == long.class || type == Long.class) {
                value = n.longValue();
            } else if (type == String.class) {
                value = n.toString();
            }
        }
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (isInteger(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static String sqlValue(Object value) {
        if (value instanceof Number) {
            return value.toString();
        }
        return value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'";
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String emptyToNull(String s) {
        return isEmpty(s) ? null : s;
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
