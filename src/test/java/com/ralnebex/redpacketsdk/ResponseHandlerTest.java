/*
 * Covers the two ways a response comes back. In one, a JSON body's code decides between error and
 * success. In the other, a failed request is logged and may refresh the token. The first test also
 * feeds codes to SendPacketPresenter to see which callback each one reaches. The second runs
 * WalletImpl twice with an expired token.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnebex.redpacketsdk.api.impl.WalletImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.request.DataRequest;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseHandlerTest extends SdkTestSupport {

    @Test
    public void serverCodesReachTheCallerAndPickTheSendDialog() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        DataRequest<String> request = new DataRequest<>(app, String.class);
        request.setCallback(recorder);
        // Any code other than 0000 reaches the callback as an error carrying the body's code and
        // message. 0000 delivers the data as the value.
        request.dispatchResponse(new JSONObject("{\"code\":\"3003\",\"message\":\"支付密码错误\"}"));
        assertEquals("3003", recorder.code);
        assertEquals("支付密码错误", recorder.message);
        request.dispatchResponse(new JSONObject("{\"code\":\"0000\",\"data\":\"rp1\"}"));
        assertEquals("rp1", recorder.value);
        assertTrue("a server code refreshes no token", RPPreferenceManager.getInstance().getRetry());

        final List<String> shown = new ArrayList<>();
        SendPacketPresenter presenter = new SendPacketPresenter(app, new SendPacketCallback() {
            @Override
            public void sendPacketError(int errorCode, String message) {
                shown.add("tip " + errorCode + " " + message);
            }

            @Override
            public void sendPacketToChat(String moneyId) {
                shown.add("chat " + moneyId);
            }

            @Override
            public void showPayPwdErrorDialog(String code, String message) {
                shown.add("pwd " + message);
            }

            @Override
            public void showDeviceSmsDialog(String phoneNumber, String captcha) {
                shown.add("sms " + phoneNumber);
            }
        }, 0);
        presenter.onError("3003", "密码错误");
        presenter.onError("1021", "超过限额");
        presenter.onError("1023", "未付款");
        presenter.onSuccess("rp2");
        presenter.onError("101", "换了设备");
        // Waits for all five entries before comparing, so the order checked is the order in which
        // the callbacks arrived.
        await(() -> shown.size() == 5);
        // The expected list fixes the mapping. 3003 opens the password dialog with the server's
        // message, and 1021 and 1023 become tips 8 and 7. Success goes to the chat. 101 becomes
        // tip 7 with a text of the presenter's own in place of the server's.
        assertEquals("[pwd 密码错误, tip 8 超过限额, tip 7 未付款, chat rp2, tip 7 未绑定手机号]", shown.toString());
    }

    @Test
    public void aTransportErrorIsLoggedAndRefreshesTheTokenOnlyOnce() throws Exception {
        RPPreferenceManager preferences = RPPreferenceManager.getInstance();
        preferences.setRPToken("expired");
        Recorder<PayInfo> first = new Recorder<>();
        new WalletImpl(app, first).getWallet();
        first.await();
        assertEquals("errorResponse", first.code);
        assertEquals(1, FileUtil.getInstance().getFileItemCount());
        // The refresh is waited for rather than expected at once. Once the stored token has
        // changed, the retry flag must be false.
        await(() -> !"expired".equals(RPPreferenceManager.getInstance().getRPToken()));
        assertFalse(preferences.getRetry());

        preferences.setRPToken("expired");
        Recorder<PayInfo> second = new Recorder<>();
        new WalletImpl(app, second).getWallet();
        second.await();
        assertEquals("errorResponse", second.code);
        // With the retry flag already false, a second failure must leave the token as it was set.
        // The 500 ms wait gives any refresh time to show before the check.
        final long later = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() >= later);
        assertEquals("no second refresh", "expired", preferences.getRPToken());
    }
}
