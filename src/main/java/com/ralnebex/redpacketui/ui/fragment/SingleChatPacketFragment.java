/*
 * Send screen for a single chat or a stranger: it collects an amount and a greeting, checks the
 * amount and starts the parent's payment flow. initView finds the views, keeps the send button
 * disabled until AmountTextWatcher accepts an amount, creates the popup anchored to the activity's
 * title bar and attaches the watcher. On send, validateAmount repeats the checks on the trimmed
 * text. If they pass, the amount and greeting go into packetInfo and PayInfoPresenter requests pay
 * info, whose callbacks SendPacketFragment handles. A second button cycles the greeting through
 * the greetings array.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.impl.PayInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.utils.ClickUtils;

/**
 * Description: 陌生人和单聊发红包界面<br/>
 */

public class SingleChatPacketFragment extends SendPacketFragment {

    private String amountInput;

    /**
     * Package-visible because AmountTextWatcher reads and changes these views directly.
     */
    Button sendButton;
    TextView moneyTotalText;
    EditText amountEdit;
    private EditText greetingEdit;

    public static SingleChatPacketFragment newInstance(RedPacketInfo exterMessage) {
        SingleChatPacketFragment sendPacketFragment = new SingleChatPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", exterMessage);
        sendPacketFragment.setArguments(bundle);
        return sendPacketFragment;
    }

    protected int getLayoutId() {
        return R.layout.rp_fragment_single_chat_packet;
    }

    protected void initView(View view, Bundle savedInstanceState){
        super.initView(view, savedInstanceState);
        greetingEdit = (EditText) view.findViewById(R.id.et_greetings);
        // super.initView has already set greetingIndex to 1, so the first tap on the greeting
        // button shows greetings[1].
        greetingEdit.setHint(greetings[0]);
        sendButton = (Button) view.findViewById(R.id.btn_single_put_money);
        sendButton.setOnClickListener(this);
        View layoutBtn = view.findViewById(R.id.btn_layout);
        layoutBtn.setOnClickListener(this);
        sendButton.setBackgroundResource(R.drawable.rp_btn_default_shape);
        sendButton.setClickable(false);
        final TextView tvMoneyAmountLabel = (TextView) view.findViewById(R.id.tv_money_amount);
        final TextView tvAmountUnit = (TextView) view.findViewById(R.id.tv_money_unit);
        amountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        moneyTotalText = (TextView) view.findViewById(R.id.tv_money);
        // The anchor comes from the activity, not this view, so warnings appear just below the
        // activity's title bar.
        anchorView = getActivity().findViewById(R.id.title_bar);
        // Must run before the watcher is attached, because showPopupMessage is passed
        // popupMsgView, which ensurePopup assigns.
        ensurePopup();
        // 监听金额文本框
        amountEdit.addTextChangedListener(new AmountTextWatcher(this, tvMoneyAmountLabel, tvAmountUnit));
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_single_put_money) {
            // Clicks that ClickUtils.isFastClick flags are ignored.
            if(ClickUtils.isFastClick()) {
                return;
            }
            // 隐藏软键盘
            hideSoftKeyboard();
            amountInput = amountEdit.getText().toString().trim();
            final String inputGreeting = greetingEdit.getText().toString().trim();
            if (validateAmount()) {
                return;
            }
            // An empty greeting falls back to the hint, which is greetings[0].
            String greets = TextUtils.isEmpty(inputGreeting) ? greetingEdit.getHint().toString() : inputGreeting;
            packetInfo.moneyAmount = amountInput;
            packetInfo.moneyGreeting = greets;
            PayInfoPresenter infoPresenter = new PayInfoPresenter(context, this);
            // The pay info request goes out in any case, but the loading dialog appears only when
            // the network is available.
            infoPresenter.getPayInfo(packetInfo);
            if (NetworkChecker.isNetworkAvailable(context)) {
                showLoadingDialog();
            }
        }
        if (v.getId() == R.id.btn_layout) {
            // 依次切换祝福语
            String don;
            // Example with 3 greetings: index 3 wraps to 0, greetings[0] is shown and the index
            // becomes 1.
            if (greetingIndex < greetings.length) {
                don = greetings[greetingIndex];
                greetingIndex++;
            } else {
                greetingIndex = 0;
                don = greetings[greetingIndex];
                greetingIndex++;
            }
            greetingEdit.setText(don);
        }
    }

    /**
     * 校验金额输入框
     * @return true，表示不合法
     */
    private boolean validateAmount() {
        // Checks run in order: empty, not above zero, then above limitAmount. Each failure shows
        // its popup and returns true, and only a value in (0, limitAmount] returns false.
        boolean result = true;
        if (TextUtils.isEmpty(amountInput)) {
            showPopupMessage(anchorView, popupMsgView,
                context.getString(R.string.input_money_amount));
        } else if (Double.valueOf(amountInput) <= 0) {
            showPopupMessage(anchorView, popupMsgView,
                context.getString(R.string.input_money_zero));
        } else if (Double.valueOf(amountInput) > limitAmount) {
            String amountLimitError = String.format(
                context.getResources().getString(R.string.input_money_limited), limitAmount);
            showPopupMessage(anchorView, popupMsgView, amountLimitError);
        } else {
            result = false;
        }
        return result;
    }
}
