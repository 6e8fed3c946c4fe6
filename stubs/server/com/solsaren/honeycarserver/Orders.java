// Part of the replacement for the app's server (see HoneyCarServer): ordering goods and paying for them
// (fund, coupons, VIP discount, Alipay/WeChat order data), each user's delivery addresses and order
// history, kept in memory. Goods, event rewards and VIP levels come from honeycar-data.json
// ("orderGoods", "orderActivities", "vipLevels").
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Orders {
    /** MyOrder.status: 1 paid (the app shows it as done), 2 waiting for the Alipay/WeChat payment. */
    static final int PAID = 1, UNPAID = 2;

    /** One user's addresses and orders. */
    private static final class Book {
        final List<JsonObject> deliveries = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        int nextDeliveryId = 1;
    }

    private final JsonObject data;
    private final Map<Accounts.Account, Book> books = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOrderId = 1001;

    Orders(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("user.query_fund", c -> new JsonPrimitive(cents(c.user().fund)));
        m.put("coupon.query_list_by_goods_id", this::couponsForGoods);
        m.put("order.query_vip_discount", c -> vip(c.user(), goods(key(c.str("goodsId"))[0])));
        m.put("user.query_delivery_list", c -> {
            JsonArray r = new JsonArray();
            for (JsonObject d : book(c.user()).deliveries) r.add(d);
            return r;
        });
        m.put("user.commit_delivery", this::commitDelivery);
        m.put("user.commit_default_delivery", this::commitDefault);
        m.put("fuel.request_pay_info_v2", this::requestPayInfo);
        m.put("order.query_history", this::history);
    }

    private Book book(Accounts.Account a) {
        return books.computeIfAbsent(a, k -> new Book());
    }

    /** "group:id=count" (the app's goods key) → {id, count}. */
    private static String[] key(String goodsKey) {
        String s = goodsKey.substring(goodsKey.indexOf(':') + 1);
        int eq = s.lastIndexOf('=');
        return eq < 0 ? new String[] {s, "1"} : new String[] {s.substring(0, eq), s.substring(eq + 1)};
    }

    private JsonObject goods(String id) {
        for (JsonElement g : data.getAsJsonArray("orderGoods")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        }
        throw new RpcError(HoneyCarServer.FAILED, "商品不存在或已下架");
    }

    private static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    private static BigDecimal money(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** The user's coupons that are unused, valid now and whose minimum the goods total reaches. */
    private JsonElement couponsForGoods(Call c) {
        String[] k = key(c.str("goods_id"));
        BigDecimal total = money(goods(k[0]), "price").multiply(new BigDecimal(k[1]));
        JsonArray r = new JsonArray();
        for (JsonElement e : c.user().coupons) {
            if (usable(e.getAsJsonObject(), total)) r.add(e);
        }
        return r;
    }

    private static boolean usable(JsonObject coupon, BigDecimal total) {
        long now = System.currentTimeMillis();
        return coupon.get("status").getAsInt() == 1
                && (!coupon.has("effective_time") || coupon.get("effective_time").getAsLong() <= now)
                && (!coupon.has("expires_at") || coupon.get("expires_at").getAsLong() > now)
                && money(coupon, "minimum").compareTo(total) <= 0;
    }

    /**
     * → Vip {discount (percent: 100 = full price), vipLevel, vipDesc}. A user with a bound box or a
     * certified driving or car licence is a certified owner (VIP level 1); goods with "vip": false
     * have no VIP price.
     */
    private JsonObject vip(Accounts.Account a, JsonObject goods) {
        JsonObject honor = a.user.getAsJsonObject("honor");
        boolean certified = honor.get("drivinglicense").getAsBoolean() || honor.get("carlicense").getAsBoolean()
                || honor.get("bindsn").getAsBoolean() || !a.user.get("sn").getAsString().isEmpty();
        int level = certified && goods.get("vip").getAsBoolean() ? 1 : 0;
        for (JsonElement v : data.getAsJsonArray("vipLevels")) {
            if (v.getAsJsonObject().get("vipLevel").getAsInt() == level) return v.getAsJsonObject();
        }
        throw new IllegalStateException("no VIP level " + level);
    }

    /** {delivery}: id "0" adds it, a negative id deletes that address, another id updates it. → the address. */
    private JsonElement commitDelivery(Call c) {
        Book b = book(c.user());
        JsonObject in = c.obj().getAsJsonObject("delivery");
        int id = Integer.parseInt(in.get("id").getAsString());
        if (id < 0) {
            JsonObject d = delivery(b, -id);
            b.deliveries.remove(d);
            return d;
        }
        String name = str(in, "name").trim(), tel = str(in, "tel").trim(), address = str(in, "address").trim();
        if (name.isEmpty()) throw new RpcError(HoneyCarServer.FAILED, "收件人不能为空");
        if (!tel.matches("[0-9+\\- ]{7,20}")) throw new RpcError(HoneyCarServer.FAILED, "联系方式格式有误，请重新输入");
        if (str(in, "cityCode").isEmpty() || address.isEmpty()) {
            throw new RpcError(HoneyCarServer.FAILED, "请填写完整的收货地址");
        }
        JsonObject d = id == 0 ? new JsonObject() : delivery(b, id);
        if (id == 0) {
            d.addProperty("id", String.valueOf(b.nextDeliveryId++));
            d.addProperty("isDefault", false);
            b.deliveries.add(d);
        }
        d.addProperty("name", name);
        d.addProperty("tel", tel);
        d.addProperty("cityCode", str(in, "cityCode"));
        d.addProperty("address", address);
        return d;
    }

    /** {deliveryId}: makes that address the user's only default one. */
    private JsonElement commitDefault(Call c) {
        Book b = book(c.user());
        JsonObject chosen = delivery(b, c.obj().get("deliveryId").getAsInt());
        for (JsonObject d : b.deliveries) d.addProperty("isDefault", d == chosen);
        return new JsonPrimitive(true);
    }

    private static JsonObject delivery(Book b, int id) {
        for (JsonObject d : b.deliveries) {
            if (d.get("id").getAsString().equals(String.valueOf(id))) return d;
        }
        throw new RpcError(HoneyCarServer.FAILED, "收货地址不存在");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * {activityId, goodsId, count, deliveryId, fund (cents), platform, remark, sign, couponId}: prices the
     * order (VIP price, then the coupon, then the fund, which the goods may cap), stores it, and → {platform,
     * payInfo, fuelEvent?}. When fund and coupon cover the price it is paid at once (fund and coupon are
     * spent, an event's fuel reward is credited) and payInfo is ""; otherwise it waits for the payment and
     * payInfo is the Alipay order string or the WeChat pay request.
     */
    private JsonElement requestPayInfo(Call c) {
        Accounts.Account a = c.user();
        Book b = book(a);
        JsonObject in = c.obj();
        JsonObject g = goods(c.str("goodsId"));
        int count = in.get("count").getAsInt();
        int max = g.get("maxAmount").getAsInt();
        if (count < 1 || max > 0 && count > max) throw new RpcError(HoneyCarServer.FAILED, "购买数量有误");
        JsonObject delivery = null;
        if (g.get("isNeedPost").getAsBoolean()) {
            String id = c.str("deliveryId");
            if (!id.matches("\\d+")) throw new RpcError(HoneyCarServer.FAILED, "请选择收货地址");
            delivery = delivery(b, Integer.parseInt(id));
        }
        BigDecimal n = new BigDecimal(count);
        BigDecimal total = money(g, "price").multiply(n);
        BigDecimal percent = vip(a, g).get("discount").getAsBigDecimal();
        BigDecimal due = money(g, "price").multiply(percent).divide(new BigDecimal(100))
                .setScale(2, RoundingMode.UP).multiply(n);
        JsonObject coupon = null;
        String couponId = c.str("couponId");
        if (couponId.matches("\\d+")) {
            for (JsonElement e : a.coupons) {
                if (e.getAsJsonObject().get("id").getAsString().equals(couponId)) coupon = e.getAsJsonObject();
            }
            if (coupon == null || !usable(coupon, total)) throw new RpcError(HoneyCarServer.FAILED, "优惠券不可用");
            due = due.subtract(money(coupon, "price")).max(BigDecimal.ZERO);
        }
        long fund = Math.round(in.has("fund") ? in.get("fund").getAsDouble() : 0);
        if (fund < 0) throw new RpcError(HoneyCarServer.BAD_PARAMS, "参数错误");
        if (fund > 0 && !g.get("canUseFund").getAsBoolean()) throw new RpcError(HoneyCarServer.FAILED, "本商品不能使用车蜜基金");
        long cap = money(g, "price").subtract(money(g, "minimum")).multiply(n).movePointRight(2).longValue();
        if (fund > cap) throw new RpcError(HoneyCarServer.FAILED, "超出本商品可用车蜜基金");
        if (fund > cents(a.fund)) throw new RpcError(HoneyCarServer.FAILED, "车蜜基金不足");
        long dueCents = due.movePointRight(2).longValue();
        fund = Math.min(fund, dueCents);
        long cash = dueCents - fund;
        String platform = c.str("platform");
        if (cash > 0 && !g.get("canUseMoney").getAsBoolean()) throw new RpcError(HoneyCarServer.FAILED, "支付失败，车蜜基金不足");
        if (cash > 0 && !platform.equals("alipay") && !platform.equals("wxpay")) {
            throw new RpcError(HoneyCarServer.FAILED, "请选择支付方式");
        }

        int id = nextOrderId++;
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String orderNo = f.format(new Date(now)) + id;
        JsonObject item = new JsonObject();
        item.add("image", g.get("thumbnail"));
        item.add("name", g.get("name"));
        item.add("price", g.get("price"));
        item.addProperty("count", count);
        item.addProperty("showCount", 1);
        JsonArray goodsList = new JsonArray();
        goodsList.add(item);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.add("mch_name", g.get("shop"));
        order.addProperty("order_no", orderNo);
        order.addProperty("status", cash == 0 ? PAID : UNPAID);
        order.addProperty("created_time", now);
        order.addProperty("fund", fund / 100.0);
        order.addProperty("cash", cash / 100.0);
        order.add("goods_list", goodsList);
        order.addProperty("goods_count", count);
        order.addProperty("express_fee", 0);
        order.addProperty("total_fee", total);
        order.addProperty("remark", c.str("remark"));
        order.addProperty("activityId", c.str("activityId"));
        if (coupon != null) order.add("couponId", coupon.get("id"));
        if (delivery != null) order.add("delivery", delivery.deepCopy());
        b.orders.add(order);

        JsonObject r = new JsonObject();
        r.addProperty("platform", platform);
        if (cash == 0) {
            if (fund > 0) HomePages.record(a, now, -fund / 100f, g.get("name").getAsString());
            if (coupon != null) coupon.addProperty("status", 2);
            r.addProperty("payInfo", "");
            JsonObject event = fuelEvent(c.str("activityId"), g, count);
            if (event != null) {
                HomePages.record(a, now, event.get("fuel").getAsFloat(), event.get("desc").getAsString());
                r.add("fuelEvent", event);
            }
        } else {
            r.addProperty("payInfo", payInfo(platform, orderNo, g.get("name").getAsString(), cash));
        }
        return r;
    }

    /** The fuel an event ("orderActivities") credits for its goods, as FuelEvent {fuel, desc}; else null. */
    private JsonObject fuelEvent(String activityId, JsonObject goods, int count) {
        for (JsonElement e : data.getAsJsonArray("orderActivities")) {
            JsonObject act = e.getAsJsonObject();
            if (act.get("id").getAsString().equals(activityId) && act.get("goodsId").equals(goods.get("id"))) {
                JsonObject event = new JsonObject();
                event.addProperty("fuel", act.get("fuel").getAsFloat() * count);
                event.add("desc", act.get("desc"));
                return event;
            }
        }
        return null;
    }

    /** Alipay's order string, or the WeChat pay request (JSON), both signed with the shop's key. */
    private String payInfo(String platform, String orderNo, String subject, long cash) {
        JsonObject pay = data.getAsJsonObject("payment");
        String fee = BigDecimal.valueOf(cash, 2).toPlainString();
        if (platform.equals("alipay")) {
            String s = "partner=\"" + pay.get("alipayPartner").getAsString() + "\"&seller_id=\""
                    + pay.get("alipaySeller").getAsString() + "\"&out_trade_no=\"" + orderNo + "\"&subject=\""
                    + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + fee
                    + "\"&notify_url=\"" + pay.get("notifyUrl").getAsString()
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return s + "&sign=\"" + sign(pay, s) + "\"&sign_type=\"HMAC-SHA256\"";
        }
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        JsonObject w = new JsonObject();
        w.add("appid", pay.get("wxAppId"));
        w.add("mch_id", pay.get("wxMchId"));
        w.addProperty("prepay_id", "wx" + orderNo);
        w.addProperty("nonce_str", Accounts.hex(nonce));
        w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        w.addProperty("package", "Sign=WXPay");
        w.addProperty("sign", sign(pay, w.toString()));
        return w.toString();
    }

    private static String sign(JsonObject pay, String text) {
        return Accounts.hmac(pay.get("secret").getAsString(), text);
    }

    /** {id, top, status}: the user's orders, newest first, after the order id sent (0 = from the newest); status 0 = all. */
    private JsonElement history(Call c) {
        JsonObject in = c.obj();
        int after = in.get("id").getAsInt(), top = in.get("top").getAsInt(), status = in.get("status").getAsInt();
        List<JsonObject> orders = book(c.user()).orders;
        JsonArray r = new JsonArray();
        for (int i = orders.size() - 1; i >= 0 && r.size() < top; i--) {
            JsonObject o = orders.get(i);
            if ((after <= 0 || o.get("id").getAsInt() < after)
                    && (status == 0 || o.get("status").getAsInt() == status)) {
                r.add(o);
            }
        }
        return r;
    }
}
