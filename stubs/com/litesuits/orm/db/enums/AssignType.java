// Stand-in for LiteOrm (com.litesuits.orm, not served): how a primary key gets its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** SQLite assigns the next id on insert; the entity's field receives it. */
    AUTO_INCREMENT
}
