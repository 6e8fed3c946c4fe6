/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi). The real SDK loads its native
 * map engine and checks the API key; there is neither here, so it does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
