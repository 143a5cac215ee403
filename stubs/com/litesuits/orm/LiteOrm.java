// Stand-in for LiteOrm (com.litesuits.orm, not served): stores plain objects in SQLite, one table per class.
// A table is created (or given its missing columns) when its class is first used; its columns are the class's
// non-static, non-@Ignore fields of simple types, superclass fields included. The primary key is the
// @PrimaryKey field, else a field named "id" or "_id"; an integer key is assigned by SQLite on insert.
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiteOrm {
    private static final Map<String, LiteOrm> INSTANCES = new HashMap<String, LiteOrm>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final Context context;
    private final SQLiteHelper helper;
    private final Set<String> checkedTables = new HashSet<String>();

    private LiteOrm(Context context, DataBaseConfig config) {
        this.context = context;
        helper = new SQLiteHelper(context, config.dbName, config.dbVersion, config.onUpdateListener);
    }

    /** One open instance per database file (for the running application), reused by later calls. */
    public static synchronized LiteOrm newSingleInstance(DataBaseConfig config) {
        Context app = config.context.getApplicationContext() != null ? config.context.getApplicationContext() : config.context;
        LiteOrm orm = INSTANCES.get(config.dbName);
        if (orm == null || orm.context != app) {
            if (orm != null) orm.helper.close();
            orm = new LiteOrm(app, config);
            INSTANCES.put(config.dbName, orm);
        }
        return orm;
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Table t = table(builder.getQueryClass());
        WhereBuilder w = builder.getWhereBuilder();
        String sql = "SELECT * FROM " + q(t.name) + whereSql(w)
                + (builder.getOrderBy() != null ? " ORDER BY " + builder.getOrderBy() : "")
                + (builder.getLimit() != null ? " LIMIT " + builder.getLimit() : "");
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = rawQuery(sql, w.getWhereArgs());
        try {
            while (c.moveToNext()) list.add(t.read(c, builder.getQueryClass()));
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized long queryCount(QueryBuilder<?> builder) {
        Table t = table(builder.getQueryClass());
        WhereBuilder w = builder.getWhereBuilder();
        Cursor c = rawQuery("SELECT COUNT(*) FROM " + q(t.name) + whereSql(w), w.getWhereArgs());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Inserts the object, replacing a row with the same key; returns the row id. */
    public synchronized long save(Object entity) {
        return insert(entity, " OR REPLACE ");
    }

    /** Inserts the object as a new row; returns the row id. */
    public synchronized long insert(Object entity) {
        return insert(entity, " ");
    }

    /** Writes every column of the object to the row with its key; returns the number of rows changed. */
    public synchronized int update(Object entity) {
        Table t = table(entity.getClass());
        if (t.key == null) return 0;
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            if (e.getValue() == t.key) continue;
            set.append(set.length() > 0 ? ", " : "").append(q(e.getKey())).append("=?");
            args.add(get(e.getValue(), entity));
        }
        args.add(get(t.key, entity));
        return execute("UPDATE " + q(t.name) + " SET " + set + " WHERE " + q(t.key.getName()) + "=?", args.toArray());
    }

    /** Sets the given columns on every row the condition selects; returns the number of rows changed. */
    public synchronized int update(WhereBuilder where, ColumnsValue values, ConflictAlgorithm conflict) {
        Table t = table(where.getTableClass());
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < values.columns.length; i++) {
            set.append(i > 0 ? ", " : "").append(values.columns[i]).append("=?");
            args.add(values.values[i]);
        }
        if (where.getWhereArgs() != null) {
            for (Object a : where.getWhereArgs()) args.add(a);
        }
        String sql = "UPDATE" + (conflict != null ? conflict.getSql() : " ") + q(t.name) + " SET " + set + whereSql(where);
        return execute(sql, args.toArray());
    }

    public synchronized int delete(WhereBuilder where) {
        Table t = table(where.getTableClass());
        return execute("DELETE FROM " + q(t.name) + whereSql(where), where.getWhereArgs());
    }

    /** Deletes every row of the class's table. */
    public synchronized int delete(Class<?> claxx) {
        Table t = table(claxx);
        return execute("DELETE FROM " + q(t.name), null);
    }

    private long insert(Object entity, String conflict) {
        Table t = table(entity.getClass());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            Object v = toSql(get(e.getValue(), entity));
            // An unset (0 or null) auto key is left out so SQLite assigns the next one.
            if (e.getValue() == t.key && t.autoIncrement && (v == null || ((Long) v) == 0)) continue;
            cols.append(cols.length() > 0 ? ", " : "").append(q(e.getKey()));
            marks.append(marks.length() > 0 ? ", " : "").append('?');
            args.add(v);
        }
        String sql = "INSERT" + conflict + "INTO " + q(t.name)
                + (args.isEmpty() ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")");
        SQLiteStatement st = db().compileStatement(sql);
        try {
            bind(st, args.toArray());
            long id = st.executeInsert();
            if (id != -1 && t.key != null && t.autoIncrement) {
                Class<?> type = t.key.getType();
                set(t.key, entity, type == long.class || type == Long.class ? (Object) id : (Object) (int) id);
            }
            return id;
        } finally {
            st.close();
        }
    }

    private int execute(String sql, Object[] args) {
        SQLiteStatement st = db().compileStatement(sql);
        try {
            bind(st, args);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** A query whose '?' are bound with their own types (so numbers compare as numbers and null is allowed). */
    private Cursor rawQuery(String sql, final Object[] args) {
        return db().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The class's table, created in this database (or given its missing columns) on first use. */
    private Table table(Class<?> claxx) {
        Table t = tableOf(claxx);
        if (checkedTables.contains(t.name)) return t;
        SQLiteDatabase db = db();
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null);
        try {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndex("name")));
        } finally {
            c.close();
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
            boolean first = true;
            for (Map.Entry<String, Field> e : t.columns.entrySet()) {
                sql.append(first ? "" : ", ").append(q(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
                if (e.getValue() == t.key) sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                first = false;
            }
            db.execSQL(sql.append(')').toString());
        } else {
            for (Map.Entry<String, Field> e : t.columns.entrySet()) {
                if (!existing.contains(e.getKey())) {
                    db.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(e.getKey()) + " " + sqlType(e.getValue().getType()));
                }
            }
        }
        checkedTables.add(t.name);
        return t;
    }

    private static synchronized Table tableOf(Class<?> claxx) {
        Table t = TABLES.get(claxx);
        if (t == null) {
            t = new Table(claxx);
            TABLES.put(claxx, t);
        }
        return t;
    }

    private static String q(String name) {
        return "[" + name + "]";
    }

    private static String whereSql(WhereBuilder w) {
        return w.getWhere() == null || w.getWhere().trim().isEmpty() ? "" : " WHERE " + w.getWhere();
    }

    /** SQLite column type of a field type, or null when fields of that type are not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        // Any other field type, including char or a Serializable object, yields null here and so
        // gets no column in this stub, whereas LiteOrm itself also stores chars and keeps
        // serializable objects as serialized blobs.
        return null;
    }

    /** A value as SQLite stores it: Long, Double, String, byte[] or null. */
    private static Object toSql(Object v) {
        if (v == null || v instanceof String || v instanceof byte[]) return v;
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        return v.toString();
    }

    private static void bind(SQLiteProgram p, Object[] args) {
        if (args == null) return;
        for (int i = 0; i < args.length; i++) {
            Object v = toSql(args[i]);
            if (v == null) p.bindNull(i + 1);
            else if (v instanceof Long) p.bindLong(i + 1, (Long) v);
            else if (v instanceof Double) p.bindDouble(i + 1, (Double) v);
            else if (v instanceof byte[]) p.bindBlob(i + 1, (byte[]) v);
            else p.bindString(i + 1, (String) v);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** How one class maps to a table. */
    private static class Table {
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field key;
        boolean autoIncrement;

        Table(Class<?> claxx) {
            // Names come straight from the class and its fields: the table is the class name with
            // dots made underscores and each column is the field's name, whereas LiteOrm itself
            // also takes them from @Table and @Column annotations.
            name = claxx.getName().replace('.', '_');
            for (Class<?> k = claxx; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)
                            || sqlType(f.getType()) == null || columns.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    columns.put(f.getName(), f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        autoIncrement = pk.value() == AssignType.AUTO_INCREMENT && isWholeNumber(f.getType());
                    }
                }
            }
            if (key == null) {
                key = columns.containsKey("id") ? columns.get("id") : columns.get("_id");
                autoIncrement = key != null && isWholeNumber(key.getType());
            }
        }

        private static boolean isWholeNumber(Class<?> type) {
            return type == int.class || type == Integer.class || type == long.class || type == Long.class;
        }

        <T> T read(Cursor c, Class<T> claxx) {
            try {
                Constructor<T> ctor = claxx.getDeclaredConstructor();
                ctor.setAccessible(true);
                T obj = ctor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = columns.get(c.getColumnName(i));
                    if (f == null || (c.isNull(i) && f.getType().isPrimitive())) continue;
                    f.set(obj, c.isNull(i) ? null : value(f.getType(), c, i));
                }
                return obj;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot read a row into " + claxx.getName(), e);
            }
        }

        private static Object value(Class<?> type, Cursor c, int i) {
            if (type == String.class) return c.getString(i);
            if (type == int.class || type == Integer.class) return c.getInt(i);
            if (type == long.class || type == Long.class) return c.getLong(i);
            if (type == short.class || type == Short.class) return c.getShort(i);
            if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
            if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
            if (type == float.class || type == Float.class) return c.getFloat(i);
            if (type == double.class || type == Double.class) return c.getDouble(i);
            if (type == byte[].class) return c.getBlob(i);
            return new Date(c.getLong(i)); // Date (sqlType admits no other type)
        }
    }
}
