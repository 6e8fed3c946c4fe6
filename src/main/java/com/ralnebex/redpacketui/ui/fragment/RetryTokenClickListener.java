/*
 * A tap puts the hosting activity, which must be an RPChangeActivity for the cast to hold, into
 * its loading layout. It then runs token init again with the fragment's tokenData and hands the
 * result to a RetryTokenCallback that wraps this listener.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

/**
 * Retry button for a failed token init; it runs init again with the fragment's original tokenData.
 */
class RetryTokenClickListener implements View.OnClickListener {

    final InitTokenCallback callback;

    RetryTokenClickListener(InitTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ((RPChangeActivity) callback.fragment.getActivity()).showLoadingLayout();
        RedPacket.getInstance().initRPToken(callback.fragment.tokenData, new RetryTokenCallback(RetryTokenClickListener.this));
    }
}
