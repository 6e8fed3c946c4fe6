/*
 * Callback for token initialization: success does nothing, and an error shows the message it was
 * given as a short toast over the given activity.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.widget.Toast;

import com.ralnebex.redpacketsdk.RPCallback;

/**
 * Token init for the send screen; a failure is shown as a toast.
 */
class TokenInitCallback implements RPCallback {

    final RPRedPacketActivity activity;

    TokenInitCallback(RPRedPacketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String code, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
