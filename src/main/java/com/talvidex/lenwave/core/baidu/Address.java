/*
 * Data shape for a reverse-geocoding result, with nested types for points, POIs, address parts and
 * coordinates, filled field by field from JSON by name.
 */
package com.talvidex.lenwave.core.baidu;

import java.io.Serializable;
import java.util.List;

public class Address implements Serializable {
    public class Point implements Serializable {
        public double x;
        public double y;
    }

    public class Poi implements Serializable {
        public String name;
        public Point point;
        public String cp;
        public String direction;
        public String distance;
        public String poiType;
        public String addr;
        public String tel;
        public String uid;
        public String zip;
    }

    public class AddressComponent implements Serializable {
        public String city;
        public String province;
        public String street;
        public String street_number;
        public String country;
        public String country_code;
        public String district;
        public String adcode;
        public String direction;
        public String distance;
    }

    public class Location implements Serializable {
        public double lat;
        public double lng;
    }

    public AddressComponent addressComponent;
    public String formatted_address;
    public String business;
    public Location location;
    public List<Poi> pois;

    /**
     * Picks a short display name. It uses the first POI's name when the list is non-empty, else
     * the first comma-separated part of business ("A,B" gives "A"), else an empty string.
     */
    public String getLocationName() {
        if (pois != null && pois.size() > 0) {
            return pois.get(0).name;
        }

        if (business != null) {
            return business.split(",")[0];
        }

        return "";
    }
}
