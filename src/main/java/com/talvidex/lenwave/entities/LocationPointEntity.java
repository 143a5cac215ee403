/*
 * The start or end point of a run: public latitude and longitude, and private country, province,
 * city and address line that can only be set.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

/**
 * 跑步的起点或终点：经纬度与地址
 */
public class LocationPointEntity implements Serializable {
    @Ignore
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    /**
     * The address parts are independent strings; nothing in this class derives them from the
     * coordinates.
     */
    private String country;
    private String province;
    private String city;
    private String addressLine;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }
}
