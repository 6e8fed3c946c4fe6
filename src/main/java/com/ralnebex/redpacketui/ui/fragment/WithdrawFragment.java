/*
 * Withdraws change balance to the bound bank card. It shows the card and balance from a
 * WithdrawInfo argument and validates the typed amount on confirm. A complete card opens
 * WithdrawPwdDialog directly; otherwise CompleteCardFragment is pushed, and its onCardCompleted
 * opens the same dialog. The dialog reports success through onWithdrawSuccess, which leaves the
 * page and notifies the target fragment. The fragment must be created through newInstance and
 * needs a target fragment implementing CardInfoView.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.CardInfoView;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.ClickUtils;
import com.ralnebex.redpacketui.utils.StringUtil;

import java.text.DecimalFormat;

/**
 * 零钱提现页面
 */
public class WithdrawFragment extends BaseFragment2 implements View.OnClickListener, WithdrawPwdDialog.PayPwdDialogCallback, CompleteCardFragment.CompleteCardCallback {

    private EditText amountInput;
    private WithdrawInfo withdrawInfo;
    private CardInfoView refreshCallback;
    /**
     * Parsed from withdrawInfo.balance and used as the upper limit for an amount.
     */
    private double balance;

    public static WithdrawFragment newInstance(WithdrawInfo info) {
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("args_withdraw_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 格式化金额
     */
    @Override
    public String formatMoney(double money) {
        // Always two decimals and no grouping: 1234.5 gives "1234.50" and 0 gives "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("###########0.00");
        return decimalFormat.format(money);
    }

    @Override
    protected void initViewsAndEvents(View view, Bundle savedInstanceState) {

        try {
            // Any other target type throws here. A null target casts without error, so a target
            // must be set for onWithdrawSuccess to reach it.
            refreshCallback = (CardInfoView) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }

        if (getArguments() != null) {
            withdrawInfo = getArguments().getParcelable("args_withdraw_info");
            // withdrawInfo is read below without a null check, so the arguments from newInstance
            // are required.
            balance = Double.parseDouble(withdrawInfo.balance);
        }

        TextView bankInfo = (TextView) view.findViewById(R.id.tv_withdraw_bankcard_name);
        String format = String.format(getString(R.string.withdraw_bankcard_name), withdrawInfo.bankName, StringUtil.formatCardNo(withdrawInfo.cardNo));
        bankInfo.setText(format);

        TextView tvRefreshChange = (TextView) view.findViewById(R.id.tv_withdraw_change_balance);
        String mentionText = String.format(getString(R.string.withdraw_change_balance), withdrawInfo.balance);
        tvRefreshChange.setText(mentionText);

        amountInput = (EditText) view.findViewById(R.id.et_withdraw_amount);

        amountInput.addTextChangedListener(new WithdrawAmountWatcher(this));

        view.findViewById(R.id.btn_change_withdraw_confrim).setOnClickListener(this);
        view.findViewById(R.id.tv_withdraw_all).setOnClickListener(this);

    }
    @Override
    public void onCardCompleted() {
        withdrawInfo.isCompleteCard = true;
        // Setting the flag sends a later confirm straight to the password dialog. The dialog
        // targets this fragment so that its success reaches onWithdrawSuccess.
        WithdrawPwdDialog dialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
        dialog.setTargetFragment(WithdrawFragment.this, 0);
        dialog.show(obtainFragmentManager(), "WithdrawPwdDialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_withdraw_money;
    }

    @Override
    public void onWithdrawSuccess() {
        showToastMsg(context.getString(R.string.msg_withdraw_success));
        // refreshCallback was taken in initViewsAndEvents, so it is still set after the back
        // press.
        getActivity().onBackPressed();
        refreshCallback.refreshChange();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for both buttons.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int i = v.getId();
        if (i == R.id.btn_change_withdraw_confrim) {
            String amount = amountInput.getText().toString();

            if (TextUtils.isEmpty(amount)){
                showTipMsg(context.getString(R.string.withdraw_money_not_null));
                return;
            }

            // Checks run in order: zero, then the 5000 cap, then the balance. With a balance of
            // 8000, an amount of 6000 gets the 5000 message; with a balance of 300, an amount of
            // 400 gets the balance message.
            double withdrawAmount = Double.parseDouble(amount);
            if (withdrawAmount == 0) {
                showToastMsg(context.getString(R.string.withdraw_money_not_zero));
            } else if (withdrawAmount > 5000.0) {
                showToastMsg(context.getString(R.string.withdraw_money_not_max_five_thousand));
            } else if (withdrawAmount > balance) {
                showToastMsg(context.getString(R.string.withdraw_money_not_max_change));
            } else {
                hideSoftKeyboard();
                // The formatted string, for example "12.50", is what the dialog shows and sends.
                withdrawInfo.withdraw = formatMoney(withdrawAmount);

                if (withdrawInfo.isCompleteCard){
                    WithdrawPwdDialog dialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
                    dialog.setTargetFragment(WithdrawFragment.this, 0);
                    dialog.show(obtainFragmentManager(), "WithdrawPwdDialog");
                }else{
                    ((RPChangeActivity) getActivity()).setTitleText(getString(R.string.complete_card_information));
                    android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    CompleteCardFragment fragment = CompleteCardFragment.newInstance(withdrawInfo);
                    fragment.setTargetFragment(WithdrawFragment.this, 0);

                    // Hiding this fragment and adding the transaction to the back stack lets a
                    // back press remove CompleteCardFragment and show this page again.
                    transaction.hide(WithdrawFragment.this);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.change_fragment_container, fragment, "tag_complete_card").commit();
                }

            }
        }

        if (i == R.id.tv_withdraw_all) {
            // Fills the box with the balance string as received, without reformatting it.
            amountInput.setText(withdrawInfo.balance);
        }

    }
}
