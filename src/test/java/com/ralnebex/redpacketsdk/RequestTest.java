/*
 * Runs the request layer against a test server. The first test checks HeaderUtil's headers one by
 * one. The second sends a single and a group packet through SendPacketImpl while the server
 * records the form and token it received. Results arrive through a Recorder, so each call is
 * followed by await before its code or value is read.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnebex.redpacketsdk.api.impl.SendPacketImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.HeaderUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketserver.RedPacketServer;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest extends SdkTestSupport {

    @Test
    public void headersCarryTheTokenDeviceVersionAndARequestId() {
        RPPreferenceManager.getInstance().setDeviceId("device-1");
        // The time is taken before building the headers, so the time at the start of the request
        // id can be bounded on both sides.
        long before = System.currentTimeMillis();
        HashMap<String, String> headers = HeaderUtil.getInstance().getRequestHeader();
        assertNotNull(headers.get("x-auth-token"));
        assertEquals(RPPreferenceManager.getInstance().getRPToken(), headers.get("x-auth-token"));
        assertEquals("device-1", headers.get("device-id"));
        assertEquals("android_rp_3.0.0", headers.get("version"));
        String requestId = headers.get("request-id");
        // The id has 17 characters: 13 digits of epoch milliseconds followed by 4 digits that
        // parse to at least 1000.
        assertEquals(17, requestId.length());
        long millis = Long.parseLong(requestId.substring(0, 13));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertTrue(Integer.parseInt(requestId.substring(13)) >= 1000);
    }

    /**
     * Builds a packet with every field filled. The two sends differ in chatType, and the group
     * send also adds group fields and clears the recipient and the password.
     */
    private RedPacketInfo packet(int chatType) {
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = chatType;
        info.moneyID = "rp7";
        info.moneyAmount = "1.50";
        info.moneyGreeting = "恭喜发财";
        info.payPwd = "123456";
        info.fromNickName = "小明";
        info.fromAvatarUrl = "";
        info.tradeNo = "bill-1";
        info.toUserId = "8";
        return info;
    }

    @Test
    public void sendPacketPostsTheSingleOrGroupFieldsWithTheToken() throws Exception {
        Recorder<String> single = new Recorder<>();
        new SendPacketImpl(app, single).sendPacket(packet(1));
        single.await();
        assertEquals("unpaid without a balance", RedPacketServer.UNPAID, single.code);
        assertEquals("{Amount=1.50, Avatar=none, BillRef=bill-1, ID=rp7, Message=恭喜发财, Nickname=小明, PayPwd=123456, Recipient=8}",
                new TreeMap<>(server.lastForm()).toString());
        assertEquals(RPPreferenceManager.getInstance().getRPToken(), server.lastToken());

        // With a balance set on the server, the group send is expected to succeed and return the
        // packet id rp7 as its value.
        server.setBalance("42", 10);
        RedPacketInfo group = packet(2);
        group.toGroupId = "g1";
        group.totalCount = 5;
        group.groupMoneyType = "rand";
        group.toUserId = null;
        group.payPwd = null;
        Recorder<String> sent = new Recorder<>();
        new SendPacketImpl(app, sent).sendPacket(group);
        sent.await();
        assertEquals("rp7", sent.value);
        assertEquals("fields without a value are left out",
                "{Amount=1.50, Avatar=none, BillRef=bill-1, Count=5, GroupId=g1, ID=rp7, Message=恭喜发财, Nickname=小明, Type=rand}",
                new TreeMap<>(server.lastForm()).toString());
    }
}
