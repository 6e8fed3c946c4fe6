/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map): a marker icon, which the
 * plain map here does not draw.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
