// Stand-in for afinal (net.tsz.afinal, not served): one result row of FinalDb.findDbModelBySQL, by column
// name (SQL NULL reads as null).
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public double getDouble(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0 : Double.parseDouble(value.toString());
    }
}
