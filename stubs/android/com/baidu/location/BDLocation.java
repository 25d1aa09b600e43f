/*
 * Stand-in for the Baidu location SDK's BDLocation, which no registry serves.
 * One fix as LocationClient delivers it: latitude, longitude, city and the fix type.
 */
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String city;
    int locType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public int getLocType() {
        return locType;
    }
}
