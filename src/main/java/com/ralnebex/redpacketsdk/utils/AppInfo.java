/*
 * Splits one manifest meta-data value into an organisation part and an app part. Nothing is
 * cached, so each getter reads the package info again. The singleton holds no state and only gives
 * one shared access point.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Organisation and app name for the IM token, read from the manifest meta-data EASEMOB_APPKEY
 * ("org#app"); both are "" without it.
 */
public class AppInfo {

    private static AppInfo instance;

    private AppInfo() {
    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    private String[] readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appKey = info.metaData == null ? null : info.metaData.getString("EASEMOB_APPKEY");
            // split with limit 2 keeps everything after the first # whole and keeps a trailing
            // empty part, so "org#" gives org and an empty name, and index 1 always exists.
            if (appKey != null && appKey.contains("#")) {
                return appKey.split("#", 2);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing meta-data, a value without #, and an unknown package all end here.
        return new String[]{"", ""};
    }

    public String getOrgName(Context context) {
        return readAppKey(context)[0];
    }

    public String getAppName(Context context) {
        return readAppKey(context)[1];
    }
}
