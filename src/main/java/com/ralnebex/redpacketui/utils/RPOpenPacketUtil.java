/*
 * Opens a red packet in stages: the caller's loading is shown, the token is initialised, and only
 * then does OpenPacketPresenter load the packet and report to a PacketOpener. PacketOpener turns
 * that report into either the detail activity or an open dialog. Every outcome goes back to the
 * caller's RPOpenPacketCallBack, and loading is hidden on each path before the next screen
 * appears.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.OpenPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.OpenPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.fragment.ExclusivePacketDialog;
import com.ralnebex.redpacketui.ui.fragment.OpenPacketDialog;

/**
 * 拆红包: gets a token, loads the packet, then shows its detail screen (already opened, or sent
 * by the user) or the open dialog (the exclusive one for "member" packets).
 */
public class RPOpenPacketUtil {

    private static final RPOpenPacketUtil instance = new RPOpenPacketUtil();

    public static RPOpenPacketUtil getInstance() {
        return instance;
    }

    /**
     * The presenter is handed this same redPacketInfo and asked to open its moneyID, so that field
     * must be set.
     */
    public void openRedPacket(final RedPacketInfo redPacketInfo, TokenData tokenData, final FragmentActivity activity,
                              final RPOpenPacketCallBack callBack) {
        callBack.showLoading();
        RedPacket.getInstance().initRPToken(tokenData, new RPCallback() {
            @Override
            public void onSuccess() {
                new OpenPacketPresenter(activity, redPacketInfo, new PacketOpener(activity, callBack))
                        .openMoney(redPacketInfo.moneyID, 0, 12);
            }

            @Override
            public void onError(String code, String message) {
                callBack.hideLoading();
                callBack.onError(code, message);
            }
        });
    }

    /**
     * Static, so it holds only the activity and callback it was given and no reference to the
     * util.
     */
    private static class PacketOpener implements OpenPacketCallback {
        final FragmentActivity activity;
        final RPOpenPacketCallBack callBack;

        PacketOpener(FragmentActivity activity, RPOpenPacketCallBack callBack) {
            this.activity = activity;
            this.callBack = callBack;
        }

        @Override
        public void onError(String code, String message) {
            callBack.hideLoading();
            callBack.onError(code, message);
        }

        @Override
        public void showPacketDetail(RedPacketInfo info) {
            callBack.hideLoading();
            // The detail screen gets the packet's id, chat type, direction, receiver nickname,
            // avatar and group type as extras. No result is reported to the caller on this path.
            Intent intent = new Intent(activity, RPDetailActivity.class);
            intent.putExtra("ID", info.moneyID);
            intent.putExtra("chat_type", info.chatType);
            intent.putExtra("message_direct", info.moneyMsgDirect);
            intent.putExtra("to_user_id", info.toNickName);
            intent.putExtra("user_to_avatar", info.toAvatarUrl);
            intent.putExtra("group_red_packet_type", info.groupMoneyType);
            activity.startActivity(intent);
        }

        @Override
        public void openPacketDialog(final RedPacketInfo info, final String userId) {
            callBack.hideLoading();
            // The dialogs report through this callback. Success forwards the userId given to this
            // method together with the sender's nickname, and errors go straight to the caller.
            RPCallback opened = new RPCallback() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess(userId, info.fromNickName);
                }

                @Override
                public void onError(String code, String message) {
                    callBack.onError(code, message);
                }
            };
            // Only a group type of exactly "member" gets the exclusive dialog, which also takes
            // the app user id from RPPreferenceManager. Null or any other type uses the normal
            // dialog.
            if ("member".equals(info.groupMoneyType)) {
                ExclusivePacketDialog.newInstance(info, RPPreferenceManager.getInstance().getAppUserId(), opened)
                        .show(activity.getSupportFragmentManager(), "ExclusivePacketDialog");
            } else {
                OpenPacketDialog.newInstance(info, opened).show(activity.getSupportFragmentManager(), "OpenPacketDialog");
            }
        }
    }

    /**
     * Implemented by the caller. showLoading and hideLoading bracket the token and packet
     * requests, and onSuccess follows only a successful open from a dialog.
     */
    public interface RPOpenPacketCallBack {
        void onSuccess(String senderId, String senderNickname);

        void showLoading();

        void hideLoading();

        void onError(String code, String message);
    }
}
