/*
 * Cleans the recharge amount as it is typed and turns on the recharge button once there is text.
 * Each pass strips a leading zero, clears the field when it starts with a dot, and cuts a third
 * decimal digit.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class RechargeTextWatcher implements TextWatcher {
    final RechargeFragment rechargeFragment;

    RechargeTextWatcher(RechargeFragment rechargeFragment) {
        this.rechargeFragment = rechargeFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String editable = s.toString();
        int dot = editable.indexOf(".");
        // A leading zero not followed by a dot is removed, so "05" becomes "5". Changing s calls
        // afterTextChanged again, so "007" ends up as "7".
        if (editable.length() >= 2
                && editable.charAt(0) == '0'
                && editable.charAt(1) != '.') {// 禁止输入0开头的数字
            s.delete(0, 1);
            editable = s.toString();
            dot = editable.indexOf(".");
        }
        // dot is -1 when there is no dot, so only text starting with a dot reaches the else
        // branch.
        if (dot != 0) {// 输入数字
            // The button is only ever enabled here, never disabled, even when the field becomes
            // empty.
            if (s.length() >= 1 && !rechargeFragment.rechargeButton.isEnabled()) {
                rechargeFragment.rechargeButton.setEnabled(true);
            }
            if (dot > 0) {// 最多有两位小数
                // Example: "1.234" has dot 1 and len 3, so the character at index 4 is deleted,
                // leaving "1.23".
                int len = editable.length() - dot - 1;
                if (len > 2) {
                    s.delete(dot + 3, dot + 4);
                }
            }
        } else {
            s.clear();
        }
    }
}
