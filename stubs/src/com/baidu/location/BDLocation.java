/*
 * Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location): a position fix in degrees
 * with its accuracy radius in metres.
 */
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }
}
