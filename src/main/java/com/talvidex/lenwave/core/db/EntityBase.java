package com.talvidex.lenwave.core.db;

/**
 * Base of the FinalDb entities: the integer primary key "id", 0 until the row is saved.
 */
public class EntityBase {
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
