/*
 * Runs an HTTP server on a free loopback port and keeps every token, packet, card, balance and
 * code in memory maps for as long as the object lives. reply handles each exchange while holding
 * the object's lock. Token paths issue a random UUID for the appUserId they carry, /log always
 * succeeds, and every other path needs a previously issued token in x-auth-token. user() reads
 * that token from lastToken, set in the same locked block, and it keys all per-user maps. A
 * URL-encoded body becomes the form and is remembered for lastForm. Bad JSON or a runtime error
 * becomes HTTP 400, and only the page path answers with HTML.
 */
package com.ralnebex.redpacketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the red-packet wallet server (https://rpv2.redpacket.example), started in-process by
 * tests and by the start command; the SDK reaches it through the setting redpacket.server. It is
 * not the service and moves no money in: it refuses recharging as unpaid (code 1023), and the only
 * money in the wallet is what a test's own call (setBalance) puts there; a packet the balance does
 * not cover is refused as unpaid. It stores the bank cards bound (the number checked against its
 * bank's BIN and length) and the pay password, which is set with the code last texted (printed to
 * stdout) to the phone of a card the user has bound; a withdrawal with that password lowers the balance.
 * Packets sent are kept, and the send records, the daily quota left and the packets opened come
 * from them. The library's web pages are one plain page (/api/hongbao/page), listing the caller's
 * withdrawals and packets for the change details. Token calls issue a token
 * for the auth fields they carry; every other call needs one of its tokens in x-auth-token (else
 * HTTP 401). Replies are {"code":"0000","message":"...","data":...}, or another code with a message.
 */
public class RedPacketServer {

    public static final String UNPAID = "1023";
    /** Amount a user may send in packets a day. */
    private static final double DAILY_QUOTA = 2000;

    private HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> packets = new HashMap<>();
    /** Sender's and taker's app user id of each packet, in the order they sent and took them. */
    private final Map<String, String> senders = new LinkedHashMap<>(), takers = new LinkedHashMap<>();
    /** Wallet balance of each app user id. */
    private final Map<String, Double> balances = new HashMap<>();
    /** Bank cards, pay password and withdrawals of each app user id. */
    private final Map<String, List<JSONObject>> cards = new HashMap<>();
    private final Map<String, String> payPasswords = new HashMap<>();
    /** The last code texted to each app user id for setting the pay password. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, List<JSONObject>> withdrawals = new HashMap<>();
    /** Card BINs the stand-in knows: first digits, bank, length of its card numbers. */
    private static final String[][] BINS = {{"622202", "工商银行", "19"}, {"621700", "建设银行", "19"},
            {"622848", "农业银行", "19"}, {"621661", "中国银行", "19"}, {"622588", "招商银行", "16"}};
    private int lastId;
    private Map<String, String> lastForm = new HashMap<>();
    private String lastToken;

    /**
     * Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123.
     */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
        return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test only: the wallet balance of an app user id, which pays for sending. */
    public synchronized void setBalance(String appUserId, double balance) {
        balances.put(appUserId, balance);
    }

    /** The last code texted to the app user id for setting the pay password (it is printed as sent). */
    public synchronized String smsCode(String appUserId) {
        return smsCodes.get(appUserId);
    }

    /** The caller's balance. */
    private double balance() {
        Double balance = balances.get(user());
        return balance == null ? 0 : balance;
    }

    /** Form fields of the last form POST. */
    public synchronized Map<String, String> lastForm() {
        return lastForm;
    }

    /** x-auth-token of the last call. */
    public synchronized String lastToken() {
        return lastToken;
    }

    private void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                lastToken = exchange.getRequestHeaders().getFirst("x-auth-token");
                if (path.startsWith("/token/") || path.equals("/api/hongbao/token/sign")) {
                    answer = token(new JSONObject(body), path.equals("/token/easemob")).toString();
                } else if (path.equals("/log")) {
                    answer = ok("").toString();
                } else if (!tokens.containsKey(lastToken)) {
                    status = 401;
                    answer = error("401", "令牌无效，请重新登录").toString();
                } else {
                    Map<String, String> form = decode(body);
                    if (!form.isEmpty()) {
                        lastForm = form;
                    }
                    answer = path.equals("/api/hongbao/page") ? page(query.get("from")) : answer(path, query, form).toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = "{\"code\":\"400\",\"message\":\"请求有误\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> query, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/api/hongbao/wallet":
                double remain = Math.max(0, DAILY_QUOTA - sentToday());
                return ok(new JSONObject().put("balance", balance()).put("hasPwd", payPasswords.containsKey(user())).put("isBindCard", !cards().isEmpty())
                        .put("isAliPaySupported", false).put("total", DAILY_QUOTA).put("remain", remain)
                        .put("singleTotal", DAILY_QUOTA).put("singleRemain", remain).put("bankInfoList", new JSONArray(cards().toString())));
            case "/api/hongbao/balance":
                // the real name is checked by binding a card: name and ID number go with it
                return ok(new JSONObject().put("balance", money(balance())).put("certType", 1).put("certState", cards().isEmpty() ? 0 : 1)
                        .put("certMessage", cards().isEmpty() ? "绑定银行卡即完成身份验证" : "已通过银行卡验证"));
            case "/api/hongbao/settings":
                return ok(new JSONObject().put("limit", "200").put("sha256", false).put("phones", new JSONArray()));
            case "/api/hongbao/generate-id":
                return ok("rp" + (++lastId));
            case "/api/hongbao/send":
                return send(form);
            case "/api/hongbao/receive":
                return receive(form.get("ID"), form.get("Nickname"));
            case "/api/hongbao/detail":
                return detail(query.get("ID"));
            case "/api/hongbao/record/send":
                return records(senders, "totalMoney", query);
            case "/api/hongbao/record/received":
                return records(takers, "myAmount", query);
            case "/api/hongbao/payment/cards":
                return ok(new JSONArray(cards().toString()));
            case "/api/hongbao/payment/card-info":
                return ok(new JSONObject().put("hasPwd", payPasswords.containsKey(user()))
                        .put("card", cards().isEmpty() ? null : cards().get(0)));
            case "/api/hongbao/realname/info":
                return ok(cards().isEmpty() ? new JSONObject() : new JSONObject().put("realName", cards().get(0).getString("realName"))
                        .put("IDNo", cards().get(0).getString("IDNo")));
            case "/api/hongbao/payment/recharge-request":
            case "/api/hongbao/payment/recharge-verify":
                return error(UNPAID, "未付款，无法充值或提现");
            case "/api/hongbao/payment/withdraw":
                return withdraw(form);
            case "/api/hongbao/payment/remove-card":
                return card(form.get("CardId")) == null ? error("1030", "没有这张银行卡")
                        : ok(String.valueOf(cards().remove(card(form.get("CardId")))));
            case "/api/hongbao/payment/update-card-info":
                JSONObject card = card(form.get("CardId"));
                if (card == null) {
                    return error("1030", "没有这张银行卡");
                }
                card.put("province", form.get("Province")).put("city", form.get("City"))
                        .put("branchName", form.get("BankBranchName")).put("isCompleteCard", true);
                return ok(form.get("CardId"));
            case "/api/hongbao/payment/card-bin":
                String[] bin = bin(query.get("CardNo"));
                return bin == null ? error("1031", "暂不支持该银行的卡")
                        : ok(new JSONObject().put("bankName", bin[1]).put("cardNoLength", Integer.parseInt(bin[2])));
            case "/api/hongbao/payment/bind-card":
                return bindCard(form);
            case "/api/hongbao/payment/set-pwd":
                if (cards().isEmpty()) {
                    return error("1032", "请先绑定银行卡");
                }
                if (form.get("Captcha") == null || !form.get("Captcha").equals(smsCodes.get(user()))) {
                    return error("1034", "验证码错误");
                }
                payPasswords.put(user(), form.get("PayPwd"));
                return ok("");
            case "/api/hongbao/payment/pwd-sms":
                return passwordSms(form);
            case "/api/hongbao/payment/device-sms":
                return error("1033", "未绑定手机号");
            case "/api/hongbao/payment/change-device-verify":
                return error("1034", "验证码错误");
            default:
                return error("404", "没有这个接口");
        }
    }

    private JSONObject token(JSONObject data, boolean imToken) throws JSONException {
        String[] fields = imToken ? new String[]{"appUserId", "imUserId", "imToken"}
                : new String[]{"appUserId", "authPartner", "authTimestamp", "authSign"};
        for (String field : fields) {
            if (data.optString(field).isEmpty()) {
                return error("1001", "认证信息不全");
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, data.getString("appUserId"));
        return ok(token);
    }

    private JSONObject send(Map<String, String> form) throws JSONException {
        double amount = Double.parseDouble(form.get("Amount"));
        if (amount > balance()) {
            return error(UNPAID, "未付款，红包没有发出");
        }
        balances.put(user(), balance() - amount);
        String amountText = form.get("Amount");
        packets.put(form.get("ID"), new JSONObject().put("moneyID", form.get("ID")).put("moneyAmount", amountText)
                .put("moneyGreeting", form.get("Message")).put("fromNickName", form.get("Nickname"))
                .put("chatType", 1).put("status", 0).put("totalCount", 1).put("totalMoney", amountText)
                .put("groupMoneyType", form.getOrDefault("Type", "avg"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        senders.put(form.get("ID"), user());
        return ok(form.get("ID"));
    }

    /** The caller's app user id. */
    private String user() {
        return tokens.get(lastToken);
    }

    private List<JSONObject> cards() {
        if (!cards.containsKey(user())) {
            cards.put(user(), new ArrayList<JSONObject>());
        }
        return cards.get(user());
    }

    private JSONObject card(String cardId) throws JSONException {
        for (JSONObject card : cards()) {
            if (card.getString("bankCardId").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /** The known BIN a card number starts with, or null. */
    private static String[] bin(String cardNo) {
        for (String[] bin : BINS) {
            if (cardNo != null && cardNo.startsWith(bin[0])) {
                return bin;
            }
        }
        return null;
    }

    /** Stores a card whose number has its bank's length; no money moves. */
    private JSONObject bindCard(Map<String, String> form) throws JSONException {
        String cardNo = form.get("CardNo");
        String[] bin = bin(cardNo);
        if (bin == null) {
            return error("1031", "暂不支持该银行的卡");
        }
        if (!cardNo.matches("[0-9]+") || cardNo.length() != Integer.parseInt(bin[2])) {
            return error("1035", "银行卡号有误，请核对");
        }
        for (JSONObject card : cards()) {
            if (card.getString("cardNo").equals(cardNo)) {
                return error("1036", "这张银行卡已绑定");
            }
        }
        String id = "card" + (++lastId);
        cards().add(new JSONObject().put("bankCardId", id).put("cardNo", cardNo).put("bankName", bin[1])
                .put("cardSuffix", cardNo.substring(cardNo.length() - 4)).put("realName", form.get("Realname"))
                .put("IDNo", form.get("IDCard")).put("phoneNo", form.get("Telephone")).put("payType", 1)
                .put("singleLimit", DAILY_QUOTA).put("singleDayLimit", DAILY_QUOTA).put("isCompleteCard", false));
        return ok(id);
    }

    /** Texts (prints) a code to the phone of the caller's card that has the form's number, name, ID number and phone. */
    private JSONObject passwordSms(Map<String, String> form) throws JSONException {
        for (JSONObject card : cards()) {
            if (card.getString("cardNo").equals(form.get("CardNo")) && card.optString("realName").equals(form.get("Realname"))
                    && card.optString("IDNo").equals(form.get("IDCard")) && card.optString("phoneNo").equals(form.get("Telephone"))) {
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(user(), code);
                System.out.println("[SMS to " + form.get("Telephone") + "] 您设置支付密码的验证码是" + code + "。");
                return ok(form.get("Telephone"));
            }
        }
        return error("1037", "银行卡信息与已绑定的不符");
    }

    /** Moves an amount within the balance to a bound card, with the pay password. */
    private JSONObject withdraw(Map<String, String> form) throws JSONException {
        if (payPasswords.get(user()) == null || !payPasswords.get(user()).equals(form.get("PayPwd"))) {
            return error("3003", "支付密码错误，请重新输入");
        }
        JSONObject card = card(form.get("CardId"));
        if (card == null) {
            return error("1030", "没有这张银行卡");
        }
        double amount = Double.parseDouble(form.get("Amount"));
        if (amount <= 0 || amount > balance()) {
            return error("1024", "零钱余额不足");
        }
        balances.put(user(), balance() - amount);
        if (!withdrawals.containsKey(user())) {
            withdrawals.put(user(), new ArrayList<JSONObject>());
        }
        withdrawals.get(user()).add(0, new JSONObject().put("amount", money(amount))
                .put("card", card.getString("bankName") + " " + card.getString("cardSuffix"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return ok(money(balance()));
    }

    /**
     * The one plain page behind the library's web pages (help, agreements); for the change
     * details (from 1006) it lists the caller's withdrawals and packets.
     */
    private String page(String from) throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if ("1006".equals(from)) {
            html.append("<h3>零钱明细</h3>");
            for (JSONObject w : withdrawals.containsKey(user()) ? withdrawals.get(user()) : new ArrayList<JSONObject>()) {
                html.append("<p>提现 -").append(w.getString("amount")).append(" 到").append(w.getString("card"))
                        .append(" ").append(w.getString("date")).append("</p>");
            }
            for (Map.Entry<String, String> e : senders.entrySet()) {
                if (e.getValue().equals(user())) {
                    html.append("<p>发红包 -").append(packets.get(e.getKey()).getString("totalMoney")).append("</p>");
                }
            }
            for (Map.Entry<String, String> e : takers.entrySet()) {
                if (e.getValue().equals(user())) {
                    html.append("<p>收红包 +").append(packets.get(e.getKey()).getString("myAmount")).append("</p>");
                }
            }
        } else {
            html.append("<h3>红包帮助</h3><p>零钱可用于发红包，可提现到绑定的银行卡。</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** What the caller sent today, by the dates of the packets. */
    private double sentToday() throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        double sent = 0;
        for (Map.Entry<String, String> e : senders.entrySet()) {
            JSONObject packet = packets.get(e.getKey());
            if (e.getValue().equals(user()) && packet.getString("date").startsWith(today)) {
                sent += Double.parseDouble(packet.getString("totalMoney"));
            }
        }
        return sent;
    }

    /** A page of the caller's packets in the map, newest first, with their count and the sum of amountField. */
    private JSONObject records(Map<String, String> users, String amountField, Map<String, String> query) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        double sum = 0;
        for (Map.Entry<String, String> e : users.entrySet()) {
            if (e.getValue().equals(user())) {
                JSONObject packet = packets.get(e.getKey());
                mine.add(0, packet);
                sum += Double.parseDouble(packet.getString(amountField));
            }
        }
        int offset = Integer.parseInt(query.get("Offset")), length = Integer.parseInt(query.get("Length"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < Math.min(mine.size(), offset + length); i++) {
            list.put(mine.get(i));
        }
        return ok(new JSONObject().put("total", new JSONObject().put("totalMoney", money(sum)).put("totalCount", mine.size()))
                .put("list", list).put("page", new JSONObject().put("offset", offset).put("length", length)));
    }

    private JSONObject receive(String moneyId, String nickname) throws JSONException {
        JSONObject packet = packets.get(moneyId);
        if (packet == null) {
            return error("1025", "红包不存在");
        }
        if (packet.getInt("status") != 0) {
            return error("3013", "红包已被领完");
        }
        packet.put("status", 1).put("takenCount", 1).put("myAmount", packet.getString("moneyAmount"))
                .put("toNickName", nickname);
        takers.put(moneyId, user());
        balances.put(user(), balance() + Double.parseDouble(packet.getString("moneyAmount")));
        return ok(moneyId);
    }

    private JSONObject detail(String moneyId) throws JSONException {
        JSONObject packet = packets.get(moneyId);
        if (packet == null) {
            return error("1025", "红包不存在");
        }
        JSONArray list = new JSONArray();
        if (packet.getInt("status") == 1) {
            list.put(new JSONObject().put("toNickName", packet.optString("toNickName"))
                    .put("moneyAmount", packet.getString("moneyAmount")).put("date", packet.getString("date")));
        }
        return ok(new JSONObject().put("head", packet).put("list", list));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "0000").put("message", "").put("data", data);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> decode(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty() && !text.startsWith("{") && !text.startsWith("[")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
