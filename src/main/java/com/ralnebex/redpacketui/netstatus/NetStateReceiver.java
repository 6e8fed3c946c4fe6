/*
 * One static listener list is shared by every receiver instance. Registration and removal lock on
 * the class. Each broadcast checks connectivity once and hands the same event object to every
 * listener.
 */
package com.ralnebex.redpacketui.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and passes the new state to the registered
 * listeners.
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static final List<NetStateListener> listeners = new ArrayList<>();

    public static synchronized void registerListener(NetStateListener listener) {
        // Nulls and duplicates are dropped, so a listener registered twice is called once and a
        // single unregister removes it.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterListener(NetStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChecker.NetStateEvent event = new NetworkChecker.NetStateEvent(NetworkChecker.isNetworkAvailable(context));
        List<NetStateListener> copy;
        synchronized (NetStateReceiver.class) {
            // Listeners are called on a copy outside the lock, so a listener may unregister itself
            // from inside its callback without a ConcurrentModificationException.
            copy = new ArrayList<>(listeners);
        }
        for (NetStateListener listener : copy) {
            listener.onNetStateChanged(event);
        }
    }
}
