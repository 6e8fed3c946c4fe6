/*
 * Retry handler for a failed balance load: a click shows the host activity's loading layout, then
 * asks BalancePresenter for the balance again, with results going back to the same ChangeFragment.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

import com.ralnebex.redpacketsdk.presenter.impl.BalancePresenter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

class BalanceRetryListener implements View.OnClickListener {

    final ChangeFragment fragment;

    BalanceRetryListener(ChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((RPChangeActivity) fragment.getActivity()).showLoadingLayout();
        new BalancePresenter(fragment.context, fragment).getBalance();
    }
}
