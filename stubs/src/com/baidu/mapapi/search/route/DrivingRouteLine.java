/*
 * Stand-in for the Baidu Search SDK's DrivingRouteLine (com.baidu.mapapi.search.route): one route,
 * with its length in metres and its time in seconds.
 */
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {

    private final int distance;
    private final int duration;

    DrivingRouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
