/*
 * Stand-in for the Baidu Map SDK's UiSettings (com.baidu.mapapi.map): the map's gesture and control
 * switches. There is no compass to show or hide.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }
}
