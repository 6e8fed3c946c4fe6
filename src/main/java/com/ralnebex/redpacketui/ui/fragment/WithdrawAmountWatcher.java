/*
 * Rewrites the amount field after each change. The fragment handed to the constructor is not used.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the withdraw amount in money form: no leading dot, at most two decimals.
 */
class WithdrawAmountWatcher implements TextWatcher {

    WithdrawAmountWatcher(WithdrawFragment withdrawFragment) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf(".");
        // ".5" has its dot at 0 and is cleared. "12.345" has its dot at 2 and three decimals, so
        // delete(5, 6) leaves "12.34"; "0.5" passes unchanged.
        if (dot == 0) {
            s.clear();
        } else if (dot > 0 && text.length() - dot - 1 > 2) {
            s.delete(dot + 3, dot + 4);
        }
    }
}
