/*
 * Re-runs the owning fragment's checkInput each time InputTextWatcher reports a change in the
 * given field.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.widget.EditText;

import com.ralnebex.redpacketui.callback.InputTextWatcher;

class SimpleTextWatcher extends InputTextWatcher {
    final WithdrawBaseFragment owner;

    SimpleTextWatcher(WithdrawBaseFragment bankCardFragment, EditText et) {
        super(et);
        owner = bankCardFragment;
    }

    @Override
    public void onInputChanged() {
        owner.checkInput();
    }
}
