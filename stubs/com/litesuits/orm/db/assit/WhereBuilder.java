// Stand-in for LiteOrm (com.litesuits.orm, not served): a WHERE clause with '?' arguments for one table class.
package com.litesuits.orm.db.assit;

public class WhereBuilder {
    private final Class<?> tableClass;
    private String where;
    private Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass, null, null);
    }

    /** Sets the condition, e.g. "[id]=?", and the values of its '?' in order. */
    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
