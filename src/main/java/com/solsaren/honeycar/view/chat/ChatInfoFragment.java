/*
 * Runs a one-to-one chat screen with a single friend. It loads history pages and new messages
 * through the im.query_session_detail request and sends text or red packet messages through
 * im.send_msg. A sent message is shown at once and stored as the session's last message. The list,
 * adapter, list view, friend and paging cursors live in static fields shared by every instance.
 * Each instance therefore keeps its own copies and calls useShared to point the statics back at
 * them before onSuccess, sendMessage or refacsh touch them. The ids of the latest requests are
 * stored so that onSuccess can tell which request a reply answers. onCreateView must run before
 * onActivityCreated, which builds the list and adapter and asks for the first page.
 */
package com.solsaren.honeycar.view.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ChatInfoAdapter;
import com.solsaren.honeycar.db.SessionDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Message;
import com.solsaren.honeycar.entity.RedPacket;
import com.solsaren.honeycar.entity.Session;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.friends.FriendsInfoFragment;
import com.solsaren.honeycar.widget.imchat.ImSDKChatExtendMenu;
import com.solsaren.honeycar.widget.imchat.ImSDKChatInputMenu;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天信息
 */
public class ChatInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These fields are static, so every instance shares one list, adapter, list view and friend.
     * Each instance keeps its own copies and points these fields back at them before using them,
     * and bindingSendMessage relies on them being set by a live instance.
     */
    private static ChatInfoAdapter adapter;
    private static ListView mLvChat;
    private static List<Message> mlist;
    private static User friendUser = new User();
    /**
     * The friend for this instance, filled by getInstance before the fragment is shown and copied
     * into friendUser whenever useShared runs.
     */
    private User mFriend = new User();
    /**
     * These three are captured at the end of onActivityCreated and restored into the static fields
     * by useShared.
     */
    private List<Message> mOwnList;
    private ChatInfoAdapter mOwnAdapter;
    private ListView mOwnLv;
    /**
     * Paging cursors for the server. "0" means nothing loaded yet. begin_id is the oldest loaded
     * message id and end_id the newest. Each instance keeps its own copies, restored by useShared.
     */
    public static String begin_id = "0";
    public static String end_id = "0";
    /**
     * These are updated at the end of every onSuccess, so useShared brings back the cursors this
     * instance last saw.
     */
    private String mOwnBeginId = "0", mOwnEndId = "0";

    //红包
    static final int ITEM_RED_PACKET = 1;

    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    protected EaseChatFragmentListener chatFragmentListener;
    protected InputMethodManager inputManager;
    //底部工具栏
    protected ImSDKChatInputMenu inputMenu;

    //menu扩展按钮
    protected MyItemClickListener extendMenuItemClickListener;
    //menu扩展按钮内容
    protected int[] itemStrings = {R.string.attach_red_packet};
    //menu扩展按钮图标
    protected int[] itemdrawables = {R.drawable.ease_chat_red_packet_selector};
    //menu扩展按钮id
    protected int[] itemIds = {ITEM_RED_PACKET};

    //接受已读数据广播
    private BroadcastReceiver updateBroadCastReceiver;
    private IntentFilter filter;

    /**
     * This is the request code for the red packet screen, checked in onActivityResult.
     */
    private final int REQUEST_CODE_SEND_MONEY = 1001;
    /**
     * A friendType of 1 hides the input menu entirely, and top is sent as the top parameter of
     * every history or new-message query.
     */
    private int friendType = 0, top = 10;
    /**
     * The three start as different placeholder values. Each is overwritten with the RequestGson id
     * when its kind of request is sent, and onSuccess compares apiId against them.
     */
    private int id_sendMsg = -1, id_MsgOld = -2, id_MsgNew = -3;

    public ChatInfoFragment() {
    }

    /**
     * friendId must be a decimal integer string, or parseInt throws NumberFormatException. The
     * friend data is written into this instance's own User.
     */
    public static ChatInfoFragment getInstance(String friendId, String friendName, String headphoto, int FriendType) {
        ChatInfoFragment chatInfoFragment = new ChatInfoFragment();
        chatInfoFragment.mFriend.setAccountId(Integer.parseInt(friendId));
        chatInfoFragment.mFriend.setScreenName(friendName);
        chatInfoFragment.mFriend.setAvatar(headphoto);
        // friendType is set only here. initInputMenu and the adapter read it later.
        chatInfoFragment.friendType = FriendType;
        return chatInfoFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.act_chat_info, container, false);
        inputMenu = (ImSDKChatInputMenu) rootView.findViewById(R.id.input_menu);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.chat_swipe_layout);
        mLvChat = (ListView) rootView.findViewById(R.id.list);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // friendUser must point at this instance's friend before initView, because the adapter is
        // built with friendUser.
        friendUser = mFriend;
        setTitle(friendUser.getScreenName());
        setBackIcon();
        // The added item is the only item this listener handles. Any click on it opens the
        // friend's info page with slide animations, and the listener returns false.
        toolbar.getMenu().add("好友信息").setIcon(R.drawable.icon_friend_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                fragmentTransaction.add(R.id.fm_null, FriendsInfoFragment.getInstance(mFriend.getAccountId()));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return false;
            }
        });

        // A fresh list is stored in the static field before initView, because initView builds the
        // adapter on mlist; the list is captured as this instance's own afterwards.
        mlist = new ArrayList<>();
        initView();
        mOwnList = mlist;
        mOwnAdapter = adapter;
        mOwnLv = mLvChat;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //获取InputMethodManager，隐藏软键盘用
        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取正在隐藏或者显示键盘的Window
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //初始化menu下方工具栏
        initInputMenu();
        //接收刷新消息
        acceptRefreshMessageBroadcast();
        //实例化下拉刷新类
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ChatInfoAdapter(mContext, mlist, friendType, friendUser);
        mLvChat.setAdapter(adapter);

        // Resetting both cursors to "0" makes the first history reply take the first-page branch
        // of onSuccess.
        begin_id = "0";
        end_id = "0";
        historyMessage(begin_id);

        /**
         * 点击空白处隐藏键盘
         */
        mLvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false, so the list still receives the touch and can scroll.
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode isn't the hidden state and
        // some view holds focus.
        if (mContext.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { // 隐藏软键盘
            if (mContext.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 底部工具栏
     */
    private void initInputMenu() {
        // For friendType 1 the chat is read-only: there is no text input and no red packet button,
        // so sendMessage is never reached from this screen.
        if (friendType == 1) {
            inputMenu.setVisibility(View.GONE);
        } else {
            extendMenuItemClickListener = new MyItemClickListener();
            //注册menu扩展按钮
            registerExtendMenuItem();
            inputMenu.init();

            inputMenu.setChatInputMenuListener(new ImSDKChatInputMenu.ChatInputMenuListener() {

                @Override
                public void onSendMessage(String content) {
                    // TextUtils.isEmpty rejects both null and "" before anything is shown or sent.
                    if (TextUtils.isEmpty(content)) {
                        DialogUtil.showMsg(mContext, "发送信息不能为空");
                        return;
                    }
                    //发送文本消息
                    sendMessage(content, 0);

                }
            });
        }
    }

    @Override
    public void refacsh() {
        // refacsh re-points the shared static state at this instance.
        useShared();
    }

    private void useShared() {
        friendUser = mFriend;
        mlist = mOwnList;
        adapter = mOwnAdapter;
        mLvChat = mOwnLv;
        begin_id = mOwnBeginId;
        end_id = mOwnEndId;
    }

    @Override
    public void onSuccess(int apiId, String result) {

        useShared();
        // The refresh spinner stops on every reply, including replies to sent messages.
        swipeRefreshLayout.setRefreshing(false);

        Gson gson = new Gson();
        // A reply to a sent message needs no further handling, because bindingSendMessage already
        // showed that message.
        if (apiId != id_sendMsg) {
            if (apiId == id_MsgOld) {
                //加载历史信息
                List<Message> messages = gson.fromJson(result, new TypeToken<List<Message>>() {
                }.getType());
                if (messages.size() > 0) {
                    // A begin_id of "0" marks the first page, which replaces the list. The cursors
                    // come from the first and last items: a page of ids 31 to 40 sets begin_id to
                    // 31 and end_id to 40, then the list scrolls to the bottom.
                    if (TextUtils.equals(begin_id, "0")) {
                        begin_id = messages.get(0).getId();
                        end_id = messages.get(messages.size() - 1).getId();
                        mlist.clear();
                        mlist.addAll(messages);
                        adapter.notifyDataSetChanged();
                        mLvChat.setSelection(adapter.getCount() - 1);
                    } else {
                        // An older page is placed in front of the current list, and end_id stays
                        // the same. Selecting position messages.size() keeps the message that was
                        // on top still in view: after 10 older messages arrive, that message sits
                        // at index 10.
                        begin_id = messages.get(0).getId();
                        List<Message> Templist = new ArrayList<>();
                        Templist.addAll(mlist);
                        mlist.clear();
                        mlist.addAll(messages);
                        mlist.addAll(Templist);
                        adapter.notifyDataSetChanged();
                        mLvChat.setSelection(messages.size());
                    }
                } else {
                    // An empty page leaves both cursors unchanged, so the next pull asks for the
                    // same position again.
                    DialogUtil.showMsg(mContext, "没有更多的消息了");
                }
            } else if (apiId == id_MsgNew) {
                //获取新信息
                List<Message> messages = gson.fromJson(result, new TypeToken<List<Message>>() {
                }.getType());
                if (messages.size() > 0) {
                    // end_id moves to the last returned message even if that message is filtered
                    // out. Only messages whose sender is the friend are added, so other senders'
                    // messages, including this user's own messages already shown by
                    // bindingSendMessage, are skipped.
                    end_id = messages.get(messages.size() - 1).getId();
                    for (int i = 0; i < messages.size(); i++) {
                        Message msg = messages.get(i);
                        if (TextUtils.equals(msg.getFrom(), "" + friendUser.getAccountId())) {
                            mlist.add(msg);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                mLvChat.setSelection(adapter.getCount() - 1);
                // Once new messages are shown, the session with this friend is marked read in the
                // local database.
                SessionDBHelper.isRead(mContext, friendUser.getAccountId());
            }
        }
        // Copying the cursors back lets useShared restore them for this instance later.
        mOwnBeginId = begin_id;
        mOwnEndId = end_id;
    }

    /**
     * 注册扩展菜单的点击事件
     */
    protected void registerExtendMenuItem() {
        // The three arrays are read in parallel by index i, so they must have the same length.
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    /**
     * chat fragment listener
     */
    public interface EaseChatFragmentListener {
        /**
         * 处理红包消息
         */
        boolean onExtendMenuItemClick(int itemId, View view);
    }

    public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
        this.chatFragmentListener = chatFragmentListener;
    }

    class MyItemClickListener implements ImSDKChatExtendMenu.ImSDKChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {
            // A registered listener can take over a click by returning true; otherwise the
            // built-in handling below runs.
            if (chatFragmentListener != null && chatFragmentListener.onExtendMenuItemClick(itemId, view)) {
                return;
            }
            switch (itemId) {
                case ITEM_RED_PACKET: //红包
                    selectRedPacket();
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        //下拉刷新
        Handler handler = new Handler();
        // After a 500 ms delay, the older page before the current begin_id is requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                historyMessage(begin_id);
            }
        }, 500);
    }


    /**
     * 点击跳转红包
     */
    protected void selectRedPacket() {

        Intent intent_fa = new Intent(mContext, RPRedPacketActivity.class);
        String fromAvatarUrl = UserInfoDBHelper.getUserInfo(mContext, "avatar", "");
        String fromNickname = UserInfoDBHelper.getUserInfo(mContext, "screenname", "");
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.fromAvatarUrl = fromAvatarUrl;//红包发送者的头像网址
        redPacketInfo.fromNickName = fromNickname;//红包发送者的昵称
        // The receiver is the friend's account id, sent as a decimal string.
        redPacketInfo.toUserId = mFriend.getAccountId() + "";//红包接收人的用户id
        //chatType:1单聊 2群聊。
        redPacketInfo.chatType = 1;
        TokenData tokenData = new TokenData();
        // The token fields are read from stored user info and default to empty strings.
        tokenData.authPartner = SPUtil.getUserinfo(mContext, "authPartner", "");
        tokenData.appUserId = SPUtil.getUserinfo(mContext, "appUserId", "");
        tokenData.authTimestamp = SPUtil.getUserinfo(mContext, "authTimestamp", "");//时间戳
        tokenData.authSign = SPUtil.getUserinfo(mContext, "authSign", "");//签名
        intent_fa.putExtra("token_data", tokenData);
        intent_fa.putExtra("red_packet_info", redPacketInfo);
        mContext.startActivityForResult(intent_fa, REQUEST_CODE_SEND_MONEY);

    }

    /**
     * 通过activity的onActivityResult跳转回来出监听，非标准写法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拿回红包的红包id和红包留言
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_MONEY:
                    if (null != data) {
                        RedPacket redPacket = new RedPacket();
                        redPacket.setGreetings(data.getStringExtra("money_greeting"));
                        redPacket.setMoneyID(data.getStringExtra("ID"));
                        Gson gson = new Gson();
                        sendMessage(gson.toJson(redPacket), 1);
                    }
                    break;
            }
        }
    }

    /**
     * 绑定发送消息
     *
     * @param msg
     */
    public static void bindingSendMessage(Context mContext, String msg, int msgType) {
        // The method is static and works only on the shared fields, so a live instance must have
        // run useShared first, as sendMessage does. The message gets the current time and this
        // user's account id as sender, is added to the list and scrolled into view, and is saved
        // as the session's last message.
        Message message = new Message();
        message.setContent(msg);
        message.setMsg_type(msgType);

        long sendTime = System.currentTimeMillis();
        message.setSendTime(sendTime);
        message.setFrom(UserInfoDBHelper.getUserInfo(mContext, "accountId", ""));
        mlist.add(message);
        adapter.notifyDataSetChanged();
        mLvChat.setSelection(adapter.getCount() - 1);

        Session session = new Session();
        session.setUser(friendUser);
        session.setLastMessage(message);
        SessionDBHelper.add(mContext, session);
    }

    /**
     * 请求网络来发送消息
     *
     * @param msg
     */
    protected void sendMessage(String msg, int msgType) {

        // useShared runs first so the message lands in this instance's list and adapter and is
        // addressed to this instance's friend.
        useShared();
        bindingSendMessage(mContext, msg, msgType);

        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("im.send_msg");
        Map<String, Object> map = new HashMap<>();
        // The content is either the typed text (msg_type 0) or the JSON of a red packet (msg_type
        // 1), depending on the caller.
        map.put("to", friendUser.getAccountId());
        map.put("msg_type", msgType);
        map.put("content", msg);
        requestGson.setParams(map);
        // The id is recorded so that onSuccess can recognise the reply to this send.
        id_sendMsg = requestGson.getId();
        asyncTask(requestGson, false);
    }

    /**
     * 从指定id向前加载历史消息
     */
    protected void historyMessage(String id) {
        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("im.query_session_detail");
        Map<String, Object> map = new HashMap<>();
        // historyMessage and queryNewMessage send the same method with the same parameters. The
        // only difference is which id field records the request, which decides the branch in
        // onSuccess. History passes begin_id, or "0" for the first page.
        map.put("uid", mFriend.getAccountId());
        map.put("id", id);
        map.put("top", top);
        requestGson.setParams(map);
        id_MsgOld = requestGson.getId();
        asyncTask(requestGson, false);
    }

    /**
     * 获取最新的消息
     */
    protected void queryNewMessage(String id) {
        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("im.query_session_detail");
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mFriend.getAccountId());
        // New messages are requested with the id prefixed by a minus sign: an end_id of "40" is
        // sent as "-40".
        map.put("id", id);
        map.put("top", top);
        requestGson.setParams(map);
        id_MsgNew = requestGson.getId();
        asyncTask(requestGson, false);
    }


    /**
     * Broadcasts with this action carry an int array extra, "sessions", holding the account ids
     * whose sessions have new messages.
     */
    public static final String EXIST_NEW_MESSAGE = "if.exist.new.message";

    /**
     * 接收广播：有新信息
     */
    private void acceptRefreshMessageBroadcast() {
        filter = new IntentFilter();
        filter.addAction(EXIST_NEW_MESSAGE);
        updateBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int ids[] = intent.getIntArrayExtra("sessions");
                for (int id : ids) {
                    // New messages are fetched only when this chat's friend appears in the array;
                    // a match queries from the current end_id.
                    if (mFriend.getAccountId() == id) {
                        //获取最新的信息
                        queryNewMessage("-" + end_id);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(updateBroadCastReceiver,filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        //注册广播
        AppUtil.registerLocalBroadcast(mContext, updateBroadCastReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(updateBroadCastReceiver,filter);
    }

    @Override
    public void onStop() {
        // Unregisters through both AppUtil and LocalBroadcastManager, matching the two
        // registrations in onStart.
        super.onStop();
        //移除广播
        AppUtil.unregisterLocalBroadcast(mContext, updateBroadCastReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateBroadCastReceiver);
    }
}
