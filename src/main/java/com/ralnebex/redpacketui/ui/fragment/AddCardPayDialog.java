/*
 * Shows the amount and the change balance; any tap other than close opens RPBankCardActivity to
 * add a card for that amount. On a successful result, it copies the new card into the PayInfo,
 * sets the pay type and appends the card to the list. It then dismisses itself and passes both
 * objects to its target fragment through AddBankCardCallback. The arguments must carry both
 * parcelables, and the target fragment must be set and implement that callback.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * 添加银行卡支付: change cannot pay (tip type 0 no change, 1 too little), so a card is added and
 * paying goes on with it.
 */
public class AddCardPayDialog extends BaseDialogFragment implements View.OnClickListener {

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;

    public static AddCardPayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int tipType) {
        AddCardPayDialog dialog = new AddCardPayDialog();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onCreateView reads their fields directly.
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog supplies its own window.
        View view = inflater.inflate(R.layout.rp_pay_add_card_dialog, null, false);
        ((TextView) view.findViewById(R.id.tv_pay_money_amount)).setText(
                String.format(getString(R.string.detail_money_sign), redPacketInfo.moneyAmount));
        ((TextView) view.findViewById(R.id.tv_pay_change_balance)).setText(
                String.format("%s(￥%.2f)", getString(R.string.small_change), payInfo.balance));
        // The OK button and the add-card row both lead to the same card-adding branch in onClick.
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.layout_pay_add_card).setOnClickListener(this);
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the close button dismisses the dialog; every other registered view starts adding a
        // card.
        if (v.getId() == R.id.ib_pay_closed) {
            dismiss();
            return;
        }
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 1);
        // The amount to charge goes with the request under extra_charge_amount, along with
        // bind_from_tag 1.
        intent.putExtra("extra_charge_amount", redPacketInfo.moneyAmount);
        // Started from the fragment, so the result returns to this dialog's onActivityResult with
        // request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * The added card becomes the pay type and paying goes on in the page's pay dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, is ignored and the dialog stays open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK intent must carry extra_bank_info, because data and info are used
            // directly.
            BankInfo info = data.getParcelableExtra("extra_bank_info");
            payInfo.cardNo = info.cardNo;
            payInfo.bankName = info.bankName;
            payInfo.cardSuffix = info.cardSuffix;
            payInfo.IDNo = info.IDNo;
            payInfo.realName = info.realName;
            payInfo.phoneNo = info.phoneNo;
            payInfo.isBindCard = true;
            // The same payType 1 is set on the PayInfo and on the new list entry, so the two
            // agree.
            payInfo.payType = 1;
            PayTypeInfo card = new PayTypeInfo();
            card.bankName = info.bankName;
            card.cardSuffix = info.cardSuffix;
            card.phoneNo = info.phoneNo;
            card.jdAvailable = true;
            card.payType = 1;
            // A PayInfo without a card list gets an empty one before the new card is appended.
            if (payInfo.bankInfoList == null) {
                payInfo.bankInfoList = new ArrayList<>();
            }
            payInfo.bankInfoList.add(card);
            // The target is fetched before dismiss. The cast throws if the target does not
            // implement AddBankCardCallback, and a null target fails at the call after dismiss.
            AddBankCardCallback callback = (AddBankCardCallback) getTargetFragment();
            dismiss();
            callback.onCardAdded(redPacketInfo, payInfo);
        }
    }
}
