// Stand-in for LiteOrm (com.litesuits.orm, not served): the SQLite conflict clause of an update.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    Replace(" OR REPLACE ");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
