// Stand-in for LiteOrm (com.litesuits.orm, not served): the columns and new values of a bulk update.
package com.litesuits.orm.db.model;

import java.util.Map;

public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        if (columns.length != values.length) {
            throw new IllegalArgumentException("columns and values differ in length");
        }
        this.columns = columns;
        this.values = values;
    }

    public ColumnsValue(Map<String, Object> map) {
        columns = map.keySet().toArray(new String[0]);
        values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = map.get(columns[i]);
        }
    }
}
