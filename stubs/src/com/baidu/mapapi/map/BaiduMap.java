/*
 * Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), the controller of a MapView.
 * There is no map engine or tile server here: it keeps the centre and zoom it is given, which its
 * Projection works from; markers, the info window and the location are taken and not shown, so no
 * marker is ever tapped.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    LatLng target = new LatLng(0, 0);
    float zoom = 12;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (!Float.isNaN(update.status.zoom)) {
            zoom = update.status.zoom;
        }
    }

    public Marker addOverlay(MarkerOptions options) {
        return new Marker(options);
    }

    public void showInfoWindow(InfoWindow window) {
    }

    public void clear() {
    }
}
