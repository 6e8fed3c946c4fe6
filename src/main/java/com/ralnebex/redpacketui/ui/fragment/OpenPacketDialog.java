/*
 * Shows the open dialog for an ordinary single-chat or group red packet. Its layout is chosen from
 * chatType, groupMoneyType, status and message direction. onCreate reads the packet from the
 * arguments written by newInstance, and initViews sets the title, greeting, button and the link to
 * everyone's results. The open button sends a receive request through ReceivePacketPresenter. The
 * answer comes back to showReceivePacket on success, to showRandomPacketOut or
 * showAveragePacketOut when the packet was already emptied, or to onReceivePacketError. onResume
 * sets the window size from the inherited screen size and the real display height.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.lang.reflect.Method;

/**
 * 打开普通红包窗口
 */
public class OpenPacketDialog extends BaseDialogFragment implements View.OnClickListener,
        ReceivePacketCallback {

    private Button openButton;
    private TextView checkLuckyView;
    private TextView greetingView;
    private RedPacketInfo packetInfo;
    /**
     * Static, so all instances share it; each newInstance call replaces it.
     */
    private static RPCallback callback;

    /**
     * Calls Display.getRealMetrics through reflection to get the full display height, including
     * any system bars. If the lookup or the call throws, the stack trace is printed and 0 is
     * returned.
     */
    private int getRealScreenHeight() {
        int screenHeight = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    /**
     * Only the packet goes into the arguments; the callback is kept in the static field.
     */
    public static OpenPacketDialog newInstance(RedPacketInfo info, RPCallback callback1) {
        OpenPacketDialog openPacketDialog = new OpenPacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", info);
        openPacketDialog.setArguments(bundle);
        callback = callback1;
        return openPacketDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_open_packet_dialog, null, false);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化视图
     *
     * @param view 父布局
     */
    private void initViews(View view) {
        ImageView background = (ImageView) view.findViewById(R.id.iv_open_bg);
        openButton = (Button) view.findViewById(R.id.btn_open_money);
        View openFrame = view.findViewById(R.id.layout_closed);
        TextView usernameView = (TextView) view.findViewById(R.id.tv_username);
        greetingView = (TextView) view.findViewById(R.id.tv_greeting);
        ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView openTitleView = (TextView) view.findViewById(R.id.tv_open_title);
        checkLuckyView = (TextView) view.findViewById(R.id.tv_check_lucky);
        checkLuckyView.setOnClickListener(this);


        // A null or empty URL keeps the layout's own avatar; a failed load shows rp_avatar.
        if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(packetInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(avatarView);
        }

        // The background URL comes from stored preferences. rp_open_packet_bg is shown only if
        // that load fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(background);
        }

        openFrame.setOnClickListener(this);
        openButton.setOnClickListener(this);

        int status = packetInfo.status;
        usernameView.setText(packetInfo.fromNickName);

        // Only chatType 2 and 1 are handled. Any other value leaves every view as inflated, apart
        // from the nickname.
        if (packetInfo.chatType == 2) {
            // The link is shown by default in group chat, and the status branches below hide it
            // where it does not apply.
            checkLuckyView.setVisibility(View.VISIBLE);
            // groupMoneyType must not be null in group chat, since equals is called on it. A type
            // other than the three checked leaves the title as inflated.
            if (packetInfo.groupMoneyType.equals("rand")) { // 拼手气红包
                openTitleView.setText(R.string.title_random_money);
            } else if (packetInfo.groupMoneyType.equals("avg")
                    || packetInfo.groupMoneyType.equals("randpri")) { // 普通红包
                openTitleView.setText(R.string.title_normal_money);
            }
            // 真正判断红包是否可以点击的逻辑
            if (status == 0) { // 可点击,文案保持不变
                // 收到的群红包不显示查看大家手气
                if (packetInfo.moneyMsgDirect.equals("RECEIVE")) {
                    // INVISIBLE rather than GONE keeps the link's space in the layout.
                    checkLuckyView.setVisibility(View.INVISIBLE);
                }
                openButton.setVisibility(View.VISIBLE);
                greetingView.setText(packetInfo.moneyGreeting);
            } else if (status == 1) { // 已领完
                openTitleView.setVisibility(View.GONE);
                // For avg and randpri the link is hidden and the avg-specific text is shown. rand
                // keeps the link that was made visible above.
                if (packetInfo.groupMoneyType.equals("avg") || packetInfo.groupMoneyType.equals("randpri")) {
                    // 普通红包被领完后,不显示查看大家手气
                    checkLuckyView.setVisibility(View.INVISIBLE);
                    greetingView.setText(R.string.money_is_out_avg);
                } else {
                    greetingView.setText(R.string.money_is_out);
                }
                openButton.setVisibility(View.GONE);
            } else if (status == -1) { // 过期了
                openTitleView.setVisibility(View.GONE);
                greetingView.setText(R.string.money_expired_str);
                checkLuckyView.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.GONE);
            }
        } else if (packetInfo.chatType == 1) {
            // 单聊只需要设置红包状态显示即可
            checkLuckyView.setVisibility(View.INVISIBLE);
            // Status 1 is not handled in single chat, so the views keep their inflated state.
            if (status == 0) {
                // 可点击
                openButton.setVisibility(View.VISIBLE);
                greetingView.setText(packetInfo.moneyGreeting);
            } else if (status == -1) {
                // 已过期
                openButton.setVisibility(View.GONE);
                usernameView.setText(packetInfo.fromNickName);
                openTitleView.setVisibility(View.GONE);
                greetingView.setText(R.string.money_expired_str);
            }
        }
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.btn_open_money) {
                // The button stays disabled until one of the presenter callbacks below re-enables
                // it.
                ReceivePacketPresenter presenter = new ReceivePacketPresenter(context, this);
                presenter.receiveMoney(packetInfo);
                showLoading();
                openButton.setClickable(false);
            } else if (v.getId() == R.id.layout_closed) {
                dismiss();
            } else if (v.getId() == R.id.tv_check_lucky) {
                // 查看大家手气
                Intent intent = new Intent(getActivity(), RPDetailActivity.class);
                // Uses the packet's own id, whereas showReceivePacket uses the id returned by the
                // receive request.
                intent.putExtra("ID", packetInfo.moneyID);
                intent.putExtra("chat_type", packetInfo.chatType);
                intent.putExtra("message_direct", packetInfo.moneyMsgDirect);
                intent.putExtra("to_user_id", packetInfo.toNickName);
                intent.putExtra("user_to_avatar", packetInfo.toAvatarUrl);
                intent.putExtra("group_red_packet_type", packetInfo.groupMoneyType);
                startActivity(intent);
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
        // Width is 85% of screenWidth. If screenHeight equals the real height the dialog takes 65%
        // of it, otherwise 70%. For example, a screenHeight of 1794 against a real height of 1920
        // gives a dialog height of 1255. A 0 from getRealScreenHeight leads to the 70% branch
        // unless screenHeight is also 0.
        int width = (int) (screenWidth * 0.85f);
        int height;
        // 部分手机屏幕含有虚拟按键
        if (screenHeight == getRealScreenHeight()) {
            height = (int) (screenHeight * 0.65f);
        } else {
            height = (int) (screenHeight * 0.7f);
        }
        getDialog().getWindow().setLayout(width, height);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments packetInfo stays null, which initViews does not allow for.
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    public void showReceivePacket(String moneyId) {
        hideLoading();
        // The button is re-enabled first, so if no callback is set the dialog stays open and
        // usable.
        openButton.setClickable(true);

        // The detail screen opens and the dialog closes only when a callback was set.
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
    public void showRandomPacketOut() {
        hideLoading();
        openButton.setClickable(true);
        // The packet ran out before this tap could get a share. The button is removed and the link
        // to everyone's results is shown.
        openButton.setVisibility(View.GONE);
        // 当被领完时,拼手气红包是有查看大家手气的,其他不需要
        greetingView.setText(R.string.money_is_out);
        checkLuckyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAveragePacketOut() {
        hideLoading();
        openButton.setClickable(true);
        // 当被领完时,普通红包没有查看大家手气
        openButton.setVisibility(View.GONE);
        greetingView.setText(R.string.money_is_out);
        // GONE removes the link's space too, unlike the INVISIBLE used in initViews.
        checkLuckyView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivePacketError(String errorCode, String errorMessage) {
        hideLoading();
        openButton.setClickable(true);
        // The error message is shown as a toast, and the dialog stays open for another try.
        showToast(errorMessage);
    }
}
