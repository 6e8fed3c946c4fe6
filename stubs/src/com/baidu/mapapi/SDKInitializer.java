/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi). The real SDK loads its native
 * map engine and checks the API key; here it only records that the app ran it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }
}
