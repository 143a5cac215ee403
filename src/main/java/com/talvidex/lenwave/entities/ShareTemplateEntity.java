/*
 * Describes one share template in a list by its id, full and small image addresses, and sort
 * position. Getters and setters pass these four fields through unchanged.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class ShareTemplateEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public int Id;
    public String ImageUrl;
    public int OrderIndex;
    public String SmallImageUrl;
    /**
     * Unlike the other fields, the selection flag has no getter or setter, so code reads and
     * writes it directly. It starts false on every new instance.
     */
    public boolean isSelected;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public int getOrderIndex() {
        return OrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        OrderIndex = orderIndex;
    }

    public String getSmallImageUrl() {
        return SmallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        SmallImageUrl = smallImageUrl;
    }
}
