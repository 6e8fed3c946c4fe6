/*
 * Drives the two-step entry of a new pay password. The fragment's isFirstInput flag decides which
 * entry is being typed, and passwordInput holds the first one. A matching second entry is encoded
 * and sent with the bank info's SMS code, and the fragment itself receives the presenter's result.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

import com.ralnebex.redpacketsdk.presenter.impl.PayPwdPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;

/**
 * The new pay password is typed twice: the first entry is kept, the second must match it before
 * it is sent; a mismatch starts over with the error shown.
 */
class SetPwdChangedListener implements GridPasswordView.OnPasswordChangedListener {

    final SetPayPasswordFragment fragment;

    SetPwdChangedListener(SetPayPasswordFragment setPayPasswordFragment) {
        fragment = setPayPasswordFragment;
    }

    @Override
    public void onTextChanged(String psw) {
        // Typing any character hides an error left by a mismatch, so the error stays up only until
        // the next attempt starts.
        if (psw.length() > 0 && fragment.errorText.getVisibility() == View.VISIBLE) {
            fragment.errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInputFinish(String psw) {
        if (fragment.isFirstInput) {
            fragment.isFirstInput = false;
            fragment.passwordInput = psw;
            fragment.hintText.setText(fragment.getString(R.string.tv_password_hint_two));
            ((RPBankCardActivity) fragment.getActivity()).setBindMode(2);
            fragment.passwordView.clearPassword();
        } else if (psw.equals(fragment.passwordInput)) {
            fragment.showLoadingDialog();
            new PayPwdPresenter(fragment.context, fragment)
                    .setPayPwd(PayDialogHelper.encodePassword(psw), fragment.bankInfo.smsCode);
        } else {
            fragment.back();
            fragment.errorText.setVisibility(View.VISIBLE);
        }
    }
}
