/*
 * Stand-in for the Baidu Navigation SDK's BaiduNaviManager (com.baidu.navisdk.adapter). There is no
 * navigation engine here: its native library never loads, it is never initialised (init answers
 * initStart then initFailed), and a launch answers onRoutePlanFailed.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initSuccess();

        void initStart();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public boolean isNaviSoLoadSuccess() {
        return false;
    }

    public void setNativeLibraryPath(String path) {
    }

    public boolean isNaviInited() {
        return false;
    }

    /** The last argument is the SDK's outer TTS player callback; the app passes null. */
    public void init(Activity activity, String sdcardRootPath, String appFolderName,
            NaviInitListener listener, Object ttsCallback) {
        listener.initStart();
        listener.initFailed();
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean realGps, RoutePlanListener listener) {
        listener.onRoutePlanFailed();
        return false;
    }
}
