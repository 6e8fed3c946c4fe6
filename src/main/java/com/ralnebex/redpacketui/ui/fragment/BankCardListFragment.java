/*
 * Shows the user's bank cards and lets them bind a new card or remove an existing one. Loading
 * goes through MyBankCardPresenter, which reports back to showBankCardList or onCardListError.
 * Removal takes two steps: onRemoveCard records the card and shows a confirm dialog, and onConfirm
 * later sends the recorded id to RemoveBankCardPresenter. That result arrives in removeBankCard or
 * removeBankCardError. A successful add-card activity with request code 1 reloads the list. The
 * host activity must be RPChangeActivity, because both list callbacks cast to it.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.CardListCallback;
import com.ralnebex.redpacketsdk.callback.RemoveBankCardCallback;
import com.ralnebex.redpacketsdk.presenter.impl.MyBankCardPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RemoveBankCardPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.BankCardListAdapter;
import com.ralnebex.redpacketui.recyclerview.widget.DefaultItemAnimator;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

import java.util.ArrayList;

/**
 * 银行卡列表页面
 */
public class BankCardListFragment extends BaseFragment2 implements
        BankCardListAdapter.OnRemoveCardListener,
        CardListCallback, RemoveBankCardCallback, HintMessageDialog.HintMessageCallback {

    private LinearLayout emptyView;
    private BankCardListAdapter cardAdapter;
    /**
     * The change balance parsed from the arguments. It stays 0 when the argument is missing or
     * empty, and while it is 0 the sole card may be removed.
     */
    private double changeBalance;
    /**
     * Position of the card awaiting confirmation, paired with removeBankCardId. Both are set by
     * onRemoveCard and read by onConfirm and removeBankCard; -1 means no removal has been
     * recorded.
     */
    private int removeIndex = -1;
    private String removeBankCardId = "";

    public static BankCardListFragment newInstance(String changeBalance) {
        BankCardListFragment fragment = new BankCardListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_change_balance", changeBalance);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getLoadingTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViewsAndEvents(View view, Bundle savedInstanceState) {

        // The balance arrives as a string; it is empty while the change page has not loaded it.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("args_change_balance"))) {
            changeBalance = Double.parseDouble(getArguments().getString("args_change_balance"));
        }

        //显示空
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty_view);

        view.findViewById(R.id.btn_add_card).setOnClickListener(new AddCardClickListener(this));

        RecyclerView cardListView = (RecyclerView) view.findViewById(R.id.bankcard_list);
        cardListView.setHasFixedSize(true);
        cardListView.setLayoutManager(new LinearLayoutManager(context));
        cardListView.setItemAnimator(new DefaultItemAnimator());
        cardAdapter = new BankCardListAdapter(context);
        cardAdapter.setOnRemoveCardListener(this);
        cardListView.setAdapter(cardAdapter);

        // This fragment is the presenter's callback, so the result lands in showBankCardList or
        // onCardListError, and both of them hide the loading shown next.
        new MyBankCardPresenter(context, this).getCardList();
        showLoading();
    }

    @Override
    public void onRemoveCard(BankInfo bankInfo, int position) {

        // The card at position 0 can only be removed last. While other cards exist a hint is shown
        // instead: with three cards, position 0 is blocked and position 2 goes on to confirmation.
        if (cardAdapter.getItemCount() > 1 && position == 0) {
            HintMessageDialog.newInstance(getString(R.string.msg_remove_other_bankcard),
                    100).show(obtainFragmentManager(), "HintMessageDialog");
            return;
        }

        // Position 0 reaches this check only when it is the sole card. A nonzero balance blocks
        // it: a balance of 12.5 shows the balance hint, while a balance of 0 falls through to the
        // confirm dialog.
        if (changeBalance != 0 && position == 0) {
            HintMessageDialog.newInstance(getString(R.string.msg_change_you_balance),
                    100).show(obtainFragmentManager(), "HintMessageDialog");
        } else {
            // Only this dialog is given a callback, so only its confirm reaches onConfirm; the
            // hint dialogs above have none set. The position and id are stored here for that later
            // confirm.
            HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_you_are_remove_bankcard), 102);
            dialog.setCallback(this);
            dialog.show(obtainFragmentManager(), "HintMessageDialog");
            this.removeIndex = position;
            removeBankCardId = bankInfo.bankCardId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_card_list;
    }

    public void openAddCard() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 5);
        // Request code 1 is the value onActivityResult checks before reloading the list.
        startActivityForResult(intent, 1);
    }

    public void refreshCardList() {
        new MyBankCardPresenter(context, this).getCardList();
        showLoading();
    }

    @Override
    public void onConfirm() {
        // Sends the id stored by onRemoveCard; the result comes back to removeBankCard or
        // removeBankCardError.
        new RemoveBankCardPresenter(context, this).RemoveBankCard(removeBankCardId);
        showLoading();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshCardList();
        }
    }

    @Override
    public void onCardListError(String error, String message) {
        showTipMsg(message);
        hideLoading();
        ((RPChangeActivity) getActivity()).hideLoadingLayout();
        // Shows the error view with a retry listener that reloads the list through this fragment.
        toggleShowError(true, "", new CardListRefreshListener(this));

        if (TextUtils.equals(getString(R.string.error_not_net_connect), message)) {
            showTipMsg(message);
        }
    }

    @Override
    public void removeBankCard() {
        hideLoading();
        showTipMsg(context.getString(R.string.msg_remove_bankcard_success));
        // Removes the row at the position stored when the dialog opened. -1 means no position was
        // recorded, so nothing is removed.
        if (removeIndex != -1) {
            cardAdapter.removeItem(removeIndex);
        }
    }

    @Override
    public void removeBankCardError(String error, String message) {
        hideLoading();
        showTipMsg(message);
    }

    @Override
    public void showBankCardList(ArrayList<BankInfo> cardList) {
        hideLoading();
        ((RPChangeActivity) getActivity()).hideLoadingLayout();

        // A null or empty list only shows the empty view and does not touch the adapter.
        if (cardList == null || cardList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            cardAdapter.setCardList(cardList);
        }
    }
}
