/*
 * Robolectric tests of RPChangeActivity, the wallet screen. open() starts it with the signature
 * token and waits until the change fragment's balance view is shown. tapAndToast taps a button and
 * returns the toast it produced, so each amount rule is checked by its message. The recharge test
 * stores a limit before opening. The withdraw test gives user 42 a balance and reads the pay
 * password from the form the server receives, once with SHA256 on and once off.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.fragment.ChangeFragment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet: recharge and withdraw amounts against the limit and the balance, and the withdraw
 * pay password as it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletTest extends UiTestSupport {

    private RPChangeActivity open() throws Exception {
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "Ann";
        Intent intent = new Intent(app, RPChangeActivity.class)
                .putExtra("red_packet_info", info)
                .putExtra("token_data", signature());
        RPChangeActivity activity = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        // awaitFragment guarantees the view exists; the extra wait on isShown holds the test until
        // the balance view is actually displayed before anything is tapped.
        final View balance = awaitFragment(activity, "tag_change").getView().findViewById(R.id.tv_change_balance);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.isShown();
            }
        });
        return activity;
    }

    private String tapAndToast(View button) throws Exception {
        // Resetting first means a tap that shows no toast returns null instead of an earlier
        // message.
        ShadowToast.reset();
        click(button);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rechargeAmountIsCheckedAgainstLimit() throws Exception {
        // The limit is stored before the activity opens. 200.01 is then over it, and the message
        // formats the limit as 200.00.
        RPPreferenceManager.getInstance().setLimit("200");
        RPChangeActivity activity = open();
        click(activity.findViewById(R.id.tv_change_recharge));
        View page = awaitFragment(activity, "tag_change_recharge").getView();
        EditText amount = (EditText) page.findViewById(R.id.et_recharge_amount);
        View recharge = page.findViewById(R.id.btn_recharge);
        amount.setText("0");
        assertEquals(activity.getString(R.string.recharge_money_not_zero), tapAndToast(recharge));
        amount.setText("200.01");
        assertEquals(String.format(activity.getString(R.string.recharge_money_limit), "200.00"), tapAndToast(recharge));
        // Within the limit and no card yet: a card is to be added.
        amount.setText("200");
        click(recharge);
        assertNotNull(awaitFragment(activity, "addCardDialog"));
    }

    @Test
    public void withdrawChecksAmountAndSendsPasswordHashedWhenSet() throws Exception {
        // With a balance of 30 for user 42, 30.01 exceeds the change balance while 30 is exactly
        // allowed.
        server.setBalance("42", 30);
        RPChangeActivity activity = open();
        WithdrawInfo info = new WithdrawInfo();
        info.bankCardId = "c1";
        info.bankName = "工商银行";
        info.cardNo = "6222000011112222";
        info.isCompleteCard = true;
        ((ChangeFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_change")).toWithdrawMoney(info);
        View page = awaitFragment(activity, "tag_change_withdraw").getView();
        EditText amount = (EditText) page.findViewById(R.id.et_withdraw_amount);
        View confirm = page.findViewById(R.id.btn_change_withdraw_confrim);
        amount.setText("0");
        assertEquals(activity.getString(R.string.withdraw_money_not_zero), tapAndToast(confirm));
        // 5000.01 is also above the balance of 30 but gets the five-thousand message, so that
        // check runs before the balance check. The zero check is tried first in this test.
        amount.setText("5000.01");
        assertEquals(activity.getString(R.string.withdraw_money_not_max_five_thousand), tapAndToast(confirm));
        amount.setText("30.01");
        assertEquals(activity.getString(R.string.withdraw_money_not_max_change), tapAndToast(confirm));
        amount.setText("30");
        click(confirm);

        final EditText password = (EditText) awaitFragment(activity, "WithdrawPwdDialog").getView().findViewById(R.id.inputView);
        // The SHA256 flag is changed after the dialog opens but before the password is entered,
        // and the expected value depends on it, so the flag is read when the password is sent.
        RPPreferenceManager.getInstance().setSHA256(true);
        // Entering six digits sends the password without any button tap; awaitForm then waits for
        // PayPwd to reach the server.
        password.setText("123456");
        awaitForm("PayPwd");
        // The amount typed as 30 is sent with two decimals, as 30.00.
        assertEquals("30.00", server.lastForm().get("Amount"));
        // Expected value: SHA-256 of the UTF-8 bytes as 64 lowercase hex digits. BigInteger with
        // signum 1 treats the digest as positive, and %064x restores any leading zeros.
        assertEquals(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest("123456".getBytes(StandardCharsets.UTF_8)))), server.lastForm().get("PayPwd"));

        RPPreferenceManager.getInstance().setSHA256(false);
        // Clearing the recorded form makes the next awaitForm wait for a new request instead of
        // finding the previous PayPwd.
        server.lastForm().clear();
        password.setText("654321");
        awaitForm("PayPwd");
        // With the flag off, the digits are sent exactly as typed.
        assertEquals("654321", server.lastForm().get("PayPwd"));
    }

    private void awaitForm(final String field) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastForm().containsKey(field);
            }
        });
        assertTrue(server.lastForm().containsKey(field));
    }
}
