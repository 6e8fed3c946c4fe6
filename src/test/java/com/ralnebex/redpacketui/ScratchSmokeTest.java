package com.ralnebex.redpacketui;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.callback.GroupMemberCallback;
import com.ralnebex.redpacketui.sort.PinyinHelper;
import com.ralnebex.redpacketui.ui.activity.*;
import com.ralnebex.redpacketui.utils.RPGroupMemberUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchSmokeTest extends UiTestSupport {
    @Test
    public void smoke() throws Exception {
        System.out.println("SMK pinyin " + PinyinHelper.getInstance().getPinyin("张三"));
        RPGroupMemberUtil.getInstance().setGroupMemberListener(new RPGroupMemberUtil.RPGroupMemberListener() {
            public void getGroupMember(String groupId, GroupMemberCallback cb) {
                ArrayList<RPUserBean> l = new ArrayList<>();
                for (String n : new String[]{"张三", "李四", "Bob"}) { RPUserBean u = new RPUserBean(); u.userId = n; u.userNickname = n; l.add(u); }
                cb.setGroupMember(l);
            }
        });
        RPGroupMemberActivity g = Robolectric.buildActivity(RPGroupMemberActivity.class, new Intent(app, RPGroupMemberActivity.class).putExtra("group_id", "g1")).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("SMK members " + ((com.ralnebex.redpacketui.recyclerview.widget.RecyclerView) g.findViewById(R.id.contact_member)).getAdapter().getItemCount());
        server.addPacket("p1", "3.00", "hi", "Bob");
        Intent d = new Intent(app, RPDetailActivity.class).putExtra("ID", "p1").putExtra("chat_type", 1).putExtra("message_direct", "RECEIVE");
        final RPDetailActivity da = Robolectric.buildActivity(RPDetailActivity.class, d).setup().get();
        await(new Callable<Boolean>() { public Boolean call() { return da.getSupportFragmentManager().getFragments().size() > 0; } });
        da.getSupportFragmentManager().executePendingTransactions();
        System.out.println("SMK detail " + da.getSupportFragmentManager().getFragments());
        Robolectric.buildActivity(RPRecordActivity.class, new Intent(app, RPRecordActivity.class).putExtra("user_name", "Ann")).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RPBankCardActivity b = Robolectric.buildActivity(RPBankCardActivity.class, new Intent(app, RPBankCardActivity.class).putExtra("bind_from_tag", 4)).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) b.findViewById(R.id.ed_bankcard_number)).setText("6222021234567890");
        System.out.println("SMK card " + ((EditText) b.findViewById(R.id.ed_bankcard_number)).getText());
        ((EditText) b.findViewById(R.id.ed_real_name)).setText("张三");
        ((EditText) b.findViewById(R.id.ed_id_card_number)).setText("110101199001011234");
        ((EditText) b.findViewById(R.id.ed_phone_number)).setText("13800000000");
        System.out.println("SMK next " + b.findViewById(R.id.bind_bankcard_next_step).isEnabled());
        b.findViewById(R.id.bind_bankcard_next_step).performClick();
        b.getSupportFragmentManager().executePendingTransactions();
        ((EditText) b.getSupportFragmentManager().findFragmentByTag("set_pay_password").getView().findViewById(R.id.inputView)).setText("111111");
        ((EditText) b.getSupportFragmentManager().findFragmentByTag("set_pay_password").getView().findViewById(R.id.inputView)).setText("111111");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("SMK toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(RPWebViewActivity.class, new Intent(app, RPWebViewActivity.class).putExtra("webview_from", 1003)).setup().get();
    }
}
