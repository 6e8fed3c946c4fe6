/*
 * Reports whether the device has a connected active network, and carries that answer in an
 * immutable event.
 */
package com.ralnebex.redpacketui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline rather than as an error.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable, as does a network that exists
        // but is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * 网络状态变化事件
     */
    public static class NetStateEvent {
        public final boolean isAvailable;

        public NetStateEvent(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }
    }
}
