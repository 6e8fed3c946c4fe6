/*
 * Implementers receive a NetStateEvent whose isAvailable holds the connectivity after the change.
 */
package com.ralnebex.redpacketui.netstatus;

/**
 * Told by NetStateReceiver when the network comes or goes.
 */
public interface NetStateListener {
    void onNetStateChanged(NetworkChecker.NetStateEvent event);
}
