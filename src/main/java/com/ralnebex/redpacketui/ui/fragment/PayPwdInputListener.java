/*
 * Listens to the payment-password grid in WithdrawPwdDialog and reads and writes that dialog's
 * package-level fields. Typing clears an earlier wrong-password state, and a finished password
 * starts the withdrawal.
 */
package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.presenter.impl.WithdrawPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;

/**
 * 支付密码输入监听
 */
class PayPwdInputListener implements GridPasswordView.OnPasswordChangedListener {

    final WithdrawPwdDialog dialog;


    PayPwdInputListener(WithdrawPwdDialog withdrawPwdDialog) {
        dialog = withdrawPwdDialog;
    }


    @Override
    public void onTextChanged(String str) {
        // The dialog's onError sets pwdError, so the first keystroke after a failure restores the
        // normal prompt text and grey colour.
        if (dialog.pwdError) {
            dialog.pwdError = false;
            dialog.errorText.setText(dialog.getResources().getString(R.string.input_pay_pwd));
            dialog.errorText.setTextColor(dialog.context.getResources().getColor(R.color.text_grey));
        }
    }

    @Override
    public void onInputFinish(String str) {
        dialog.showLoading();
        String password = str;

        // The password is hashed with SHA-256 only when the stored preference asks for it;
        // otherwise it is sent as typed. The outcome reaches the dialog through its
        // WithdrawCallback methods.
        boolean isSHA256 = RPPreferenceManager.getInstance().getSHA256();
        if (isSHA256) {
            password = SHA256Util.SHA256(str);
        }

        new WithdrawPresenter(dialog.context, dialog).withdrawToAccount(dialog.bindCardId, password, dialog.withdrawMoney);
    }
}
