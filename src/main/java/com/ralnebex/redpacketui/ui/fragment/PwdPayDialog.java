/*
 * Takes the pay password in a grid view. Depending on type and pay type, it either finishes at
 * once or starts a card payment and reuses the same grid for the SMS code. smsStep switches what
 * onInputFinish does with a finished entry. The card request's onSuccess turns it on, stores the
 * bill in payInfo and clears the grid. A finished payment goes to the target fragment, which must
 * implement PayDialogCallback for type 0 or PayResultCallback for type 1, and also
 * AddBankCardCallback for changing the pay type.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.impl.RechargeImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.callback.PayResultCallback;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 密码支付弹窗. Type 0 pays for a packet, type 1 is a recharge. Paying from change sends the packet
 * once the pay password is in. Paying by card first starts a card payment (recharge request); the
 * dialog then takes the SMS code, and a verified payment sends the packet (its bill as trade
 * number) or ends the recharge.
 */
public class PwdPayDialog extends BaseDialogFragment implements View.OnClickListener,
        GridPasswordView.OnPasswordChangedListener, RPValueCallback<String> {

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;
    /**
     * 0 pays for a packet and 1 is a recharge; it picks the subtitle, whether the card step is
     * needed and which callback gets the result.
     */
    private int type;
    private GridPasswordView passwordView;
    private TextView titleView;
    /**
     * Hidden until the SMS step, when it can ask for the card payment again.
     */
    private View resendButton;
    /**
     * True once the card payment is requested and the input takes the SMS code.
     */
    private boolean smsStep;

    public static PwdPayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int type) {
        PwdPayDialog dialog = new PwdPayDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("pay_type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            type = getArguments().getInt("pay_type");
        }
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_pay_has_pwd_dialog, null, false);
        if (type == 1) {
            ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.change_recharge);
        }
        ((TextView) view.findViewById(R.id.tv_pay_money_amount)).setText(
                String.format(getString(R.string.detail_money_sign), redPacketInfo.moneyAmount));
        titleView = (TextView) view.findViewById(R.id.tv_pwd_type_title);
        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        passwordView.setOnPasswordChangedListener(this);
        resendButton = view.findViewById(R.id.btn_resend_code);
        resendButton.setVisibility(View.GONE);
        resendButton.setOnClickListener(this);
        view.findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
        view.findViewById(R.id.layout_pay).setOnClickListener(this);
        PayDialogHelper.showPayType(view, payInfo);
        return view;
    }

    /**
     * Before the view exists, only the field changes, and onCreateView draws the row from it
     * later.
     */
    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        if (getView() != null) {
            PayDialogHelper.showPayType(getView(), payInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_pay) {
            // Hidden rather than dismissed, so the same dialog with its state can be shown again
            // after the pay type is chosen.
            getDialog().hide();
            ((AddBankCardCallback) getTargetFragment()).showChoosePayDialog(redPacketInfo, payInfo);
        } else if (v.getId() == R.id.btn_forget_pwd) {
            dismiss();
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 4);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_resend_code) {
            // Requests the card payment again; its onSuccess replaces the bill and clears the
            // grid.
            requestCardPayment();
        } else {
            dismiss();
        }
    }

    @Override
    public void onTextChanged(String psw) {
    }

    @Override
    public void onInputFinish(String psw) {
        if (smsStep) {
            // In the SMS step the grid holds the code, so the finished entry goes into payInfo
            // instead of the password.
            payInfo.smsCode = psw;
            showLoading();
            new RechargeImpl(context, new RPValueCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    hideLoading();
                    // The bill of the verified card payment becomes the packet's trade number
                    // before the packet is handed on.
                    redPacketInfo.tradeNo = payInfo.billRef;
                    finishPayment();
                }

                @Override
                public void onError(String code, String message) {
                    // Errors go through the dialog's own onError, which hides loading and clears
                    // the grid.
                    PwdPayDialog.this.onError(code, message);
                }
            }).verifyRecharge(payInfo, redPacketInfo.moneyAmount);
            return;
        }
        redPacketInfo.payPwd = PayDialogHelper.encodePassword(psw);
        // Only a packet paid from something other than a card finishes at once; a card packet or
        // any recharge first requests the card payment. For example, type 0 with payType 0 sends
        // now, while type 0 with payType 1 waits for the SMS code.
        if (type == 0 && payInfo.payType != 1) {
            finishPayment();
        } else {
            requestCardPayment();
        }
    }

    private void requestCardPayment() {
        showLoading();
        new RechargeImpl(context, this).requestRecharge(payInfo, redPacketInfo.moneyAmount);
    }

    private void finishPayment() {
        hideSoftInput(passwordView);
        // The target is read before dismissing and cast by type below.
        Object target = getTargetFragment();
        dismiss();
        if (type == 0) {
            ((PayDialogCallback) target).sendMoney2(redPacketInfo);
        } else {
            ((PayResultCallback) target).onRechargeSuccess(redPacketInfo);
        }
    }

    /**
     * The card payment was requested: its bill is kept and the SMS code is asked for.
     */
    @Override
    public void onSuccess(String billRef) {
        hideLoading();
        // Kept for verifyRecharge and for the trade number set after verification.
        payInfo.billRef = billRef;
        smsStep = true;
        titleView.setText(R.string.input_sms_code);
        resendButton.setVisibility(View.VISIBLE);
        // Cleared so the next entry is read as the SMS code.
        passwordView.clearPassword();
    }

    @Override
    public void onError(String code, String message) {
        hideLoading();
        // Clearing lets the user type again; smsStep keeps its value, so a retry repeats the same
        // step.
        passwordView.clearPassword();
        showToast(message);
    }
}
