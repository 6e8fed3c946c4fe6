/*
 * Wraps android.util.Log. Debug output appears only when debugEnabled is set or the tag is
 * loggable at DEBUG, while error always logs.
 */
package com.ralnebex.redpacketsdk.utils;

import android.util.Log;

public class LogUtil {
    public static boolean debugEnabled = false;
    private static final int prefixLength = "LM_".length();

    public static void debug(String tag, String info) {
        if(debugEnabled || Log.isLoggable(tag, Log.DEBUG)){
            Log.d(tag, info);
        }
    }

    public static void log(String tag, String info) {
        debug(tag, info);
    }

    public static void error(String tag, String error) {
        Log.e(tag, error);
    }
}
