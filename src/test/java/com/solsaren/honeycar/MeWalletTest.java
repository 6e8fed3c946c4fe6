/*
 * Robolectric tests of the wallet that the "me" tab opens, built from the red-packet library's
 * activities and checked against redPacketServer. openWallet logs in and seeds the balance.
 * addCardFromList and bindCard fill the bind page and hand its result back to the wallet.
 * passwordPage and setPayPassword go through the forgotten-password flow with the code the server
 * recorded. withdrawFive drives a withdrawal through the branch form and the password dialog.
 * page() finds a fragment by tag after pending transactions run, and tap() clears the library's
 * fast-click guard so that consecutive taps register.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.utils.ClickUtils;
import com.solsaren.honeycar.view.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet the "me" tab opens (RPChangeActivity): balance, bank cards, recharge, pay password,
 * withdraw and the change details, records and identity, against the red-packet stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeWalletTest extends AppTestSupport {

    /**
     * This 19-digit number is accepted and listed by its last four digits, 3445. Its 16-digit
     * prefix, used in one test, is refused.
     */
    private static final String CARD = "6222020200112233445";
    /**
     * Set by the latest openWallet call, so a test can reopen the wallet from the same
     * MainActivity.
     */
    private MainActivity main;

    @Test
    public void meTabWalletShowsTheStandInBalance() throws Exception {
        RPChangeActivity change = openWallet("13915000001", 12.5);
        // The balance of 12.5 is shown with two decimals and a currency sign.
        assertEquals("￥12.50", text(page(change, "tag_change"), R.id.tv_change_balance));
    }

    @Test
    public void cardWithItsBanksLengthIsListedAndAShortOneRefused() throws Exception {
        RPChangeActivity change = openWallet("13915000002", 0);
        // A number too short for its bank shows a toast and keeps the bind page open.
        RPBankCardActivity bind = addCardFromList(change, "6222020200112233");
        assertTrue(ShadowToast.showedToast("银行卡号有误，请核对"));
        assertFalse(bind.isFinishing());
        // Binding the full number from the same list then succeeds, and the card appears by its
        // last four digits.
        bindCard(change, addCardFromList(change, CARD));
        assertTrue(texts(page(change, "tag_card_list")).contains("3445"));
    }

    @Test
    public void rechargeEndsUnpaidWithNoLoadingLeft() throws Exception {
        RPChangeActivity change = openWallet("13915000003", 0);
        bindCard(change, addCardFromList(change, CARD));
        change.onBackPressed();
        tap(page(change, "tag_change").findViewById(R.id.tv_change_recharge));
        View recharge = page(change, "tag_change_recharge");
        EditText amount = (EditText) recharge.findViewById(R.id.et_recharge_amount);
        // a pasted amount loses its leading zero and its third decimal
        amount.setText("01.234");
        // "01.234" becomes "1.23" because the leading zero is dropped and the amount is cut to two
        // decimals.
        assertEquals("1.23", amount.getText().toString());
        amount.setText("50");
        tap(recharge.findViewById(R.id.btn_recharge));
        ((EditText) page(change, "pwdPayDialog").findViewById(R.id.inputView)).setText("123456");
        // With the password typed, the order is refused as unpaid.
        waitFor(() -> "未付款，无法充值或提现".equals(ShadowToast.getTextOfLatestToast()));
        // The recharge button showing again means no loading view is left covering the page.
        waitFor(() -> recharge.findViewById(R.id.btn_recharge).isShown());
    }

    @Test
    public void withdrawWithinTheBalanceLowersItAndShowsInTheDetails() throws Exception {
        RPChangeActivity change = openWallet("13915000004", 30);
        bindCard(change, addCardFromList(change, CARD));
        change.onBackPressed();
        setPayPassword(change, "123456");
        tap(page(change, "tag_change").findViewById(R.id.tv_change_withdraw));
        View withdraw = page(change, "tag_change_withdraw");
        EditText amount = (EditText) withdraw.findViewById(R.id.et_withdraw_amount);
        // 30.01 exceeds the balance of 30.00 by one cent, so the amount is refused before any card
        // or password step.
        amount.setText("30.01");
        tap(withdraw.findViewById(R.id.btn_change_withdraw_confrim));
        assertTrue(ShadowToast.showedToast(change.getString(R.string.withdraw_money_not_max_change)));
        // Withdrawing 20 from 30 leaves 10, which is the "￥10.00" awaited below.
        amount.setText("20");
        tap(withdraw.findViewById(R.id.btn_change_withdraw_confrim));
        // the card's branch is asked for before its first withdrawal
        View complete = page(change, "tag_complete_card");
        ((EditText) complete.findViewById(R.id.tv_choose_province)).setText("江苏省");
        ((EditText) complete.findViewById(R.id.tv_choose_city)).setText("南京市");
        ((EditText) complete.findViewById(R.id.tv_choose_branch_name)).setText("新街口支行");
        tap(complete.findViewById(R.id.btn_complete_ok));
        ((EditText) page(change, "WithdrawPwdDialog").findViewById(R.id.inputView)).setText("123456");
        waitFor(() -> "￥10.00".equals(text(page(change, "tag_change"), R.id.tv_change_balance)));

        tap(page(change, "tag_change").findViewById(R.id.tv_change_details));
        // The details open in the library's web activity, taken from the next started intent.
        RPWebViewActivity details = open(RPWebViewActivity.class, shadowOf(change).getNextStartedActivity());
        assertTrue(texts(details.getWindow().getDecorView()).contains("零钱明细"));
        // A shadow WebView renders nothing, so the page is fetched with load() and its text is
        // searched for the withdrawal line.
        assertTrue(load((WebView) details.findViewById(R.id.yzh_web_view)).contains("提现 -20.00 到工商银行 3445"));
    }

    @Test
    public void payPasswordIsSetAndAWrongOneIsRefused() throws Exception {
        RPChangeActivity change = openWallet("13915000005", 5);
        // without a card the stand-in texts no code
        forgetPassword(change, CARD);
        waitFor(() -> ShadowToast.showedToast("银行卡信息与已绑定的不符"));
        bindCard(change, addCardFromList(change, CARD));
        change.onBackPressed();
        // two entries that differ start over with the code's own error
        RPBankCardActivity mismatch = passwordPage(change);
        ((EditText) page(mismatch, "set_pay_password").findViewById(R.id.inputView)).setText("123456");
        ((EditText) page(mismatch, "set_pay_password").findViewById(R.id.inputView)).setText("654321");
        // After two different entries, the error hint is shown on the same page and no password is
        // set.
        assertTrue(page(mismatch, "set_pay_password").findViewById(R.id.tv_set_pay_error_hint).isShown());
        setPayPassword(change, "123456");
        // 111111 is not the password that was just set, so the dialog reports a wrong password.
        View dialog = withdrawFive(change, "111111");
        waitFor(() -> "支付密码错误，请重新输入".equals(text(dialog, R.id.tv_pwd_type_title)));
        // The refused withdrawal leaves the balance at 5.00.
        assertEquals("￥5.00", text(page(change, "tag_change"), R.id.tv_change_balance));
    }

    @Test
    public void forgottenPasswordIsSetWithTheCodeTextedToTheBoundCardsPhoneAndPays() throws Exception {
        RPChangeActivity change = openWallet("13915000008", 5);
        bindCard(change, addCardFromList(change, CARD));
        change.onBackPressed();
        // a card the user has not bound gets no code, and a wrong code sets no password
        forgetPassword(change, "6217000010012345678");
        waitFor(() -> ShadowToast.showedToast("银行卡信息与已绑定的不符"));
        // The correct card gets a code, but 000000 does not match it, so typing the password twice
        // ends in a code error.
        RPBankCardActivity wrongCode = forgetPassword(change, CARD);
        typeCode(wrongCode, "000000");
        typeTwice(wrongCode, "123456");
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        setPayPassword(change, "123456");
        withdrawFive(change, "123456");
        // Withdrawing 5 from 5 leaves 0.00, which proves that the newly set password pays.
        waitFor(() -> "￥0.00".equals(text(page(change, "tag_change"), R.id.tv_change_balance)));
    }

    @Test
    public void recordsListThePacketsSentAndFromTheMenuTheReceived() throws Exception {
        RPChangeActivity change = openWallet("13915000006", 0);
        tap(page(change, "tag_change").findViewById(R.id.tv_my_red_packet_records));
        RPRecordActivity records = open(RPRecordActivity.class, shadowOf(change).getNextStartedActivity());
        // The sent records load first. The wait needs the user's sent-summary line.
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("车主0006共发出"));
        tap(records.findViewById(R.id.right_text_layout));
        // The right-side menu opens a popup window, and its "received" entry switches the list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_choose_received).performClick();
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("车主0006共收到"));
    }

    @Test
    public void identityIsVerifiedByTheBoundCard() throws Exception {
        RPChangeActivity change = openWallet("13915000007", 0);
        // Before a card is bound, identity shows as not verified.
        assertEquals(change.getString(R.string.no_verify), text(page(change, "tag_change"), R.id.tv_verify_identity));
        bindCard(change, addCardFromList(change, CARD));
        // The wallet is closed and reopened so that it reads the identity status again after
        // binding.
        change.finish();
        main.findViewById(R.id.config_layout_pocket_money).performClick();
        RPChangeActivity again = open(RPChangeActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> again.getString(R.string.yes_verify).equals(text(page(again, "tag_change"), R.id.tv_verify_identity)));
        tap(page(again, "tag_change").findViewById(R.id.layout_verify_identity));
        // The verified identity shows the ID number that was entered on the bind form.
        waitFor(() -> "320102199001011234".equals(text(page(again, "tag_verify_identity"), R.id.tv_id_card_number)));
        assertEquals("张三", text(page(again, "tag_verify_identity"), R.id.tv_real_name));
    }

    /** Logs in, gives the new user's wallet a balance and opens it from the "me" tab. */
    private RPChangeActivity openWallet(String mobile, double balance) throws Exception {
        // Stored in the field so that later helpers and tests can reopen the wallet from this
        // MainActivity.
        main = loginToMain(mobile);
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        // The pocket money shows "0.00" once the "me" tab has loaded this user's wallet. Only then
        // is the user id read and the balance seeded.
        waitFor(() -> "0.00".equals(text(main.getWindow().getDecorView(), R.id.tv_pocket_money)));
        redPacketServer.setBalance(RPPreferenceManager.getInstance().getAppUserId(), balance);
        main.findViewById(R.id.config_layout_pocket_money).performClick();
        RPChangeActivity change = open(RPChangeActivity.class, shadowOf(main).getNextStartedActivity());
        // The expected text is built the same way the page shows it. For example, 12.5 gives
        // "￥12.50" and 0 gives "￥0.00".
        String shown = String.format("￥%.2f", balance);
        waitFor(() -> shown.equals(text(page(change, "tag_change"), R.id.tv_change_balance)));
        return change;
    }

    /** Opens the bank cards, taps "add" and fills the bind-card page with the card number. */
    private RPBankCardActivity addCardFromList(RPChangeActivity change, String cardNo) throws Exception {
        // The wallet row is tapped only when the card list is not already open, so a second call
        // goes straight to "add".
        if (change.getSupportFragmentManager().findFragmentByTag("tag_card_list") == null) {
            tap(page(change, "tag_change").findViewById(R.id.tv_my_bankcard));
        }
        tap(page(change, "tag_card_list").findViewById(R.id.btn_add_card));
        // The bind page is started for a result, and the captured intent is opened directly as a
        // new activity.
        RPBankCardActivity bind = open(RPBankCardActivity.class, shadowOf(change).getNextStartedActivityForResult().intent);
        fillCard(bind, cardNo);
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        // The bind page checks the number asynchronously, so 500 ms pass before the caller reads a
        // toast or the finishing state.
        idle(500);
        return bind;
    }

    private void fillCard(RPBankCardActivity bind, String cardNo) throws Exception {
        View form = page(bind, "bind_bank_card");
        ((EditText) form.findViewById(R.id.ed_real_name)).setText("张三");
        ((EditText) form.findViewById(R.id.ed_id_card_number)).setText("320102199001011234");
        ((EditText) form.findViewById(R.id.ed_bankcard_number)).setText(cardNo);
        ((EditText) form.findViewById(R.id.ed_phone_number)).setText("13915009999");
        // Next is enabled only once the form accepts all four fields, so waiting for it confirms
        // that the input took effect.
        waitFor(() -> form.findViewById(R.id.bind_bankcard_next_step).isEnabled());
    }

    /** Waits for the bound card's page to close, hands its result to the card list and waits for the list. */
    private void bindCard(RPChangeActivity change, RPBankCardActivity bind) throws Exception {
        // A successful bind finishes the page, and RESULT_OK is required before the result goes to
        // the wallet.
        waitFor(bind::isFinishing);
        ShadowActivity shadow = shadowOf(bind);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result is delivered to the wallet as onActivityResult would receive it, which makes
        // the card list reload.
        shadowOf(change).receiveResult(bind.getIntent(),
                shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> texts(page(change, "tag_card_list")).contains("工商银行"));
    }

    /** The "forget pay password" row: the card's details, then the code the stand-in printed, then the new password. */
    private RPBankCardActivity passwordPage(RPChangeActivity change) throws Exception {
        RPBankCardActivity bind = forgetPassword(change, CARD);
        // This reads the code the server recorded for this wallet user and types it, so the
        // set-password page comes next.
        typeCode(bind, redPacketServer.smsCode(RPPreferenceManager.getInstance().getAppUserId()));
        return bind;
    }

    private RPBankCardActivity forgetPassword(RPChangeActivity change, String cardNo) throws Exception {
        tap(page(change, "tag_change").findViewById(R.id.tv_forget_pay_pwd));
        Intent intent = shadowOf(change).getNextStartedActivity();
        // Fails at once if the forget-password row starts the bind page with any other
        // bind_from_tag.
        assertEquals(4, intent.getIntExtra("bind_from_tag", 0));
        RPBankCardActivity bind = open(RPBankCardActivity.class, intent);
        fillCard(bind, cardNo);
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        return bind;
    }

    /** Withdraws 5 to the bound card (its branch filled in) with the pay password; the password dialog. */
    private static View withdrawFive(RPChangeActivity change, String password) throws Exception {
        tap(page(change, "tag_change").findViewById(R.id.tv_change_withdraw));
        View withdraw = page(change, "tag_change_withdraw");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_amount)).setText("5");
        tap(withdraw.findViewById(R.id.btn_change_withdraw_confrim));
        View complete = page(change, "tag_complete_card");
        // The same text in all three fields is enough to complete the branch form.
        for (int id : new int[]{R.id.tv_choose_province, R.id.tv_choose_city, R.id.tv_choose_branch_name}) {
            ((EditText) complete.findViewById(id)).setText("南京");
        }
        tap(complete.findViewById(R.id.btn_complete_ok));
        View dialog = page(change, "WithdrawPwdDialog");
        ((EditText) dialog.findViewById(R.id.inputView)).setText(password);
        return dialog;
    }

    private void typeCode(RPBankCardActivity bind, String code) throws Exception {
        View captcha = page(bind, "phone_captcha");
        ((EditText) captcha.findViewById(R.id.ed_input_captcha)).setText(code);
        tap(captcha.findViewById(R.id.btn_captcha_confirm));
    }

    private void typeTwice(RPBankCardActivity bind, String password) throws Exception {
        // The first entry sets the password and the second confirms it. Two matching entries
        // complete the flow.
        EditText input = (EditText) page(bind, "set_pay_password").findViewById(R.id.inputView);
        input.setText(password);
        input.setText(password);
    }

    private void setPayPassword(RPChangeActivity change, String password) throws Exception {
        RPBankCardActivity bind = passwordPage(change);
        typeTwice(bind, password);
        // A successful set closes the bind page and shows the success toast.
        waitFor(bind::isFinishing);
        assertTrue(ShadowToast.showedToast(bind.getString(R.string.str_set_psd_success)));
    }

    /** The view of the fragment with the tag, once it is shown. */
    private static View page(FragmentActivity activity, String tag) throws Exception {
        // Pending transactions are run on each poll so that committed fragments become findable. A
        // non-null view means the fragment's view has been created.
        waitFor(() -> {
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A tap the library's fast-click guard lets through. */
    private static void tap(View view) throws Exception {
        // The guard compares each click with the static lastClickTime. Resetting it to 0 makes
        // every tap look long after the previous one. A renamed field throws NoSuchFieldException.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        // The idle lets the click's page or dialog appear before the caller looks for it.
        idle(300);
    }

    /** What the web view's page shows: its address read with the headers it was loaded with. */
    private static String load(WebView webView) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Headers with null values are skipped, and each remaining header is sent as a request
        // property.
        for (Map.Entry<String, String> header : shadowOf(webView).getLastAdditionalHttpHeaders().entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop copies until read returns no more bytes, and the whole body is then decoded
            // as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
