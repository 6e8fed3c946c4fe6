/*
 * Home screen of the change wallet. initViews reads the red packet info and token from the
 * arguments, shows loading and starts SDK token init, and InitTokenCallback then requests the
 * balance. Results arrive through the callback methods below: showBalance on success, onError on
 * failure. Clicks either start another activity or hide this fragment and add a child screen (bank
 * cards, identity check, recharge, withdraw) to change_fragment_container on the back stack.
 * Withdraw first asks CardInfoPresenter for card info, which answers with toWithdrawMoney,
 * toBindBankCard or onInfoError. Each getActivity() cast assumes the host is RPChangeActivity.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.BalanceCallback;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;
import com.ralnebex.redpacketsdk.presenter.impl.BalancePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.CardInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.CardInfoView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.ClickUtils;

/**
 * 零钱包首页
 */

public class ChangeFragment extends BaseFragment2 implements View.OnClickListener,
        BalanceCallback, CardInfoCallBack, CardInfoView, HintMessageDialog.HintMessageCallback {

    /** 标记用户是否在身份验证出现后进入身份验证页面 */
    public static boolean identityVerifying = false;

    private TextView balanceView, verifyStatusView;
    /**
     * Set to this in initViews; the token callbacks read it to route balance results here, so it
     * is null until initViews has run.
     */
    BalanceCallback balanceCallback;
    private RelativeLayout verifyLayout;
    /**
     * Token taken from the arguments and handed to initRPToken.
     */
    TokenData tokenData;
    /**
     * Last balance text shown, empty until showBalance runs; passed to the bank card list and
     * copied into WithdrawInfo.
     */
    private String balance = "";
    /**
     * Sender avatar and nickname from RedPacketInfo, only forwarded to the records screen.
     */
    private String fromAvatar = "";
    private String fromNickName = "";
    /**
     * Last state from showCertificationState: 0 turns the status text red, 1 sets yes_verify with
     * icons, 2 verify_fail, 3 verify_going; passed on to VerifyIdentityFragment.
     */
    private int certState;
    private String verifyMessage = "";

    /**
     * Keys red_packet_info and token_data must match the ones initViews reads back.
     */
    public static ChangeFragment newInstance(RedPacketInfo redPacketInfo, TokenData tokenData) {
        ChangeFragment fragment = new ChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("red_packet_info", redPacketInfo);
        bundle.putParcelable("token_data", tokenData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getContentView() {
        // Looks up target_layout in the fragment's own view, so it only works once that view
        // exists.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View baseView, Bundle savedInstanceState) {
        // Without arguments, tokenData stays null and avatar and nickname stay empty.
        if (getArguments() != null) {
            RedPacketInfo redPacketInfo = getArguments().getParcelable("red_packet_info");
            tokenData = getArguments().getParcelable("token_data");
            assert redPacketInfo != null;
            fromAvatar = redPacketInfo.fromAvatarUrl;
            fromNickName = redPacketInfo.fromNickName;
        }
        // Stored so InitTokenCallback and RetryTokenCallback can deliver balance results to this
        // fragment.
        balanceCallback = this;
        balanceView = (TextView) baseView.findViewById(R.id.tv_change_balance);
        verifyStatusView = (TextView) baseView.findViewById(R.id.tv_verify_identity);
        verifyLayout = (RelativeLayout) baseView.findViewById(R.id.layout_verify_identity);
        verifyLayout.setOnClickListener(this);
        baseView.findViewById(R.id.tv_change_withdraw).setOnClickListener(this);
        baseView.findViewById(R.id.tv_change_recharge).setOnClickListener(this);
        baseView.findViewById(R.id.tv_change_details).setOnClickListener(this);
        baseView.findViewById(R.id.tv_my_bankcard).setOnClickListener(this);
        baseView.findViewById(R.id.tv_my_red_packet_records).setOnClickListener(this);
        baseView.findViewById(R.id.tv_forget_pay_pwd).setOnClickListener(this);
        baseView.findViewById(R.id.tv_common_problem).setOnClickListener(this);
        // Loading stays visible until a balance or error callback hides it.
        showLoading();
        // The balance is fetched only after token init succeeds, from InitTokenCallback.onSuccess.
        RedPacket.getInstance().initRPToken(tokenData, new InitTokenCallback(ChangeFragment.this));
    }

    @Override
    public void refreshChange() {
        // Reloads the balance; the new value arrives through showBalance or onError.
        new BalancePresenter(context, this).getBalance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_change;
    }

    /**
     * Confirm on the hint dialog shown by toBindBankCard opens the bank card activity with
     * bind_from_tag 2; cancel does nothing.
     */
    @Override
    public void onConfirm() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 2);
        startActivity(intent);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils treats as a fast repeat are dropped, so a double tap does not add
        // the same child screen twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Each id is tested in its own if; the ids differ, so at most one branch runs per click.
        int p = v.getId();
        // 交易明细
        if (p == R.id.tv_change_details) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1006);
            startActivity(intent);
        }
        // 我的银行卡
        if (p == R.id.tv_my_bankcard) {
            ((RPChangeActivity) getActivity()).setTitleText(context.getString(R.string.my_bank_card));
            ((RPChangeActivity) getActivity()).setRightImageVisible(true);
            ((RPChangeActivity) getActivity()).setMenuVisible(false);
            // Hide then add on the back stack keeps this fragment and its state alive, so Back
            // removes the child and shows this screen again.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(ChangeFragment.this);
            transaction.addToBackStack(null);
            // Passes the current balance text, which is empty if no balance has loaded yet.
            transaction.add(R.id.change_fragment_container, BankCardListFragment.newInstance(balance), "tag_card_list").commit();
        }
        // 我的红包记录
        if (p == R.id.tv_my_red_packet_records) {
            Intent intent = new Intent(context, RPRecordActivity.class);
            intent.putExtra("user_name", fromNickName);
            intent.putExtra("user_to_avatar", fromAvatar);
            startActivity(intent);
        }
        // 身份验证
        if (p == R.id.layout_verify_identity) {
            identityVerifying = true;
            ((RPChangeActivity) getActivity()).setTitleText(context.getString(R.string.verify_identity));
            ((RPChangeActivity) getActivity()).setMenuVisible(false);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(ChangeFragment.this);
            transaction.addToBackStack(null);
            // Passes the stored certState and verifyMessage, which are 0 and empty if
            // showCertificationState has not run.
            transaction.add(R.id.change_fragment_container, VerifyIdentityFragment.newInstance(certState, verifyMessage),
                    "tag_verify_identity").commit();
        }
        // 忘记支付密码
        if (p == R.id.tv_forget_pay_pwd) {
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 4);

            startActivity(intent);
        }
        // 常见问题
        if (p == R.id.tv_common_problem) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1003);
            startActivity(intent);
        }
        // 提现
        if (p == R.id.tv_change_withdraw) {
            // The card info reply picks the path: toWithdrawMoney opens the withdraw screen,
            // toBindBankCard shows a hint dialog, onInfoError shows a toast.
            new CardInfoPresenter(context, this).getUserCardInfo();
            showLoading();
        }
        // 充值
        if (p == R.id.tv_change_recharge) {
            ((RPChangeActivity) getActivity()).setTitleText(context.getString(R.string.change_recharge));
            ((RPChangeActivity) getActivity()).setMenuVisible(false);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            RechargeFragment rechargeFragment = RechargeFragment.newInstance();
            // Setting the target lets RechargeFragment reach this fragment through
            // getTargetFragment.
            rechargeFragment.setTargetFragment(ChangeFragment.this, 0);
            transaction.hide(ChangeFragment.this);
            transaction.addToBackStack(null);
            transaction.add(R.id.change_fragment_container, rechargeFragment, "tag_change_recharge").commit();
        }
    }

    @Override
    public void onError(String code, String msg) {
        // Balance load failure hides both the fragment and activity loading, then shows the error
        // view whose retry reloads through BalanceRetryListener.
        hideLoading();
        ((RPChangeActivity) getActivity()).hideLoadingLayout();
        showNetworkError(true, "", new BalanceRetryListener(this));
        // A toast appears only when the message equals the no-network string; other errors show
        // just the error view.
        if (TextUtils.equals(getString(R.string.error_not_net_connect), msg)) {
            showToastMsg(msg);
        }
    }

    @Override
    public void onInfoError(String code, String msg) {
        // Card info failure keeps the balance screen as it is and only shows a toast.
        hideLoading();
        showToastMsg(msg);
    }

    @Override
    public void showBalance(String text) {
        hideLoading();
        ((RPChangeActivity) getActivity()).hideLoadingLayout();
        // Kept for the bank card list and the withdraw screen.
        balance = text;
        balanceView.setText(String.format(getString(R.string.detail_money_sign), text));
    }

    @Override
    public void showCertificationState(int type, int certState, String verifyMessage) {
        // State and message are stored for any type so the identity screen gets them, but the row
        // is only shown and styled when type is 1.
        this.certState = certState;
        this.verifyMessage = verifyMessage;
        if (type == 1) {
            getView().findViewById(R.id.view_line_three).setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.VISIBLE);
            // While verification is in progress (3) the row cannot be tapped; every other state
            // lets the user open verification.
            if (certState != 3) {
                verifyLayout.setClickable(true);
            } else {
                verifyLayout.setClickable(false);
            }
        }
        if (type == 1) {
            // State 0 changes only the text color and keeps the layout's default text.
            if (certState == 0) {
                verifyStatusView.setTextColor(ContextCompat.getColor(context, R.color.text_red_color));
            } else if (certState == 1) {
                Drawable certificationDrawable = ContextCompat.getDrawable(context, R.drawable.rp_verify_identity);
                Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.rp_arrow_forward);
                verifyStatusView.setCompoundDrawablesWithIntrinsicBounds(certificationDrawable, null, arrowDrawable, null);
                verifyStatusView.setText(R.string.yes_verify);
            } else if (certState == 2) {
                verifyStatusView.setText(R.string.verify_fail);
            } else if (certState == 3) {
                verifyStatusView.setText(R.string.verify_going);
            }
        }
    }

    @Override
    public void toBindBankCard(int type) {
        hideLoading();
        // type 0 picks withdraw_not_psd_msg and any other type change_limit_msg; the dialog
        // answers through onConfirm or onCancel.
        HintMessageDialog fragment = HintMessageDialog.newInstance(type == 0 ? context.getString(R.string.withdraw_not_psd_msg)
                : context.getString(R.string.change_limit_msg), 102);
        fragment.setCallback(this);
        fragment.show(getDialogFragmentManager(), "HintMessageDialog");
    }

    @Override
    public void toWithdrawMoney(WithdrawInfo withdrawInfo) {
        hideLoading();
        // The withdraw screen gets the balance shown here, not a value from the card info reply.
        withdrawInfo.balance = balance;
        ((RPChangeActivity) getActivity()).setTitleText(context.getString(R.string.title_change_withdraw));
        ((RPChangeActivity) getActivity()).setMenuVisible(false);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        WithdrawFragment withdrawFragment = WithdrawFragment.newInstance(withdrawInfo);
        // Setting the target lets WithdrawFragment reach this fragment through getTargetFragment.
        withdrawFragment.setTargetFragment(ChangeFragment.this, 0);
        transaction.hide(ChangeFragment.this);
        transaction.addToBackStack(null);
        transaction.add(R.id.change_fragment_container, withdrawFragment, "tag_change_withdraw").commit();
    }

}
