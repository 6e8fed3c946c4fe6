/*
 * Forwards a click on the add-card button to BankCardListFragment.openAddCard. That method starts
 * the card-binding activity and waits for its result.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

/**
 * 添加银行卡点击按钮监听
 */
class AddCardClickListener implements View.OnClickListener {
    final BankCardListFragment owner;

    AddCardClickListener(BankCardListFragment bankCardListFragment) {
         owner = bankCardListFragment;
    }

    @Override
    public void onClick(View v) {
        owner.openAddCard();
    }
}
