/*
 * Fills and checks the send form of a group packet and hands it to PayInfoPresenter. The count and
 * amount fields feed afterTextChanged, which keeps the total to pay on screen. The type switch and
 * a chosen member both change that formula and the rules in sendPacket. Members are picked in
 * RPGroupMemberActivity under request code 1, and the choice comes back in onActivityResult.
 * packetInfo, greetings, greetingIndex, limitAmount, anchorView, popupMsgView and the popup and
 * money helpers come from SendPacketFragment, and sendPacket passes this fragment to the presenter
 * as its callback.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.impl.PayInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPGroupMemberActivity;
import com.ralnebex.redpacketui.utils.ClickUtils;

import java.util.ArrayList;

/**
 * 群红包: a number of packets and an amount. Random packets ("rand") share the typed total,
 * normal ones ("avg") give each the typed amount; a packet for one chosen member is "member".
 */
public class GroupRedPacketFragment extends SendPacketFragment implements TextWatcher {

    private EditText countEdit;
    private EditText amountEdit;
    private EditText greetingEdit;
    private TextView totalView;
    private TextView typeInfoView;
    private TextView changeTypeView;
    private TextView amountLabel;
    private TextView receiverView;
    /**
     * Starts as random; each tap on tv_change_type flips it.
     */
    private boolean isRandom = true;
    /**
     * The member picked in the member page; a userId of "-1" counts as no single member, so the
     * packet stays a group one.
     */
    private RPUserBean member;
    /**
     * Kept so the member page gets the same list back on the next visit.
     */
    private ArrayList<RPUserBean> members;

    public static GroupRedPacketFragment newInstance(RedPacketInfo info) {
        GroupRedPacketFragment fragment = new GroupRedPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_chat_packet;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        countEdit = (EditText) view.findViewById(R.id.et_money_count);
        amountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        greetingEdit = (EditText) view.findViewById(R.id.et_greetings);
        // The first greeting is the hint, and sendPacket uses the hint when the field is left
        // empty.
        greetingEdit.setHint(greetings[0]);
        totalView = (TextView) view.findViewById(R.id.tv_money);
        typeInfoView = (TextView) view.findViewById(R.id.tv_type_info);
        changeTypeView = (TextView) view.findViewById(R.id.tv_change_type);
        amountLabel = (TextView) view.findViewById(R.id.tv_money_amount);
        receiverView = (TextView) view.findViewById(R.id.tv_receive_name);
        countEdit.addTextChangedListener(this);
        amountEdit.addTextChangedListener(this);
        changeTypeView.setOnClickListener(this);
        view.findViewById(R.id.btn_layout).setOnClickListener(this);
        view.findViewById(R.id.layout_members).setOnClickListener(this);
        view.findViewById(R.id.btn_group_put_money).setOnClickListener(this);
        // Popups are anchored to the activity's title bar, so the hosting activity's layout needs
        // R.id.title_bar.
        anchorView = getActivity().findViewById(R.id.title_bar);
        ensurePopup();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_change_type) {
            isRandom = !isRandom;
            typeInfoView.setText(isRandom ? R.string.group_rule_tips_random : R.string.group_rule_tips_normal);
            changeTypeView.setText(isRandom ? R.string.group_change_normal : R.string.group_change_random);
            amountLabel.setText(isRandom ? R.string.group_money_total : R.string.group_money_every);
            getView().findViewById(R.id.iv_group_random).setVisibility(isRandom ? View.VISIBLE : View.GONE);
            // Recomputes the total, because switching between random and normal changes how it is
            // derived.
            afterTextChanged(null);
        } else if (id == R.id.btn_layout) {
            // Wraps the index so taps cycle: with three greetings, index 3 goes back to 0.
            if (greetingIndex >= greetings.length) {
                greetingIndex = 0;
            }
            greetingEdit.setText(greetings[greetingIndex++]);
        } else if (id == R.id.layout_members) {
            Intent intent = new Intent(getActivity(), RPGroupMemberActivity.class);
            intent.putExtra("group_id", packetInfo.toGroupId);
            intent.putParcelableArrayListExtra("group_members", members);
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_group_put_money && !ClickUtils.isFastClick()) {
            hideSoftKeyboard();
            sendPacket();
        }
    }

    private void sendPacket() {
        // Blank or non-numeric input parses to 0 and is caught by the checks below.
        int count = parseInt(countEdit.getText().toString());
        double amount = parseDouble(amountEdit.getText().toString());
        boolean forMember = member != null && !"-1".equals(member.userId);
        if (forMember) {
            // A packet for one member is always a single packet, whatever the disabled count field
            // holds.
            count = 1;
        }
        // Amount per packet: random and member packets split the typed total, and normal ones use
        // the typed amount as is. For example, random with 10 and count 4 gives 2.5 each; normal
        // with 10 and count 4 gives 10 each. Math.max keeps a count of 0 from dividing by zero
        // before the count check rejects it.
        double each = isRandom || forMember ? amount / Math.max(count, 1) : amount;
        // Only the first failing rule is shown: count, then amount, then the per-packet limit.
        if (count <= 0) {
            showPopupMessage(anchorView, popupMsgView, context.getString(R.string.tip_money_count_zero));
        } else if (amount <= 0) {
            showPopupMessage(anchorView, popupMsgView, context.getString(R.string.input_money_zero));
        } else if (each > limitAmount) {
            showPopupMessage(anchorView, popupMsgView,
                    String.format(context.getString(R.string.input_money_limited), formatMoney(limitAmount)));
        } else {
            dismissPopup();
            String greeting = greetingEdit.getText().toString().trim();
            packetInfo.moneyGreeting = TextUtils.isEmpty(greeting) ? greetingEdit.getHint().toString() : greeting;
            // The total is sent: the typed amount for random and member packets, and amount times
            // count for normal ones (10 each times 4 gives 40).
            packetInfo.moneyAmount = formatMoney(isRandom || forMember ? amount : amount * count);
            packetInfo.totalCount = count;
            if (forMember) {
                packetInfo.groupMoneyType = "member";
                packetInfo.toUserId = member.userId;
                packetInfo.specialNickname = member.userNickname;
                packetInfo.specialAvatarUrl = member.userAvatar;
            } else {
                packetInfo.groupMoneyType = isRandom ? "rand" : "avg";
            }
            new PayInfoPresenter(context, this).getPayInfo(packetInfo);
            // The loading dialog stays up until the presenter answers this fragment.
            showLoadingDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK reply must carry a member, which is used right away below.
            member = data.getParcelableExtra("group_member");
            members = data.getParcelableArrayListExtra("group_members");
            receiverView.setText(member.userNickname);
            // The count can be typed only when "-1" is picked; for a single member, sendPacket
            // uses 1.
            countEdit.setEnabled("-1".equals(member.userId));
            afterTextChanged(null);
        }
    }

    /**
     * Trims first; an empty or non-integer string gives 0 instead of throwing.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the total to pay.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is not read, which is why onClick and onActivityResult can pass null to
        // force a refresh.
        double amount = parseDouble(amountEdit.getText().toString());
        boolean forMember = member != null && !"-1".equals(member.userId);
        // Mirrors the total in sendPacket: a normal packet of 5 each with count 3 shows ￥15 as
        // formatted by formatMoney, while random and member packets show the typed amount.
        double total = isRandom || forMember ? amount : amount * parseInt(countEdit.getText().toString());
        totalView.setText(String.format("￥%s", formatMoney(total)));
    }
}
