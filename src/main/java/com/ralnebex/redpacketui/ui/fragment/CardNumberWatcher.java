/*
 * Passes BankCardTextWatcher's events on the card-number field to the owning WithdrawBaseFragment.
 * Clearing the field hides and empties the bank name, while BIN queries and input checks are
 * delegated to the owner. Focus changes adjust the focus target, the bank name and the clear
 * button.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;
import android.widget.EditText;

import com.ralnebex.redpacketui.callback.BankCardTextWatcher;

/**
 * 卡号输入框按键监听
 */
class CardNumberWatcher extends BankCardTextWatcher {

    final WithdrawBaseFragment owner;

    CardNumberWatcher(WithdrawBaseFragment aThis, EditText withdrawNum) {
        super(withdrawNum);
        owner = aThis;
    }

    @Override
    public void onCleared() {
        owner.bankNameView.setVisibility(View.GONE);
        owner.bankNameView.setText("");
    }


    @Override
    public void onQueryCardBin(String str) {
        owner.queryCardBin(str);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // On gaining focus, focus is handed to the owner's focusView; on losing it, a hidden bank
        // name view is shown again. In both cases the clear view is made visible.
        if (hasFocus) {
            owner.focusView.setFocusable(true);
            owner.focusView.setFocusableInTouchMode(true);
            owner.focusView.requestFocus();
        } else {
            if (false == hasFocus && owner.bankNameView.getVisibility() == View.GONE) {
                owner.bankNameView.setVisibility(View.VISIBLE);
            }
        }

        if (owner.clearView.getVisibility() == View.GONE) {
            owner.clearView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextInput() {
        owner.checkInput();
    }
}
