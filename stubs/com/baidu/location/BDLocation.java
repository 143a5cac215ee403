// Stand-in for the Baidu location SDK's location result (not served); LocationClient fills it from
// system properties (see LocationClient). Without a fix, getLocType() is 62 and the position is
// Double.MIN_VALUE, as Baidu reports it.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;

    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String country, province, city, addrStr;
    Address address;
    List<Poi> poiList;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public Address getAddress() {
        return address;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
