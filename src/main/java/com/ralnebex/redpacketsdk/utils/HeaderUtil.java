/*
 * Builds the header map for each request from the stored auth token and device ID, a fixed version
 * string and a fresh request ID, then logs a copy without the token.
 */
package com.ralnebex.redpacketsdk.utils;

import java.util.HashMap;

public class HeaderUtil {

    private static HeaderUtil instance;

    private HeaderUtil() {
    }

    private String readRpToken() {
        return RPPreferenceManager.getInstance().getRPToken();
    }

    private String readDeviceId(){
        return RPPreferenceManager.getInstance().getDeviceId();
    }

    public static HeaderUtil getInstance() {
        if (instance == null) {
            synchronized (HeaderUtil.class) {
                if (instance == null) {
                    instance = new HeaderUtil();
                }
            }
        }
        return instance;
    }

    public HashMap<String, String> getRequestHeader() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", readRpToken());
        // Both values come from RPPreferenceManager and are null when nothing is stored.
        headerMap.put("device-id", readDeviceId());
        headerMap.put("version", "android_rp_3.0.0");
        // Math.random() lies in [0,1), so this is 1000 to 9999, always four digits; a time of
        // 12345 with 4321 gives "123454321".
        int randomInt = (int) (Math.random() * 9000 + 1000);
        headerMap.put("request-id", String.valueOf(System.currentTimeMillis()) + randomInt);
        HashMap<String, String> logMap = new HashMap<>(headerMap);
        // Only the logged copy loses the token; the returned map still carries it.
        logMap.remove("x-auth-token");
        LogUtil.debug("header_info", logMap.toString());
        return headerMap;
    }
}
