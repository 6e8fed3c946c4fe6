package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.solsaren.honeycar.db.SessionDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Session;
import com.solsaren.honeycar.service.CommitContactsService;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.ScanCodeActivity;
import com.solsaren.honeycar.view.chat.ChatInfoFragment;
import com.solsaren.honeycar.view.friends.FriendsInfoFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A friend's page from the home feed, invitations, chat between two users and red packets sent
 * and opened in chat. 路遥 is one of the server's sample users (they accept any invitation and can
 * log in with their mobile, 13914009001).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest extends AppTestSupport {

    private static final String SAMPLE = "路遥", SAMPLE_MOBILE = "13914009001";

    @Before
    public void freshSessionStore() throws Exception {
        // The session store is a singleton that keeps the previous test's application.
        Field field = SessionDBHelper.class.getDeclaredField("sessionDBHelper");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void feedOpensTheFriendsPageAndAnInvitationMakesThemFriends() throws Exception {
        MainActivity main = loginToMain("13914000001");
        View page = openFromFeed(main, SAMPLE);
        String shown = texts(page);
        assertTrue(shown, shown.contains("陌生人"));
        assertTrue(shown, shown.contains("大众朗逸1.6L 自动舒适版"));
        assertTrue(shown, shown.contains("沪A12345"));
        assertEquals(View.GONE, page.findViewById(R.id.btn_send_news).getVisibility());

        page.findViewById(R.id.btn_add_friend).performClick();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我是车主0001", ((EditText) invite.findViewById(R.id.alert_edit)).getText().toString());
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        main.onBackPressed();
        View again = openFromFeed(main, SAMPLE);
        assertTrue(texts(again).contains("好友"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_send_news).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_add_friend).getVisibility());
    }

    @Test
    public void textSentInChatShowsInBothUsersSessions() throws Exception {
        MainActivity main = loginToMain("13914000002");
        View chat = openChat(main, SAMPLE);
        send(chat, "明天一起去加油吗");
        waitFor(() -> texts(chat).contains("明天一起去加油吗"));
        List<Session> sessions = SessionDBHelper.getAll(main);
        assertEquals(1, sessions.size());
        assertEquals("明天一起去加油吗", sessions.get(0).getLastMessage().getContent());
        assertEquals(SAMPLE, sessions.get(0).getUser().getScreenName());

        MainActivity friend = loginToMain(SAMPLE_MOBILE);
        View friendChat = openChat(friend, "车主0002");
        waitFor(() -> texts(friendChat).contains("明天一起去加油吗"));
    }

    @Test
    public void chatBackOnTopAfterACommonFriendsChatSendsToItsOwnFriend() throws Exception {
        openChat(loginToMain(SAMPLE_MOBILE), "小满");
        MainActivity main = loginToMain("13914000010");
        openChat(main, "小满");
        main.onBackPressed();
        main.onBackPressed();
        View chat = openChat(main, SAMPLE);
        // 好友信息 → the common friend → 发消息 opens a second chat; back returns to the first
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        waitFor(() -> top(main) instanceof FriendsInfoFragment);
        LinearLayout common = (LinearLayout) top(main).getView().findViewById(R.id.friend_list_layout);
        waitFor(() -> common.getChildCount() == 1);
        common.getChildAt(0).performClick();
        waitFor(() -> top(main) instanceof FriendsInfoFragment && "好友".equals(relationship(top(main).getView())));
        top(main).getView().findViewById(R.id.btn_send_news).performClick();
        waitFor(() -> top(main) instanceof ChatInfoFragment && top(main).getView() != chat);
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> top(main) != null && top(main).getView() == chat);
        send(chat, "到加油站了");
        waitFor(() -> texts(chat).contains("到加油站了"));
        assertEquals(SAMPLE, SessionDBHelper.getAll(main).get(0).getUser().getScreenName());
    }

    @Test
    public void redPacketWithoutBalanceIsRefusedAsUnpaid() throws Exception {
        MainActivity main = loginToMain("13914000003");
        View chat = openChat(main, SAMPLE);
        RPRedPacketActivity packet = startRedPacket(main, chat);
        ((EditText) packet.findViewById(com.ralnebex.redpacketui.R.id.et_money_amount)).setText("5");
        packet.findViewById(com.ralnebex.redpacketui.R.id.btn_single_put_money).performClick();
        Fragment pay = awaitDialog(packet, "addCardDialog");
        assertTrue(texts(pay.getView()).contains("￥0.00"));
        assertFalse(packet.isFinishing());
        assertNull(redPacketServer.lastForm().get("Amount"));
    }

    @Test
    public void packetSentFromBalanceIsOpenedOnceByTheFriend() throws Exception {
        MainActivity main = loginToMain("13914000004");
        View chat = openChat(main, SAMPLE);
        redPacketServer.setBalance(appUserId(main), 20);
        RPRedPacketActivity packet = startRedPacket(main, chat);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ((EditText) packet.findViewById(com.ralnebex.redpacketui.R.id.et_money_amount)).setText("5");
        ((EditText) packet.findViewById(com.ralnebex.redpacketui.R.id.et_greetings)).setText("加油钱");
        packet.findViewById(com.ralnebex.redpacketui.R.id.btn_single_put_money).performClick();
        awaitDialog(packet, "noPwdPayDialog").getView()
                .findViewById(com.ralnebex.redpacketui.R.id.btn_pay_no_pwd).performClick();
        waitFor(packet::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());
        waitFor(() -> texts(chat).contains("加油钱"));

        MainActivity friend = loginToMain(SAMPLE_MOBILE);
        View friendChat = openChat(friend, "车主0004");
        waitFor(() -> texts(friendChat).contains("加油钱"));
        friendChat.findViewById(R.id.layout_red_packet_friend).performClick();
        awaitDialog(friend, "OpenPacketDialog").getView()
                .findViewById(com.ralnebex.redpacketui.R.id.btn_open_money).performClick();
        RPDetailActivity detail = awaitDetail(friend);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("红包已被领取"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("5"));
        waitFor(() -> texts(friendChat).contains("领取了"));

        friendChat.findViewById(R.id.layout_red_packet_friend).performClick();
        RPDetailActivity second = awaitDetail(friend);
        waitFor(() -> texts(second.getWindow().getDecorView()).contains("红包已被领取"));
        friend.onBackPressed();
        friend.findViewById(R.id.rdo_main_menu_user).performClick();
        waitFor(() -> "5.00".equals(((TextView) friend.findViewById(R.id.tv_pocket_money)).getText().toString()));
        // the wallet's records list it under 收到的红包
        friend.findViewById(R.id.config_layout_pocket_money).performClick();
        RPChangeActivity change = open(RPChangeActivity.class, shadowOf(friend).getNextStartedActivity());
        click(change.findViewById(com.ralnebex.redpacketui.R.id.tv_my_red_packet_records));
        RPRecordActivity records = open(RPRecordActivity.class, shadowOf(change).getNextStartedActivity());
        click(records.findViewById(com.ralnebex.redpacketui.R.id.right_text_layout));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.ralnebex.redpacketui.R.id.tv_choose_received));
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("5元"));
    }

    @Test
    public void contactsUsingTheAppShowInTheFeedAndInvitingBackMakesFriends() throws Exception {
        loginToMain("13914000007");
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = loginToMain("13914000008");
        // the system runs the service the login started
        Intent started, contacts = null;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CommitContactsService.class.getName().equals(started.getComponent().getClassName())) contacts = started;
        }
        CommitContactsService service = Robolectric.buildService(CommitContactsService.class, contacts).create()
                .startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // pulling the home feed down reloads it
        ExpandableListView feed = (ExpandableListView) first(main.getWindow().getDecorView(), ExpandableListView.class);
        View pull = feed;
        while (!(pull instanceof PullToRefreshBase)) pull = (View) pull.getParent();
        PullToRefreshBase<?> home = (PullToRefreshBase<?>) pull;
        pullDown(home);
        assertTrue(home.isRefreshing());
        waitFor(() -> !home.isRefreshing());
        View page = openFromFeed(main, "车主0007");
        waitFor(() -> texts(page).contains("陌生人"));

        // an invitation waits until the other one invites back
        page.findViewById(R.id.btn_add_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        main.onBackPressed();
        View pending = openFromFeed(main, "车主0007");
        waitFor(() -> texts(pending).contains("陌生人"));
        LoginActivity login = openLogin();
        Intent toMain = submitCode(login, requestCode(login, "13914000007"));
        MainActivity other = open(MainActivity.class, toMain);
        // the inviter shows in the other's feed; inviting back makes them friends, and the chat opens
        openChat(other, "车主0008");
        assertTrue(top(other) instanceof ChatInfoFragment);
    }

    /** The phone's contacts: one friend with a mobile written the way phones keep them. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"老王", "+86 139-1400-0007"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendsPageBlocksUnblocksAndDeletes() throws Exception {
        MainActivity main = loginToMain("13914000006");
        openChat(main, SAMPLE);
        main.onBackPressed();
        main.onBackPressed();
        View page = openFromFeed(main, SAMPLE);
        Button block = (Button) page.findViewById(R.id.btn_add_blackList);
        waitFor(() -> "拒收消息".equals(block.getText().toString()));
        block.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "接收消息".equals(block.getText().toString()));
        main.onBackPressed();
        // the black list kept by the server
        Button again = (Button) openFromFeed(main, SAMPLE).findViewById(R.id.btn_add_blackList);
        waitFor(() -> "接收消息".equals(again.getText().toString()));
        idle(600);
        again.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "拒收消息".equals(again.getText().toString()));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> top(main) == null);
        assertTrue(texts(openFromFeed(main, SAMPLE)).contains("陌生人"));
    }

    @Test
    public void friendsPageKeepsItsDeleteItemAfterTheChatAboveCloses() throws Exception {
        MainActivity main = loginToMain("13914000009");
        openChat(main, SAMPLE);
        main.onBackPressed();
        idle(300);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals("删除好友", toolbar.getMenu().getItem(0).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> top(main) == null);
        assertTrue(texts(openFromFeed(main, SAMPLE)).contains("陌生人"));
    }

    @Test
    public void unknownAccountAndEmptyTextAreRefused() throws Exception {
        MainActivity main = loginToMain("13914000005");
        // A scanned friend card naming an account the server does not know
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        waitFor(() -> main.findViewById(R.id.toolbar_scancode_layout) != null);
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanCodeActivity scanner = open(ScanCodeActivity.class, scan);
        ((EditText) scanner.findViewById(R.id.scan_code_value)).setText("{\"goType\":\"15\",\"param\":{\"id\":\"99999\"}}");
        scanner.findViewById(R.id.scan_code_ok).performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(main) instanceof FriendsInfoFragment);
        main.onBackPressed();

        // an empty text is not sent
        View chat = openChat(main, SAMPLE);
        send(chat, "");
        assertTrue(ShadowToast.showedToast("发送信息不能为空"));
        assertTrue(SessionDBHelper.getAll(main).isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps the user's item in the home feed's "车友" module and waits for the friend's page. */
    private View openFromFeed(MainActivity main, String name) throws Exception {
        waitFor(() -> top(main) == null);
        ExpandableListView feed = (ExpandableListView) first(main.getWindow().getDecorView(), ExpandableListView.class);
        // The module comes last in the feed: scroll down to it.
        waitFor(() -> {
            feed.setSelection(feed.getCount() - 1);
            return find(feed, name) != null;
        });
        click(find(feed, name));
        waitFor(() -> top(main) instanceof FriendsInfoFragment && texts(top(main).getView()).contains(name));
        return top(main).getView();
    }

    /** Becomes the user's friend from the feed (if not yet) and opens the chat from the friend's page. */
    private View openChat(MainActivity main, String name) throws Exception {
        View stranger = openFromFeed(main, name);
        waitFor(() -> !relationship(stranger).isEmpty());
        View page = stranger;
        if ("陌生人".equals(relationship(stranger))) {
            stranger.findViewById(R.id.btn_add_friend).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(500);
            main.onBackPressed();
            View friendPage = page = openFromFeed(main, name);
            waitFor(() -> "好友".equals(relationship(friendPage)));
        }
        page.findViewById(R.id.btn_send_news).performClick();
        waitFor(() -> top(main) instanceof ChatInfoFragment);
        return top(main).getView();
    }

    private static String relationship(View page) {
        return ((TextView) page.findViewById(R.id.tv_friend_relationship)).getText().toString();
    }

    private static void send(View chat, String text) throws Exception {
        EditText input = (EditText) first(chat.findViewById(R.id.input_menu), EditText.class);
        input.setText(text);
        click(find(chat, "发送"));
        idle(300);
    }

    /** Opens the chat's extend menu, taps 红包 and opens the page it starts once the token is signed. */
    private RPRedPacketActivity startRedPacket(MainActivity main, View chat) throws Exception {
        waitFor(() -> !SPUtil.getUserinfo(main, "authSign", "").isEmpty());
        click(find(chat, "+"));
        click(find(chat, "红包"));
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(RPRedPacketActivity.class.getName(), intent.getComponent().getClassName());
        return open(RPRedPacketActivity.class, intent);
    }

    private RPDetailActivity awaitDetail(MainActivity main) throws Exception {
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && RPDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return open(RPDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static String appUserId(MainActivity main) throws Exception {
        String id = UserInfoDBHelper.getUserInfo(main, "accountId", "");
        waitFor(() -> id.equals(SPUtil.getUserinfo(main, "appUserId", "")));
        return id;
    }

    private static Fragment awaitDialog(FragmentActivity activity, String tag) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f instanceof DialogFragment && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a view the way a finger would: the nearest clickable view holding it handles the tap. */
    private static void click(View view) throws Exception {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    /** The visible TextView showing exactly the text, or null. */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
