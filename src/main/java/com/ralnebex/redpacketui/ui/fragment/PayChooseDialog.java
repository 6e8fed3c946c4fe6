/*
 * Dialog listing the ways to pay for a red packet. onCreate takes both callbacks from the target
 * fragment and the RedPacketInfo and PayInfo from the arguments; onViewCreated builds rows in the
 * order change, Alipay, bound cards, then add-card. A tap writes payType and card fields into the
 * shared PayInfo and reports through PayChooseCallback. The add-card row also opens
 * RPBankCardActivity, whose result appends the new card and reports through AddBankCardCallback.
 * payType codes used here: 0 change, 1 bank card, 2 add card, 3 Alipay.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.PayTypeAdapter;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.RecyclerItemClickListener;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * 支付方式选择
 */

public class PayChooseDialog extends BaseDialogFragment implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;

    private PayChooseCallback listener;
    private AddBankCardCallback addBankCardCallback;

    private boolean isBindCard;
    private boolean changeAvailable;
    /**
     * Rows in display order; onItemClick maps positions back to this list, so its order must match
     * initPayTypeList.
     */
    ArrayList<PayTypeInfo> payTypes = new ArrayList<>();
    /**
     * Balance as text, from String.valueOf(payInfo.balance), shown on the change row.
     */
    private String balanceText;

    public static PayChooseDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        PayChooseDialog fragment = new PayChooseDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info",redPacketInfo);
        args.putParcelable("pay_info",payInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPayTypeList(View baseView) {
        RecyclerView recyclerView = (RecyclerView) baseView.findViewById(R.id.pay_type_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        PayTypeAdapter adapter = new PayTypeAdapter(context);
        // The change row always comes first when change is supported, which is what onItemClick
        // relies on for position 0.
        if (payInfo.isChangeSupported) {
            PayTypeInfo changeTypeInfo = new PayTypeInfo();
            changeTypeInfo.changeAvailable = changeAvailable;
            changeTypeInfo.changeBalance = balanceText;
            changeTypeInfo.payType = 0;

            payTypes.add(changeTypeInfo);
        }
        if (payInfo.isAliPaySupported) {
            PayTypeInfo aliPayTypeInfo = new PayTypeInfo();
            aliPayTypeInfo.payType = 3;

            payTypes.add(aliPayTypeInfo);
        }
        // Bound cards are listed only when the user has a bound card and the list is not empty.
        if (isBindCard && payInfo.bankInfoList.size() > 0) {
            payTypes.addAll(payInfo.bankInfoList);
        }
        // Index of the last card, -1 when there are no cards.
        int size = payInfo.bankInfoList.size() - 1;
        if (size >= 0) {
            // With cards, the add-card row is added only when the last card's phoneNo contains
            // "*"; with no cards it is always added. Example: cards A and B with "*" in B's
            // phoneNo gives rows ending B, add-card.
            if (payInfo.bankInfoList.get(size).phoneNo.contains("*")) {
                PayTypeInfo addBankCardTypeInfo = new PayTypeInfo();
                addBankCardTypeInfo.payType = 2;
                payTypes.add(addBankCardTypeInfo);
            }
        } else {
            PayTypeInfo addBankCardTypeInfo = new PayTypeInfo();
            addBankCardTypeInfo.payType = 2;
            payTypes.add(addBankCardTypeInfo);
        }
        adapter.setPayTypeList(payTypes);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, this));
        baseView.findViewById(R.id.ib_choose_pay_back).setOnClickListener(this);
    }

    private void confirmPayment(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Add-card (type 2) keeps the dialog open so onActivityResult here can take the new card
        // and dismiss afterwards; every other type dismisses before the listener is told.
        if (payInfo.payType != 2) {
            dismiss();
        }
        if (listener != null) {
            listener.onPayConfirmed(redPacketInfo, payInfo);
        }
    }

    private void returnToPrevious(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Back button follows the same dismiss rule, then reports onPayCanceled.
        if (payInfo.payType != 2) {
            dismiss();
        }
        if (listener != null) {
            listener.onPayCanceled(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // With neither change nor Alipay, the rows are only cards plus a possible add-card row at
        // the end.
        if (!payInfo.isChangeSupported && !payInfo.isAliPaySupported) {
            // The add-card row is always last, so it is recognised by being the last position and
            // having type 2.
            if (position == payTypes.size() - 1 && payTypes.get(position).payType == 2) {
                payInfo.payType = 2;
                confirmPayment(redPacketInfo, payInfo);
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 1);
                intent.putExtra("extra_charge_amount", redPacketInfo.moneyAmount);
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(intent, 1);
            } else {
                PayTypeInfo info = payTypes.get(position);
                payInfo.payType = 1;
                payInfo.bankName = info.bankName;
                payInfo.cardSuffix = info.cardSuffix;
                payInfo.phoneNo = info.phoneNo;
                payInfo.bankCardId = info.bankCardId;
                // A card with jdAvailable false updates payInfo but neither confirms nor
                // dismisses.
                if (info.jdAvailable) {
                    confirmPayment(redPacketInfo, payInfo);
                }
            }
        } else {
            // Position 0 is change when change is supported; the Alipay row follows it, or is at
            // position 0 when change is not supported.
            if (position == 0 && payInfo.isChangeSupported) {
                // payType is set to 0 even when change is not available, but nothing is reported
                // in that case.
                payInfo.payType = 0;
                if (changeAvailable) {
                    confirmPayment(redPacketInfo, payInfo);
                }
            } else if (position == (payInfo.isChangeSupported ? 1 : 0) && payInfo.isAliPaySupported) {
                payInfo.payType = 3;
                confirmPayment(redPacketInfo, payInfo);
            } else if (position == payTypes.size() - 1 && payTypes.get(position).payType == 2) {
                payInfo.payType = 2;
                confirmPayment(redPacketInfo, payInfo);
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 1);
                intent.putExtra("extra_charge_amount", redPacketInfo.moneyAmount);
                startActivityForResult(intent, 1);
            } else {
                // Any remaining position is a bound card row.
                PayTypeInfo info = payTypes.get(position);
                payInfo.payType = 1;
                payInfo.bankName = info.bankName;
                payInfo.cardSuffix = info.cardSuffix;
                payInfo.phoneNo = info.phoneNo;
                payInfo.bankCardId = info.bankCardId;
                if (info.jdAvailable) {
                    confirmPayment(redPacketInfo, payInfo);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1 is handled; anything else leaves the dialog open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Copies the new card into payInfo and marks it as a bound bank-card payment.
            BankInfo info = data.getParcelableExtra("extra_bank_info");
            payInfo.billRef = info.billRef;
            payInfo.cardNo = info.cardNo;
            payInfo.bankName = info.bankName;
            payInfo.cardSuffix = info.cardSuffix;
            payInfo.IDNo = info.IDNo;
            payInfo.realName = info.realName;
            payInfo.phoneNo = info.phoneNo;
            payInfo.isBindCard = true;
            payInfo.payType = 1;

            PayTypeInfo bankInfo = new PayTypeInfo();
            bankInfo.cardSuffix = info.cardSuffix;
            bankInfo.bankName = info.bankName;
            bankInfo.phoneNo = info.phoneNo;
            // The new card row gets fixed values: singleLimit 200, singleDayLimit 10000, and
            // jdAvailable true.
            bankInfo.singleLimit = 200;
            bankInfo.singleDayLimit = 10000;
            bankInfo.jdAvailable = true;
            bankInfo.payType = 1;
            payInfo.bankInfoList.add(bankInfo);
            // Reports the new card, then closes; payTypes itself is not rebuilt here.
            addBankCardCallback.onCardAdded(redPacketInfo, payInfo);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_choose_pay_back) {
            returnToPrevious(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Both callbacks come from the same target fragment, which must implement both
            // interfaces; a wrong type fails here with a clear message.
            listener = (PayChooseCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayChooseDialogCallback");
        }
        try {
            addBankCardCallback = (AddBankCardCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement AddBankCardCallback");
        }
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            // Copied out for initPayTypeList; taps later change payInfo itself in place.
            isBindCard = payInfo.isBindCard;
            changeAvailable = payInfo.isChangeAvailable;
            balanceText = String.valueOf(payInfo.balance);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view.
        return inflater.inflate(R.layout.rp_choose_pay_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPayTypeList(view);
    }

    public interface PayChooseCallback {
        void onPayConfirmed(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo);
    }
}
