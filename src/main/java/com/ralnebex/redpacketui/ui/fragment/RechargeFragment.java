/*
 * Lets the user type an amount and top up through a card payment flow. On tap, the amount is
 * checked for being empty, zero or above the stored limit, and then ChargeCardPresenter is asked
 * to start the charge. Its answers arrive through the callback methods here, which open a
 * pay-choice, add-card or password dialog, each with this fragment as its target. On success the
 * screen is popped and the target fragment, which must implement CardInfoView, is told to refresh.
 * RechargeTextWatcher shapes the typed text and enables the button.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ChargeCardCallback;
import com.ralnebex.redpacketsdk.presenter.impl.ChargeCardPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.CardInfoView;
import com.ralnebex.redpacketui.callback.PayResultCallback;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

public class RechargeFragment extends BaseFragment2 implements View.OnClickListener,
        ChargeCardCallback, AddBankCardCallback, PayResultCallback,
        PayChooseDialog.PayChooseCallback {

    private EditText amountInput;
    /**
     * Package-private so that RechargeTextWatcher can enable it.
     */
    Button rechargeButton;
    /**
     * Holds the trimmed amount last sent to the presenter.
     */
    private String amountText = "";
    private PayInfo payInfo;
    private CardInfoView refreshCallback;


    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_recharge;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        try {
            // The target fragment must implement CardInfoView. If it does not, the cast fails and
            // is rethrown with a fixed message.
            refreshCallback = (CardInfoView) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }
        amountInput = (EditText) view.findViewById(R.id.et_recharge_amount);
        rechargeButton = (Button) view.findViewById(R.id.btn_recharge);
        // Stays disabled until the watcher sees input.
        rechargeButton.setEnabled(false);
        amountInput.addTextChangedListener(new RechargeTextWatcher(this));
        view.findViewById(R.id.btn_recharge).setOnClickListener(this);
    }


    @Override
    public void onChargeCardError(String errorCode, String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onRechargeSuccess(RedPacketInfo redPacketInfo) {
        // The screen is popped before the toast and before the calling fragment is told to
        // refresh.
        getActivity().onBackPressed();
        showToast(context.getString(R.string.recharge_success));
        refreshCallback.refreshChange();
    }


    @Override
    public void onClick(View v) {
        if (!com.ralnebex.redpacketui.utils.ClickUtils.isFastClick()) {
            // The limit is parsed from preferences on every click that passes the fast-click
            // check. A stored limit that is not numeric makes Double.valueOf throw here.
            double limitMoney = Double.valueOf(RPPreferenceManager.getInstance().getLimit());
            if (v.getId() == R.id.btn_recharge) {// 充值
                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    showToast(context.getString(R.string.recharge_money_not_null));
                    return;
                } else {
                    // A value such as "0." parses to 0 and is caught by the zero check below.
                    double changeMoney = Double.parseDouble(amountInput.getText().toString());
                    if (changeMoney == 0) {
                        showWarning(context.getString(R.string.recharge_money_not_zero));
                        return;
                    } else if (changeMoney > limitMoney) {
                        showToast(String.format(context.getString(R.string.recharge_money_limit),
                                formatAmount(limitMoney)));
                        return;
                    } else {
                        amountText = amountInput.getText().toString().trim();

                    }
                }
                ChargeCardPresenter presenter = new ChargeCardPresenter(context, this);
                // The loading indicator stays up until one of the callbacks below hides it.
                presenter.getChargeCard(amountText);
                showLoading();
            }
        }
    }


    @Override
    public void onCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showChargeDialog(redPacketInfo, payInfo);
    }

    @Override
    public void showChoosePayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // These two flags are cleared on the passed object itself, so the choice dialog receives
        // them as false.
        payInfo.isChangeSupported = false;// 关闭零钱支付
        payInfo.isAliPaySupported = false;// 关闭支付宝
        DialogFragment payChooseDialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        // Setting this fragment as the target lets the dialog reach its callbacks.
        payChooseDialog.setTargetFragment(this, 0);
        payChooseDialog.show(obtainFragmentManager(), "choosePayDialog");
    }

    @Override
    public void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        this.payInfo = payInfo;
        DialogFragment addCardPayDialog = AddCardPayDialog.newInstance(redPacketInfo, payInfo, 0);
        addCardPayDialog.setTargetFragment(this, 0);
        addCardPayDialog.show(obtainFragmentManager(), "addCardDialog");
    }

    @Override
    public void showChargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // Kept in a field so that handlePayType can dismiss it or show it again later.
        pwdPayDialog = PwdPayDialog.newInstance(redPacketInfo, payInfo, 1);
        pwdPayDialog.setTargetFragment(this, 0);
        pwdPayDialog.show(obtainFragmentManager(), "pwdPayDialog");
    }

    private PwdPayDialog pwdPayDialog;

    @Override
    public void onPayConfirmed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Confirm and cancel take the same path, and only payInfo.payType decides what happens.
        handlePayType(redPacketInfo, payInfo);
    }

    private void handlePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;

        switch (payType) {
            // Type 2 closes the password dialog, if one exists.
            case 2:
                if (pwdPayDialog != null) {
                    pwdPayDialog.dismiss();
                }
                break;
            case 1:// 输入密码
                // Type 1 builds a new password dialog if there is none or its Dialog is gone.
                // Otherwise the existing one is shown again with the new payInfo.
                if (pwdPayDialog == null || pwdPayDialog.getDialog() == null) {
                    showChargeDialog(redPacketInfo, payInfo);
                } else {
                    pwdPayDialog.getDialog().show();
                    pwdPayDialog.setPayInfo(payInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showErrorTipDialog(int errorCode, PayInfo payInfo) {
        hideLoading();
        // Only payInfo.jdMessage is shown; errorCode is not used.
        showToast(payInfo.jdMessage);
    }

}
