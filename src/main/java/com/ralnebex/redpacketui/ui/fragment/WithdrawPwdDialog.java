/*
 * Payment-password dialog that confirms a withdrawal of a given amount to a given bound card.
 * onCreate reads both values from the arguments and takes the target fragment as
 * PayPwdDialogCallback. The view then wires in PayPwdInputListener, which calls WithdrawPresenter
 * with this dialog as WithdrawCallback. Success arrives in dismissAndRefresh and is passed on to
 * the target; failure arrives in onError. withdrawMoney, bindCardId, pwdError and errorText are
 * package-level so the listener can use them.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.callback.WithdrawCallback;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 确认提现金额弹窗
 */
public class WithdrawPwdDialog extends BaseDialogFragment implements View.OnClickListener, WithdrawCallback {

    private GridPasswordView passwordView;
    private PayPwdDialogCallback callback;
    /**
     * The amount as a formatted string, alongside the card id; both come from the arguments and
     * are shown and sent unchanged.
     */
    String withdrawMoney;
    String bindCardId;

    /**
     * True between a wrong-password error and the next keystroke.
     */
    boolean pwdError;
    TextView errorText;


    @Override
    protected View getLoadingTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    public static WithdrawPwdDialog newInstance(String bindCardId, String withdrawMoney) {
        WithdrawPwdDialog dialog = new WithdrawPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putString("args_bind_cardId", bindCardId);
        bundle.putString("args_withdraw_money", withdrawMoney);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void initViews(View view) {

        TextView hint = (TextView) view.findViewById(R.id.tv_subtitle);
        TextView amount = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        errorText = (TextView) view.findViewById(R.id.tv_pwd_type_title);

        hint.setText(getString(R.string.str_withdraw));//提现
        amount.setText(String.format(getString(R.string.detail_money_sign), withdrawMoney));

        view.findViewById(R.id.layout_pay).setVisibility(View.GONE);
        view.findViewById(R.id.divider3).setVisibility(View.GONE);

        //密码
        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);

        passwordView.requestFocus();
        // Requests focus and a visible soft keyboard so typing can start at once. This relies on
        // getDialog already existing when onViewCreated runs.
        getDialog().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordView.setOnPasswordChangedListener(new PayPwdInputListener(this));

        Button forgetBtn = (Button) view.findViewById(R.id.btn_forget_pwd);
        view.findViewById(R.id.btn_resend_code).setVisibility(View.GONE);
        forgetBtn.setText(context.getString(R.string.str_forget_pay_pwd));
        forgetBtn.setOnClickListener(this);

        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any other target type throws here. A null target casts without error, so a target
            // must be set before the dialog is shown.
            callback = (PayPwdDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayPwdDialogCallback");
        }

        if (getArguments() != null) {
            bindCardId = getArguments().getString("args_bind_cardId");
            withdrawMoney = getArguments().getString("args_withdraw_money");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_pay_has_pwd_dialog, null, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void dismissAndRefresh() {
        // The keyboard is hidden before dismiss, while the view is still attached; the target is
        // notified last.
        hideSoftInput(passwordView);
        hideLoading();
        dismiss();
        callback.onWithdrawSuccess();
    }
    @Override
    public void onError(String error, String message) {
        hideLoading();
        // For this code the password is cleared and the message shown in red in the title line.
        // pwdError is set so that the next keystroke resets it. Any other error only shows a tip.
        if (error.equals("3003")) {//支付密码错误
            passwordView.clearPassword();
            pwdError = true;
            errorText.setText(message);
            errorText.setTextColor(context.getResources().getColor(R.color.msg_red));
        } else {
            showTipMsg(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Forgot-password closes the dialog and opens RPBankCardActivity with bind_from_tag 4. The
        // only other registered click, the close button, just dismisses.
        if (v.getId() == R.id.btn_forget_pwd) {
            dismiss();
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 4);
            startActivity(intent);
        } else {
            dismiss();
        }
    }

    /**
     * Implemented by the fragment that shows this dialog and set as the dialog's target.
     */
    public interface PayPwdDialogCallback {
        void onWithdrawSuccess();
    }
}
