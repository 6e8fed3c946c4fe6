/*
 * Robolectric tests of RPRedPacketActivity, built on the server and token setup of UiTestSupport.
 * open() starts the activity with a single-chat RedPacketInfo and the signature token. One test
 * types amounts and reads the send button's clickability and the amount label. The other sends a
 * packet against different server balances until the activity finishes, then checks its result
 * intent against the last form the server received.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sending a single-chat packet: the amount against the limit, the pay dialog the wallet calls for,
 * and the sent packet handed back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendPacketTest extends UiTestSupport {

    /**
     * Each call builds a new, fully set up activity; receiver 7 set here is what the second test
     * expects back as money_receiver_id.
     */
    private RPRedPacketActivity open() {
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = 1;
        info.toUserId = "7";
        info.fromNickName = "Ann";
        Intent intent = new Intent(app, RPRedPacketActivity.class)
                .putExtra("red_packet_info", info)
                .putExtra("token_data", signature());
        return Robolectric.buildActivity(RPRedPacketActivity.class, intent).setup().get();
    }

    @Test
    public void sendButtonFollowsAmountAndLimit() {
        RPRedPacketActivity activity = open();
        EditText amount = (EditText) activity.findViewById(R.id.et_money_amount);
        Button send = (Button) activity.findViewById(R.id.btn_single_put_money);
        // 0 leaves send disabled and so does 100.01, while 100 enables it, so 100 is the largest
        // amount accepted here; the label still shows the over-limit amount.
        amount.setText("0");
        assertFalse(send.isClickable());
        amount.setText("100.01");
        assertFalse(send.isClickable());
        assertEquals("￥100.01", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        amount.setText("100");
        assertTrue(send.isClickable());
        // Input with more than two decimals is cut back: 1.234 becomes 1.23.
        amount.setText("1.234");
        assertEquals("1.23", amount.getText().toString());
    }

    @Test
    public void walletPicksPayDialogAndSentPacketGoesBackToChat() throws Exception {
        final RPRedPacketActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_money_amount)).setText("5");
        // No change and no card: a card has to be added.
        click(activity.findViewById(R.id.btn_single_put_money));
        awaitFragment(activity, "addCardDialog");

        // A balance of 20 for user 42 makes the same tap on 5 open the no-password pay dialog
        // instead of the add-card dialog.
        server.setBalance("42", 20);
        click(activity.findViewById(R.id.btn_single_put_money));
        // awaitFragment returns only once the dialog has a view, so getView is not null here.
        click(awaitFragment(activity, "noPwdPayDialog").getView().findViewById(R.id.btn_pay_no_pwd));
        // The activity finishes after the send response arrives; the looper must keep running
        // until then.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The ID and greeting are compared with what the app itself posted, whatever their values;
        // only the amount 5 typed above is fixed.
        assertEquals(server.lastForm().get("ID"), result.getStringExtra("ID"));
        assertEquals("5", server.lastForm().get("Amount"));
        assertEquals(server.lastForm().get("Message"), result.getStringExtra("money_greeting"));
        assertEquals("7", result.getStringExtra("money_receiver_id"));
    }
}
