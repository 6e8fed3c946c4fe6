/*
 * Forwards every NetworkChecker event to the BaseActivity given at construction and adds no logic
 * of its own. It keeps a strong reference to that activity.
 */
package com.ralnebex.redpacketui.base;

import com.ralnebex.redpacketui.netstatus.NetStateListener;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;

/**
 * Passes network changes on to the activity that registered it.
 */
class BaseNetStateListener implements NetStateListener {

    final BaseActivity activity;

    BaseNetStateListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetStateChanged(NetworkChecker.NetStateEvent event) {
        activity.onNetStateChanged(event);
    }
}
