/*
 * Static helpers the two pay dialogs call: one fills the pay-type icon and label of a dialog view,
 * and the other prepares the typed password before it is stored in the packet.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;

/**
 * What the pay dialogs share: the pay-type row and the password as it is sent.
 */
class PayDialogHelper {

    /**
     * Shows change with its balance (payType 0), Alipay (3) or the chosen card (1).
     */
    static void showPayType(View view, PayInfo payInfo) {
        ImageView icon = (ImageView) view.findViewById(R.id.iv_pay_icon);
        TextView type = (TextView) view.findViewById(R.id.tv_pay_type);
        // The balance is printed with two decimals, so 12.5 shows as (￥12.50) after the change
        // label.
        if (payInfo.payType == 0) {
            icon.setImageResource(R.drawable.rp_change_icon);
            type.setText(String.format("%s(￥%.2f)", view.getContext().getString(R.string.small_change), payInfo.balance));
        } else if (payInfo.payType == 3) {
            icon.setImageResource(R.drawable.rp_alipay_icon);
            type.setText(R.string.ali_pay);
        } else {
            icon.setImageResource(R.drawable.rp_jd_icon);
            type.setText(String.format("%s(%s)", payInfo.bankName, payInfo.cardSuffix));
        }
    }

    /**
     * The SHA-256 of the password when the settings ask for it, else the password.
     */
    static String encodePassword(String password) {
        // The result depends on the SHA-256 setting that RPPreferenceManager holds at the time of
        // the call.
        return RPPreferenceManager.getInstance().getSHA256() ? SHA256Util.SHA256(password) : password;
    }
}
