/*
 * Mutable holder for one location sample: coordinates, a type code, speed, bearing, time and
 * optional address parts. RouteSmoother converts it to and from LatLngEntity. Coordinates and type
 * are public fields and also properties.
 */
package com.talvidex.lenwave.running;

public class TrackPoint {

    public double latitude;
    public double longitude;
    public int type;
    private float speed;
    private float bearing;
    private long time;
    private String country;
    private String province;
    private String city;
    private String addressLine;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Leaves zero coordinates, time 0 and null address strings.
     */
    public TrackPoint() {
    }

    /**
     * time stays 0, which matters for equals.
     */
    public TrackPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public TrackPoint(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /**
     * Equal when both coordinates match exactly, or when the times match even though positions
     * differ. Two points built with the two-argument constructor both have time 0 and so are equal
     * anywhere. Null and other types are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof TrackPoint) {
            TrackPoint t = (TrackPoint) o;
            if (t.getLatitude() == getLatitude()
                    && t.getLongitude() == getLongitude()) {
                return true;
            }
            if (t.getTime() == getTime()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals() matches on coordinates or on time alone, so only a shared value stays consistent.
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Null unless set; RouteSmoother.addPoint copies it and the other address parts into
     * LatLngEntity.
     */
    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }
}
