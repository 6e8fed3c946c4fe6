/*
 * Shows the amount and pay type of a packet and sends it on one tap without a password. The target
 * fragment must implement PayDialogCallback for sending and AddBankCardCallback for changing the
 * pay type. The packet and pay info come from the arguments read in onCreate.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 免密支付弹窗: pays for the packet without a pay password.
 */
public class NoPwdPayDialog extends BaseDialogFragment implements View.OnClickListener {

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;

    public static NoPwdPayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        NoPwdPayDialog dialog = new NoPwdPayDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_pay_change_no_pwd_dialog, null, false);
        ((TextView) view.findViewById(R.id.tv_pay_money_amount)).setText(
                String.format(getString(R.string.detail_money_sign), redPacketInfo.moneyAmount));
        view.findViewById(R.id.btn_pay_no_pwd).setOnClickListener(this);
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
        view.findViewById(R.id.layout_pay).setOnClickListener(this);
        // The pay-type row is drawn by the helper shared with PwdPayDialog.
        PayDialogHelper.showPayType(view, payInfo);
        return view;
    }

    /**
     * Sends the packet and closes the dialog.
     */
    public void startPay() {
        // The target is read before dismissing, then gets the packet as it came in, with no pay
        // password set by this dialog.
        PayDialogCallback callback = (PayDialogCallback) getTargetFragment();
        dismiss();
        callback.sendMoney2(redPacketInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay_no_pwd) {
            startPay();
        } else if (v.getId() == R.id.layout_pay) {
            // Hides rather than dismisses, so this dialog object stays while the target shows the
            // pay-type chooser with the same packet and pay info.
            getDialog().hide();
            ((AddBankCardCallback) getTargetFragment()).showChoosePayDialog(redPacketInfo, payInfo);
        } else {
            // The close button and any other view only dismiss, sending nothing.
            dismiss();
        }
    }
}
