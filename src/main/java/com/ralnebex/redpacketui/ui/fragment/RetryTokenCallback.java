/*
 * Handles a token init retried from the error view: success asks for the balance for the same
 * ChangeFragment, reached through the listener's callback field. Failure hides the activity
 * loading layout and shows a toast, with no new retry view.
 */
package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.presenter.impl.BalancePresenter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

class RetryTokenCallback implements RPCallback {

    final RetryTokenClickListener retryCallback;

    RetryTokenCallback(RetryTokenClickListener retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onSuccess() {
        new BalancePresenter(retryCallback.callback.fragment.context, retryCallback.callback.fragment.balanceCallback).getBalance();
    }

    @Override
    public void onError(String code, String msg) {
        ((RPChangeActivity) retryCallback.callback.fragment.getActivity()).hideLoadingLayout();
        retryCallback.callback.fragment.showToastMsg(msg);
    }
}
