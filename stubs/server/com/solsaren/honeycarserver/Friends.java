// Part of the replacement for the app's server (see HoneyCarServer): friends and chat. Friendships
// come from invitations (the data file's sample users accept one at once; two users become friends
// when each has invited the other), black lists, the contacts the app uploads, and the chat
// messages between two users, all kept in memory per user. It also adds a "车友" module to the
// home feed (friends, invitations, contacts who use the app, sample users) that leads to their pages.
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Friends {
    /** Items in one row of the feed module. */
    private static final int ROW = 4;

    private static final class Invitation {
        int id, from, to, state;
        String message;
        long timestamp;
    }

    private static final class Msg {
        int id, from, to, type;
        String content;
        long sendTime;
    }

    private final JsonObject data;
    private final Accounts accounts;
    /** Account ids of the data file's sample users, who accept any invitation. */
    private final Set<Integer> samples = new LinkedHashSet<>();
    private final Map<Integer, Set<Integer>> friends = new HashMap<>(), blackLists = new HashMap<>();
    private final Map<Integer, JsonArray> contacts = new HashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();

    Friends(JsonObject data, Accounts accounts) {
        this.data = data.getAsJsonObject("friends");
        this.accounts = accounts;
        for (JsonElement e : this.data.getAsJsonArray("samples")) {
            JsonObject s = e.getAsJsonObject();
            Accounts.Account a = accounts.account(s.get("mobile").getAsString());
            for (String k : new String[] {"screenName", "gender", "cityCode", "cityName", "signature"}) {
                a.user.add(k, s.get(k));
            }
            for (Map.Entry<String, JsonElement> h : s.getAsJsonObject("honor").entrySet()) {
                a.user.getAsJsonObject("honor").add(h.getKey(), h.getValue());
            }
            for (Map.Entry<String, JsonElement> k : s.getAsJsonObject("car").entrySet()) a.car.add(k.getKey(), k.getValue());
            a.fund = s.get("fund").getAsFloat();
            a.income = s.get("income").getAsFloat();
            a.expenses = s.get("expenses").getAsFloat();
            samples.add(a.id);
        }
    }

    void register(Map<String, Method> m) {
        m.put("user.query_friend_info", this::friendInfo);
        m.put("im.query_user_relationship", c -> new JsonPrimitive(
                set(friends, c.user().id).contains(peer(c.str("friendId")).id) ? "1" : "0"));
        m.put("im.query_black_list", c -> summaries(set(blackLists, c.user().id)));
        m.put("im.add_to_black_list", c -> {
            set(blackLists, c.user().id).add(peer(c.str("id")).id);
            return new JsonPrimitive(true);
        });
        m.put("im.del_from_black_list", c -> {
            set(blackLists, c.user().id).remove(peer(c.str("id")).id);
            return new JsonPrimitive(true);
        });
        m.put("user.invite_friend", this::invite);
        m.put("user.delete_friend", this::deleteFriend);
        m.put("user.commit_contacts", c -> {
            contacts.put(c.user().id, c.obj().getAsJsonArray("contacts"));
            return new JsonPrimitive(true);
        });
        m.put("im.send_msg", this::sendMsg);
        m.put("im.query_session_detail", this::sessionDetail);
        Method feed = m.get("publish.get_content_recommendation");
        m.put("publish.get_content_recommendation", c -> withFriendModule(feed.call(c).getAsJsonArray(), c));
    }

    /** int accountId → {userInfo, commonFriendList, fuel {fund, income, expenses}, carInfo}. */
    private JsonElement friendInfo(Call c) {
        Accounts.Account me = c.user(), peer = peer(c.params.getAsString());
        Set<Integer> common = new LinkedHashSet<>(set(friends, me.id));
        common.retainAll(set(friends, peer.id));
        JsonObject fuel = new JsonObject();
        fuel.addProperty("fund", peer.fund);
        fuel.addProperty("income", peer.income);
        fuel.addProperty("expenses", peer.expenses);
        JsonObject r = new JsonObject();
        r.add("userInfo", summary(peer));
        r.add("commonFriendList", summaries(common));
        r.add("fuel", fuel);
        r.add("carInfo", peer.car);
        return r;
    }

    /**
     * Invite {type, peerId, message} → InviteInfo. A sample user accepts at once; so does a user who
     * has invited the caller already. Otherwise the invitation waits (state 1).
     */
    private JsonElement invite(Call c) {
        Accounts.Account me = c.user(), peer = peer(c.str("peerId"));
        if (peer.id == me.id) throw new RpcError(HoneyCarServer.FAILED, "不能添加自己为好友");
        if (set(friends, me.id).contains(peer.id)) throw new RpcError(HoneyCarServer.FAILED, "你们已经是好友了");
        Invitation inv = new Invitation();
        inv.id = invitations.size() + 1;
        inv.from = me.id;
        inv.to = peer.id;
        inv.message = c.str("message");
        inv.timestamp = System.currentTimeMillis();
        inv.state = samples.contains(peer.id) ? 2 : 1;
        for (Invitation other : invitations) {
            if (other.from == peer.id && other.to == me.id && other.state == 1) {
                other.state = 2;
                inv.state = 2;
            }
        }
        invitations.add(inv);
        if (inv.state == 2) {
            set(friends, me.id).add(peer.id);
            set(friends, peer.id).add(me.id);
        }
        JsonObject r = new JsonObject();
        r.addProperty("invitationId", String.valueOf(inv.id));
        r.addProperty("accountId", String.valueOf(me.id));
        r.addProperty("peerId", String.valueOf(peer.id));
        r.addProperty("timestamp", inv.timestamp);
        r.addProperty("message", inv.message);
        r.addProperty("isInitiative", true);
        r.addProperty("state", inv.state);
        r.add("userInfo", summary(peer));
        return r;
    }

    /** int accountId: ends the friendship on both sides. */
    private JsonElement deleteFriend(Call c) {
        Accounts.Account me = c.user(), peer = peer(c.params.getAsString());
        if (!set(friends, me.id).remove(peer.id)) throw new RpcError(HoneyCarServer.FAILED, "对方不是你的好友");
        set(friends, peer.id).remove(me.id);
        return new JsonPrimitive(true);
    }

    /** {to, msg_type, content} → the new message's id; refused when the peer has blocked the caller. */
    private JsonElement sendMsg(Call c) {
        Accounts.Account me = c.user(), peer = peer(c.str("to"));
        if (set(blackLists, peer.id).contains(me.id)) throw new RpcError(HoneyCarServer.FAILED, "对方已拒收你的消息");
        Msg msg = new Msg();
        msg.id = messages.size() + 1;
        msg.from = me.id;
        msg.to = peer.id;
        msg.type = c.obj().get("msg_type").getAsInt();
        msg.content = c.str("content");
        if (msg.content.isEmpty()) throw new RpcError(HoneyCarServer.FAILED, "发送信息不能为空");
        msg.sendTime = System.currentTimeMillis();
        messages.add(msg);
        return new JsonPrimitive(String.valueOf(msg.id));
    }

    /**
     * {uid, id, top} → the session's messages, oldest first: id "0" the newest top, a message id the
     * top before it, "-" + a message id all after it.
     */
    private JsonElement sessionDetail(Call c) {
        Accounts.Account me = c.user(), peer = peer(c.str("uid"));
        String id = c.str("id");
        int top = c.obj().get("top").getAsInt();
        boolean newer = id.startsWith("-");
        int from = Integer.parseInt(newer ? id.substring(1) : id);
        List<Msg> page = new ArrayList<>();
        for (Msg msg : messages) {
            boolean mine = msg.from == me.id && msg.to == peer.id || msg.from == peer.id && msg.to == me.id;
            if (mine && (newer ? msg.id > from : from == 0 || msg.id < from)) page.add(msg);
        }
        if (!newer && page.size() > top) page = page.subList(page.size() - top, page.size());
        JsonArray r = new JsonArray();
        for (Msg msg : page) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(msg.id));
            o.addProperty("from", String.valueOf(msg.from));
            o.addProperty("content", msg.content);
            o.addProperty("msg_type", msg.type);
            o.addProperty("sendTime", msg.sendTime);
            r.add(o);
        }
        return r;
    }

    /**
     * The feed with the "车友" module: the caller's friends, who invited the caller, the users in the
     * caller's contacts, then the sample users.
     */
    private JsonElement withFriendModule(JsonArray feed, Call c) {
        Accounts.Account me = c.token == null ? null : accounts.byToken(c.token);
        Set<Integer> ids = new LinkedHashSet<>();
        if (me != null) {
            ids.addAll(set(friends, me.id));
            for (Invitation inv : invitations) {
                if (inv.to == me.id && inv.state == 1) ids.add(inv.from);
            }
            for (JsonElement contact : contacts.getOrDefault(me.id, new JsonArray())) {
                String tel = contact.getAsJsonObject().get("tel").getAsString().replaceAll("\\D", "")
                        .replaceFirst("^86(?=1\\d{10}$)", "");
                Accounts.Account a = accounts.byMobile(tel);
                if (a != null) ids.add(a.id);
            }
        }
        ids.addAll(samples);
        if (me != null) ids.remove(me.id);
        JsonObject module = data.getAsJsonObject("feedModule").deepCopy();
        JsonArray rows = new JsonArray();
        JsonArray row = null;
        for (int id : ids) {
            JsonObject user = accounts.byId(id).user;
            if (row == null || row.size() == ROW) {
                JsonObject r = new JsonObject();
                r.addProperty("type", 4);
                r.add("data", row = new JsonArray());
                rows.add(r);
            }
            JsonObject item = new JsonObject();
            item.addProperty("goType", 15);
            JsonObject param = new JsonObject();
            param.addProperty("id", String.valueOf(id));
            item.add("param", param);
            item.add("desc", user.get("screenName"));
            item.add("image", user.get("avatar"));
            row.add(item);
        }
        module.add("dataList", rows);
        JsonArray out = feed.deepCopy();
        out.add(module);
        return out;
    }

    /** The account a request names by id; an unknown one is refused. */
    private Accounts.Account peer(String id) {
        Accounts.Account a = accounts.byId((int) Double.parseDouble(id));
        if (a == null) throw new RpcError(HoneyCarServer.FAILED, "该用户不存在");
        return a;
    }

    /** A user as FriendSummary (the User fields without the mobile). */
    private JsonObject summary(Accounts.Account a) {
        JsonObject u = a.user.deepCopy();
        u.remove("mobile");
        return u;
    }

    private JsonArray summaries(Set<Integer> ids) {
        JsonArray r = new JsonArray();
        for (int id : ids) r.add(summary(accounts.byId(id)));
        return r;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int id) {
        return map.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }
}
