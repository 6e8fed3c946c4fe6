/*
 * Shows the open dialog for a red packet meant for one named recipient. From the packet status,
 * and from whether the current user is that recipient, it decides what the single button does.
 * onCreate reads the packet and user id from the arguments that newInstance wrote. onViewCreated
 * then builds the views and sets openState, which onClick reads to request the packet, close the
 * dialog or reveal the amount. A receive request goes through ReceivePacketPresenter, which
 * answers through showReceivePacket or onReceivePacketError; on success the static callback is
 * notified and the detail screen opens.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.ReceivePacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.ClickUtils;

/**
 * 专属红包拆开对话框
 */
public class ExclusivePacketDialog extends BaseDialogFragment implements View.OnClickListener, ReceivePacketCallback {

    private Button openButton;
    private FrameLayout avatarLayout;
    private TextView greetingView;
    private TextView amountView;
    private TextView nameView;
    private TextView titleView;
    private String currentUserId;
    private RedPacketInfo packetInfo;
    private int openState = 0;// 0 拆开, 1 关闭, 2 偷看
    /**
     * Static, so all instances share it: each newInstance call replaces it, and showReceivePacket
     * uses whichever callback was set last. It is not stored in the arguments bundle.
     */
    private static RPCallback callback;

    /**
     * Puts the packet and user id into the arguments so onCreate can read them back. Without
     * arguments packetInfo stays null, so the dialog needs to be built here rather than with the
     * constructor.
     */
    public static ExclusivePacketDialog newInstance(RedPacketInfo info, String currentUserId, RPCallback callback1) {
        ExclusivePacketDialog exclusivePacketDialog = new ExclusivePacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", info);
        bundle.putString("current_user_id", currentUserId);
        exclusivePacketDialog.setArguments(bundle);
        callback = callback1;
        return exclusivePacketDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_open_exclusive_packet_dialog, null, false);
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate, so packetInfo and currentUserId are already filled in when
        // initViews reads them.
        initViews(view);
    }

    /**
     * 初始化视图
     *
     * @param view 父布局
     */
    private void initViews(View view) {
        avatarLayout = (FrameLayout) view.findViewById(R.id.layout_exclusive_avatar);
        openButton = (Button) view.findViewById(R.id.btn_exclusive_open_money);
        greetingView = (TextView) view.findViewById(R.id.tv_exclusive_greeting);
        amountView = (TextView) view.findViewById(R.id.tv_exclusive_amount);
        nameView = (TextView) view.findViewById(R.id.tv_exclusive_username);
        titleView = (TextView) view.findViewById(R.id.tv_exclusive_title);
        View openFrame = view.findViewById(R.id.layout_exclusive_closed);
        ImageView background = (ImageView) view.findViewById(R.id.iv_open_bg);
        ImageView sendAvatarView = (ImageView) view.findViewById(R.id.iv_send_avatar);
        ImageView receiveAvatarView = (ImageView) view.findViewById(R.id.iv_receive_avatar);
        openFrame.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // A null or empty URL skips the load and keeps the layout's own image; a failed load falls
        // back to rp_avatar.
        if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(packetInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(sendAvatarView);
        }

        if (!TextUtils.isEmpty(packetInfo.specialAvatarUrl)) {
            Glide.with(context)
                    .load(packetInfo.specialAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(receiveAvatarView);
        }

        // The background URL comes from stored preferences, not from the packet. rp_open_packet_bg
        // is shown only if that load fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(background);
        }

        int status = packetInfo.status;
        nameView.setText(packetInfo.fromNickName);

        // An expired packet hides both the button and the title, so openState stays 0 but there is
        // nothing to tap.
        if (status == -1) {// 过期
            openButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            // TextUtils.equals counts two nulls as equal, so a null user id paired with a null
            // toUserId takes the own-packet branch.
            if (!TextUtils.equals(currentUserId, packetInfo.toUserId)) {// 发给别人,偷看或者关闭
                // For a status other than 0 or 1, the button text and openState are left alone.
                // openState then stays 0, and the button still sends a receive request.
                if (status == 0) {// 未领取
                    SpannableString spannable = new SpannableString(String.format(
                            context.getString(R.string.send_who_money), packetInfo.specialNickname));
                    // The color span starts at index 1 and covers as many characters as the
                    // nickname, so it assumes the formatted string puts the nickname right after
                    // one leading character. For a four-character nickname it colors indices 1 to
                    // 4. specialNickname must not be null here.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                            R.color.title_color)), 1, packetInfo.specialNickname.length() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannable);
                    openButton.setText(R.string.btn_silence_turn_off);
                    openState = 1;
                } else if (status == 1) {// 已领取
                    SpannableString spannable = new SpannableString(String.format(
                            context.getString(R.string.send_who_money), packetInfo.specialNickname));
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                            R.color.title_color)), 1, packetInfo.specialNickname.length() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannable);
                    openButton.setText(R.string.btn_secretly_look);
                    openState = 2;
                }
            } else {// 专属红包归属自己的情况
                // The button keeps its layout text, and openState 0 makes a tap request the
                // packet.
                titleView.setText(R.string.send_you_money);
                openState = 0;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports as too quick are dropped, so one quick double
        // tap cannot send two receive requests.
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.btn_exclusive_open_money) {
                if (openState == 0) {// 拆开
                    // A new presenter is made per tap. The button stays unclickable until
                    // showReceivePacket or onReceivePacketError turns it back on.
                    ReceivePacketPresenter presenter = new ReceivePacketPresenter(context, this);
                    presenter.receiveMoney(packetInfo);
                    showLoading();
                    openButton.setClickable(false);
                } else if (openState == 1) {// 关闭
                    dismiss();
                } else if (openState == 2) {// 偷看
                    openButton.setClickable(false);
                    // A view's findViewById returns the view itself when the id matches, so this
                    // hides avatarLayout.
                    avatarLayout.findViewById(R.id.layout_exclusive_avatar).setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    greetingView.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.VISIBLE);
                    greetingView.setText(packetInfo.moneyGreeting);
                    amountView.setText(
                            String.format(context.getString(R.string.detail_money_sign), packetInfo.moneyAmount));
                    openButton.setText(R.string.btn_silence_turn_off);
                    // After peeking, the button switches to close mode, so the next tap dismisses
                    // the dialog.
                    openState = 1;
                    openButton.setClickable(true);
                }
            } else if (v.getId() == R.id.layout_exclusive_closed) {
                // The closed frame dismisses the dialog in every state, even while a receive
                // request is loading.
                dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // The window is 85% of the display width and 65% of its height. On a 1080 by 1920 display
        // it is 918 by 1248 pixels, with the casts dropping any fraction.
        int width = (int) (dm.widthPixels * 0.85f);
        int height = (int) (dm.heightPixels * 0.65f);
        getDialog().getWindow().setLayout(width, height);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, which initViews does not allow for.
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_info");
            currentUserId = getArguments().getString("current_user_id");
        }
    }

    @Override
    public void showReceivePacket(String moneyId) {
        // The button is re-enabled first, so if no callback is set the dialog stays open and can
        // be tapped again.
        hideLoading();
        openButton.setClickable(true);

        // The detail screen opens and the dialog closes only when a callback was set. The id
        // passed on is the one returned by the receive request.
        if (callback != null) {
            callback.onSuccess();

            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", moneyId);
            intent.putExtra("chat_type", packetInfo.chatType);
            intent.putExtra("message_direct", packetInfo.moneyMsgDirect);
            intent.putExtra("to_user_id", packetInfo.toNickName);
            intent.putExtra("user_to_avatar", packetInfo.toAvatarUrl);
            intent.putExtra("group_red_packet_type", packetInfo.groupMoneyType);
            startActivity(intent);
            dismiss();
        }
    }

    @Override
    public void onReceivePacketError(String errorCode, String errorMessage) {
        hideLoading();
        openButton.setClickable(true);
        // The dialog stays open after an error, so the user can try again.
        showToast(errorMessage);
    }

    @Override
    public void showRandomPacketOut() {
    }

    @Override
    public void showAveragePacketOut() {
    }
}
