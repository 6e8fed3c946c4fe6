/*
 * Retry action for the card list's error view. It shows the host activity's loading layout and
 * reloads the cards with the owning fragment as callback, whose handlers hide that layout again.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

import com.ralnebex.redpacketsdk.presenter.impl.MyBankCardPresenter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

/**
 * 刷新银行卡按钮
 */
class CardListRefreshListener implements View.OnClickListener {
    final BankCardListFragment owner;

    CardListRefreshListener(BankCardListFragment bankCardListFragment) {
        owner = bankCardListFragment;
    }
    
    @Override
    public void onClick(View v) {
        ((RPChangeActivity) owner.getActivity()).showLoadingLayout();
        new MyBankCardPresenter(owner.context, owner).getCardList();
    }
}
