// Part of the replacement for the app's server (see HoneyCarServer): accounts, SMS-code login,
// login tokens and each user's own state (profile, push settings, fund, coupons), kept in memory.
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Accounts {
    private static final long SMS_VALID_MS = 5 * 60 * 1000;
    private static final String[] PUSH_KEYS = {"sound", "vibrate", "steal", "order", "xianxing", "weizhang", "activity"};

    static final class Account {
        final int id;
        /** The User JSON the app parses (keys = fields of entity.User); the token is added at login only. */
        final JsonObject user = new JsonObject();
        /** The Car JSON (keys = fields of entity.Car); empty until the user fills in the car. */
        final JsonObject car = new JsonObject();
        final JsonObject pushSet = new JsonObject();
        final JsonArray devices = new JsonArray();
        /** Coupon and service-box (IBox) JSON objects, each with an int "status" (1 = not used). */
        final JsonArray coupons = new JsonArray(), boxes = new JsonArray();
        float fund, income, expenses;
        /** Fund entries {time (ms), fuel (yuan), desc}: HomePages.record keeps fund, income and expenses with them. */
        final JsonArray fundLog = new JsonArray();
        String deviceId;
        /** Null while the account has no password (made by an SMS-code login: accType "1"). */
        String passHash;

        Account(int id) {
            this.id = id;
        }
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();
    private int nextId = 10001;

    Accounts(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("account.request_sms_auth_v31", this::requestSms);
        m.put("account.login_by_auth_code", this::login);
        m.put("account.add_user_dev_infos", c -> {
            c.user().devices.add(c.obj());
            return new JsonPrimitive(true);
        });
        m.put("account.logout", c -> {
            c.user();
            byToken.remove(c.token);
            return new JsonPrimitive(true);
        });
        m.put("account.change_pass", this::changePass);
        m.put("user.query_user_state", this::userState);
        m.put("user.query_push_setting", c -> c.user().pushSet);
        m.put("user.commit_push_setting", this::commitPushSetting);
        m.put("hongbao.sign", this::hongbaoSign);
        m.put("user.commit_location_city", c -> {
            c.user().user.addProperty("cityCode", c.str("cityCode"));
            return new JsonPrimitive(true);
        });
        m.put("fuel.query_state", c -> {
            Account a = c.user();
            JsonObject r = new JsonObject();
            r.addProperty("income", a.income);
            r.addProperty("expenses", a.expenses);
            r.addProperty("fund", a.fund);
            return r;
        });
        m.put("coupon.query_count", c -> new JsonPrimitive(count(c.user().coupons, c.obj().get("status").getAsInt())));
        m.put("coupon.get_service_nums", c -> new JsonPrimitive(count(c.user().boxes, 1)));
    }

    Account byToken(String token) {
        return byToken.get(token);
    }

    Account byMobile(String mobile) {
        return byMobile.get(mobile);
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The account of a mobile, made as its first SMS-code login would make it (the data file's sample users). */
    Account account(String mobile) {
        Account a = byMobile.get(mobile);
        if (a == null) byMobile.put(mobile, a = create(mobile));
        return a;
    }

    /** The account with that id, or null. */
    Account byId(int id) {
        for (Account a : byMobile.values()) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** {mobile, type}: makes a code for the mobile and "sends" it (prints it, as an SMS gateway stand-in). */
    private JsonElement requestSms(Call c) {
        String mobile = c.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw new RpcError(HoneyCarServer.FAILED, "手机号码格式有误，请重新输入");
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        smsExpiry.put(mobile, System.currentTimeMillis() + SMS_VALID_MS);
        // The code is only printed to standard output here and never reaches the phone, although
        // the reply below tells the app it was sent as a text message, as the app's server does.
        System.out.println("[SMS to " + mobile + "] 您的车蜜验证码是" + code + "，5分钟内有效。");
        return new JsonPrimitive("验证码已发送，请注意查收");
    }

    /** {mobile, authCode, deviceId}: checks the code, finds or creates the user, returns it with a new accessToken. */
    private JsonElement login(Call c) {
        String mobile = c.str("mobile"), code = c.str("authCode").trim();
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) throw new RpcError(HoneyCarServer.FAILED, "验证码错误");
        if (smsExpiry.get(mobile) < System.currentTimeMillis()) {
            throw new RpcError(HoneyCarServer.FAILED, "验证码已过期，请重新获取");
        }
        smsCodes.remove(mobile);
        Account a = account(mobile);
        a.deviceId = c.str("deviceId");
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = hex(t);
        byToken.put(token, a);
        JsonObject u = userJson(a).deepCopy();
        u.addProperty("accessToken", token);
        return u;
    }

    private Account create(String mobile) {
        Account a = new Account(nextId++);
        JsonObject city = data.getAsJsonArray("cities").get(0).getAsJsonObject();
        JsonObject u = a.user;
        u.addProperty("accountId", a.id);
        u.addProperty("mobile", mobile);
        u.addProperty("screenName", "车主" + mobile.substring(7));
        u.addProperty("avatar", "");
        u.addProperty("gender", 0);
        u.addProperty("birthday", 0);
        u.addProperty("signature", "");
        u.addProperty("level", 1);
        u.addProperty("cityCode", city.get("code").getAsString());
        u.addProperty("cityName", city.get("name").getAsString());
        u.addProperty("adrress", "");
        JsonObject honor = new JsonObject();
        honor.addProperty("register", true);
        for (String k : new String[] {"setting", "drivinglicense", "carlicense", "bindsn"}) honor.addProperty(k, false);
        u.add("honor", honor);
        u.add("fuel", new JsonObject());
        u.addProperty("type", 0);
        u.addProperty("sn", "");
        u.addProperty("shareCode", Integer.toString(a.id, 36).toUpperCase());
        u.addProperty("referCode", "");
        u.addProperty("displacement", 2.0f);
        u.addProperty("friendCount", 0);
        u.addProperty("isSetTradePass", false);
        u.addProperty("accType", "1");
        for (String k : PUSH_KEYS) a.pushSet.addProperty(k, true);
        HomePages.signUpGift(a, data);
        Business.welcome(data, a);
        return a;
    }

    /** {oldPass, newPass}: oldPass is checked only when a password is set (accType "1" sets the first one). */
    private JsonElement changePass(Call c) {
        Account a = c.user();
        String newPass = c.str("newPass");
        if (a.passHash != null && !a.passHash.equals(hash(a, c.str("oldPass")))) {
            throw new RpcError(HoneyCarServer.FAILED, "原始密码错误");
        }
        if (!newPass.matches("[a-zA-Z0-9]{3,15}")) {
            throw new RpcError(HoneyCarServer.FAILED, "新密码格式有误，请输入3-15位字母或数字");
        }
        boolean first = a.passHash == null;
        a.passHash = hash(a, newPass);
        a.user.addProperty("accType", "0");
        return new JsonPrimitive(first ? "密码设置成功" : "密码修改成功");
    }

    /** → {user, car}. */
    private JsonElement userState(Call c) {
        Account a = c.user();
        JsonObject r = new JsonObject();
        r.add("user", userJson(a));
        r.add("car", a.car);
        return r;
    }

    /** The user's JSON with its fuel summary (entity.Fuel holds amounts in cents) brought up to date. */
    private static JsonObject userJson(Account a) {
        a.user.getAsJsonObject("fuel").addProperty("fund", a.fund * 100);
        return a.user;
    }

    /** [PushSet] (a one-element list): stores the switches given; returns the stored PushSet. */
    private JsonElement commitPushSetting(Call c) {
        Account a = c.user();
        JsonObject set = c.params.getAsJsonArray().get(0).getAsJsonObject();
        for (String k : PUSH_KEYS) {
            if (set.has(k)) a.pushSet.addProperty(k, set.get(k).getAsBoolean());
        }
        return a.pushSet;
    }

    /** → {partner, user_id, timestamp, sign}: sign = hex HMAC-SHA256(secret, partner + user_id + timestamp). */
    private JsonElement hongbaoSign(Call c) {
        Account a = c.user();
        JsonObject h = data.getAsJsonObject("hongbao");
        String partner = h.get("partner").getAsString(), userId = String.valueOf(a.id);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject r = new JsonObject();
        r.addProperty("partner", partner);
        r.addProperty("user_id", userId);
        r.addProperty("timestamp", timestamp);
        r.addProperty("sign", hmac(h.get("secret").getAsString(), partner + userId + timestamp));
        return r;
    }

    /** HMAC-SHA256 of the text with the secret, in hex. */
    static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(JsonArray items, int status) {
        int n = 0;
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("status").getAsInt() == status) n++;
        }
        return n;
    }

    static String hash(Account a, String pass) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((a.id + ":" + pass).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
