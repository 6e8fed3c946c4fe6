/*
 * Stand-in for the Baidu Map SDK's Projection (com.baidu.mapapi.map): turns points into view pixels
 * and back. The map here is flat (equirectangular) around its centre, 256 * 2^zoom pixels to 360
 * degrees, so the two conversions are exact inverses.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double pixelsPerDegree() {
        // Baidu's own map is Mercator, so away from the centre and the equator these pixel
        // positions differ from the real map's.
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    public Point toScreenLocation(LatLng position) {
        double ppd = pixelsPerDegree();
        int x = (int) Math.round(map.view.getWidth() / 2.0 + (position.longitude - map.target.longitude) * ppd);
        int y = (int) Math.round(map.view.getHeight() / 2.0 - (position.latitude - map.target.latitude) * ppd);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree();
        double longitude = map.target.longitude + (point.x - map.view.getWidth() / 2.0) / ppd;
        double latitude = map.target.latitude - (point.y - map.view.getHeight() / 2.0) / ppd;
        return new LatLng(latitude, longitude);
    }
}
