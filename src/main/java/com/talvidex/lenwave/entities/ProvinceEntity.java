/*
 * Extends CityEntity with one extra boolean, showArrow, which starts as false. Everything else is
 * inherited from CityEntity.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class ProvinceEntity extends CityEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public boolean showArrow;
}
