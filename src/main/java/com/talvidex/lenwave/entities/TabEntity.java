/*
 * Describes one tab by its id, title and sort position. Getters and setters pass the public fields
 * through unchanged.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TabEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public int Id;
    public String Title;
    public int OrderIndex;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * The order index is only stored; nothing in this class sorts by it.
     */
    public int getOrderIndex() {
        return OrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        OrderIndex = orderIndex;
    }

}
