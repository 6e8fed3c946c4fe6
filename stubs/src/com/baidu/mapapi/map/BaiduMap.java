/*
 * Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), the controller of a MapView.
 * There is no map engine or tile server here: it keeps the centre and zoom it is given, which its
 * Projection works from. Each marker added is a view on the MapView (its icon, its title as text);
 * tapping it calls the marker click listener. The info window shown is a view there too (one at a
 * time); clear() takes them all off. The location data is taken and not shown.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private OnMarkerClickListener markerClickListener;
    private View infoWindow;
    LatLng target = new LatLng(0, 0);
    float zoom = 12;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * The map type is ignored here; the Baidu SDK switches the tiles it draws, for example to
     * satellite imagery.
     */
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
        markerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (!Float.isNaN(update.status.zoom)) {
            zoom = update.status.zoom;
        }
        view.requestLayout();
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView pin = new TextView(view.getContext());
        pin.setText(options.title);
        if (options.icon != null && options.icon.bitmap != null) {
            pin.setBackground(new BitmapDrawable(view.getResources(), options.icon.bitmap));
        }
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        // Markers stack in the order they were added and zIndex does not reorder them, unlike the
        // Baidu SDK, which draws markers with a higher zIndex on top.
        view.addAt(pin, options.position, 0);
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = window.view;
        view.addAt(infoWindow, window.position, window.yOffset);
    }

    public void clear() {
        view.removeAllViews();
        infoWindow = null;
    }
}
