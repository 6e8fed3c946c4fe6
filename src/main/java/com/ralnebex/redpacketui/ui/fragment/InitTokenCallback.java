/*
 * Handles the first token init started by ChangeFragment: success asks for the balance on the
 * fragment's balanceCallback. Failure hides loading and shows the error view, whose retry click
 * starts the token init again.
 */
package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.presenter.impl.BalancePresenter;

class InitTokenCallback implements RPCallback {

    final ChangeFragment fragment;

    InitTokenCallback(ChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        new BalancePresenter(fragment.context, fragment.balanceCallback).getBalance();
    }

    @Override
    public void onError(String code, String msg) {
        fragment.hideLoading();
        // Retrying starts a new init through RetryTokenClickListener and does not reuse this callback.
        fragment.showNetworkError(true, "", new RetryTokenClickListener(InitTokenCallback.this));
    }
}
