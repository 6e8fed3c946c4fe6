/*
 * Shows the detail of one red packet. parseExtras copies the intent extras into a RedPacketInfo
 * created in the constructor. initData passes that object to PacketDetailPresenter and shows the
 * loading state. The presenter answers through the PacketDetailCallback methods, and each one
 * first hides the loading state. It then shows an error toast or puts a group or single detail
 * fragment into the container.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PacketDetailCallback;
import com.ralnebex.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.GroupPacketDetailFragment;
import com.ralnebex.redpacketui.ui.fragment.SinglePacketDetailFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.HashMap;

/**
 * 账单详情
 **/
public class RPDetailActivity extends RPBaseActivity implements PacketDetailCallback {

    /**
     * Created in the constructor rather than in parseExtras, so the fields can be assigned without
     * a null check and the same instance is handed to the presenter.
     */
    private RedPacketInfo redPacketInfo;

    public RPDetailActivity() {
        super();
        redPacketInfo = new RedPacketInfo();
    }

    @Override
    protected void parseExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults to 0 when absent. Only chatType 2 reads the extra group fields below.
        int chatType = intent.getIntExtra("chat_type", 0);
        String moneyID = intent.getStringExtra("ID");
        String direct = intent.getStringExtra("message_direct");
        redPacketInfo.chatType = chatType;
        redPacketInfo.moneyID = moneyID;
        redPacketInfo.moneyMsgDirect = direct;
        // The receiver's nickname, avatar and group packet type are only needed for group packets,
        // so single-chat packets leave them unset.
        if (chatType == 2) {
            String toNickName = intent.getStringExtra("to_user_id");
            String toAvatarUrl = intent.getStringExtra("user_to_avatar");
            String redPacketType = intent.getStringExtra("group_red_packet_type");
            redPacketInfo.toNickName = toNickName;
            redPacketInfo.toAvatarUrl = toAvatarUrl;
            redPacketInfo.groupMoneyType = redPacketType;
        }
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent netState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPDetailActivity.this.onBackPressed();
            }
        });
        PacketDetailPresenter presenter = new PacketDetailPresenter(context, this);
        presenter.getMoneyDetail(redPacketInfo, 0, 12);
        // Loading is shown right after the request is sent. Every callback below starts with
        // hideLoading, so each outcome clears it.
        showLoading();
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.detail_fragment_container);
    }

    @Override
    protected void initAfterLayout() {

    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionType getToolbarConfig() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ---------------------------------- DetailCallback Start --------------------------------------

    @Override
    public void showDetailError(String code, String message) {
        // The error code is ignored, and only the server message reaches the user.
        hideLoading();
        showToast(message);
    }

    @Override
    public void showGroupPacketDetail(HashMap<String, Object> moneyDetail, String msgDirect, String toNickName, String toAvatarUrl) {
        // 群记录
        hideLoading();
        // replace rather than add, so the container holds a single detail fragment even if the
        // presenter reports more than once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.detail_fragment_container, GroupPacketDetailFragment.newInstance(moneyDetail, msgDirect, toNickName, toAvatarUrl))
                .commit();
    }

    @Override
    public void showSinglePacketDetail(RedPacketInfo redPacketInfo) {
        // The presenter's RedPacketInfo parameter shadows the field, so the fragment gets the
        // filled-in result rather than the request object.
        hideLoading();
        // 单聊记录
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.detail_fragment_container,
                        SinglePacketDetailFragment.newInstance(redPacketInfo))
                .commit();
    }

    // ---------------------------------- DetailCallback End ----------------------------------------
}
