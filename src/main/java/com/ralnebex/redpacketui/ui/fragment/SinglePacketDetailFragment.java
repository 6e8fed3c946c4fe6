/*
 * Shows one red packet's header. The packet info travels as a parcelable under "money_info" from
 * newInstance to initView, which hands it to the static showPacketHeader to fill the sender,
 * greeting, amount, status and avatar views.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

/**
 * 单个红包详情: sender, greeting, amount and whether it was taken.
 */
public class SinglePacketDetailFragment extends BaseFragment2 {

    public static SinglePacketDetailFragment newInstance(RedPacketInfo redPacketInfo) {
        SinglePacketDetailFragment fragment = new SinglePacketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_single_packet_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The fragment must be created through newInstance, otherwise there are no arguments to
        // read here.
        RedPacketInfo info = getArguments().getParcelable("money_info");
        showPacketHeader(view, info);
    }

    /**
     * Fills the header views (also used by the group detail's list header).
     */
    static void showPacketHeader(View view, RedPacketInfo info) {
        ((TextView) view.findViewById(R.id.tv_money_sender)).setText(info.fromNickName);
        ((TextView) view.findViewById(R.id.tv_greeting)).setText(info.moneyGreeting);
        // The user's own share is shown when present. When myAmount is null or empty, the packet's
        // total moneyAmount is shown instead.
        String amount = TextUtils.isEmpty(info.myAmount) ? info.moneyAmount : info.myAmount;
        ((TextView) view.findViewById(R.id.tv_money_amount)).setText(amount);
        int status;
        // Expired (-1) is checked first, so an expired packet with takenCount 3 still reads as
        // expired. Status 1 or any take at all counts as taken.
        if (info.status == -1) {
            status = R.string.money_status_expired;
        } else if (info.status == 1 || info.takenCount > 0) {
            status = R.string.money_status_taken;
        } else {
            status = R.string.money_status_no_taken;
        }
        ((TextView) view.findViewById(R.id.tv_money_status)).setText(status);
        // With no avatar URL, Glide is not called and the layout's own image stays. Otherwise
        // rp_avatar is shown while loading and on failure, and the loaded image is cropped round.
        if (!TextUtils.isEmpty(info.fromAvatarUrl)) {
            Glide.with(view.getContext())
                    .load(info.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(view.getContext()))
                    .into((ImageView) view.findViewById(R.id.iv_avatar));
        }
    }
}
