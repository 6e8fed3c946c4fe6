/*
 * Stand-in for the Baidu Map SDK's InfoWindow (com.baidu.mapapi.map): a view to show on the map at a
 * point, moved up or down by yOffset pixels. The plain map here shows none.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
