/*
 * Stand-in for the Baidu Map SDK's UiSettings (com.baidu.mapapi.map): the map's gesture and control
 * switches. It keeps the compass switch; there is no compass to draw.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
