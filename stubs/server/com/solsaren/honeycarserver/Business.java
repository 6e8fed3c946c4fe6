// Part of the replacement for the app's server (see HoneyCarServer): shops around a city (from
// honeycar-data.json, with their services' queue states), the shop banners, and each user's vouchers
// (Account.coupons) and service-box items (Account.boxes), which a new user is given at sign-up.
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Business {
    private static final long DAY_MS = 24 * 3600 * 1000L, MINUTE_MS = 60 * 1000L;
    /** Item status: 1 not used, 2 used, 3 expired. */
    private static final int NOT_USED = 1, USED = 2, EXPIRED = 3;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final JsonObject data;

    Business(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("sp.query_around_shop", this::aroundShop);
        m.put("sp.query_banner", c -> Catalogue.inCity(data.getAsJsonArray("shopBanners"), c.str("cityCode")));
        m.put("sp.query_shop_by_service_id", this::shopsByService);
        m.put("coupon.query_list", c -> page(c, c.user().coupons, c.obj().get("status").getAsInt(), null));
        m.put("ibox.query_list", c -> page(c, c.user().boxes, c.obj().get("status").getAsInt(), null));
        m.put("ibox.query_coupon_by_service", c -> page(c, c.user().boxes, 0, c.str("serviceId")));
        m.put("coupon.query_detail_by_id", Business::boxDetail);
    }

    /** {cityCode, context} → [Shop] in the city (or district) of the code; context 0 = every kind, else 1 gas, 2 car wash. */
    private JsonElement aroundShop(Call c) {
        int context = c.obj().has("context") ? c.obj().get("context").getAsInt() : 0;
        String city = c.str("cityCode").replaceAll("(00)+$", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!city.isEmpty() && shop.get("cityCode").getAsString().startsWith(city)
                    && (context == 0 || shop.get("context").getAsInt() == context)) {
                out.add(shopJson(shop));
            }
        }
        return out;
    }

    /** {serviceId} → [Shop] of the user's city offering that service. */
    private JsonElement shopsByService(Call c) {
        String serviceId = c.str("serviceId");
        String city = c.user().user.get("cityCode").getAsString().replaceAll("(00)+$", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shops")) {
            if (!e.getAsJsonObject().get("cityCode").getAsString().startsWith(city)) continue;
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("services")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(serviceId)) {
                    out.add(shopJson(e.getAsJsonObject()));
                    break;
                }
            }
        }
        return out;
    }

    /** The Shop JSON: each service's queue report age (minutes) becomes its queueTime (ms). */
    private static JsonObject shopJson(JsonObject shop) {
        JsonObject out = shop.deepCopy();
        out.remove("cityCode");
        out.remove("context");
        long now = System.currentTimeMillis();
        for (JsonElement s : out.getAsJsonArray("services")) {
            JsonObject service = s.getAsJsonObject();
            service.addProperty("queueTime", now - service.remove("queueMinutesAgo").getAsLong() * MINUTE_MS);
        }
        return out;
    }

    /**
     * {id, top, status | serviceId}: the user's items of that status (0 = any) or for that service,
     * newest first, at most top of them, after the item id (0 = from the first).
     */
    private static JsonElement page(Call c, JsonArray items, int status, String serviceId) {
        int after = c.obj().get("id").getAsInt(), top = c.obj().get("top").getAsInt();
        expire(items);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int id = item.get("id").getAsInt();
            if ((after == 0 || id < after) && (status == 0 || item.get("status").getAsInt() == status)
                    && (serviceId == null || serviceId.equals(item.get("goodsId").getAsString()))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = 0; i < found.size() && i < top; i++) out.add(found.get(i));
        return out;
    }

    /** {id}: the service-box item whose dataId (its order) is id → IBox. */
    private static JsonElement boxDetail(Call c) {
        JsonArray boxes = c.user().boxes;
        expire(boxes);
        for (JsonElement e : boxes) {
            if (e.getAsJsonObject().get("dataId").getAsString().equals(c.str("id"))) return e;
        }
        throw new RpcError(HoneyCarServer.FAILED, "该券不存在");
    }

    /** Unused items past their end are expired from now on (so the "me" tab's counts agree). */
    private static void expire(JsonArray items) {
        long now = System.currentTimeMillis();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long end = item.has("expires_at") ? item.get("expires_at").getAsLong() : item.get("expireTime").getAsLong();
            if (item.get("status").getAsInt() == NOT_USED && end < now) item.addProperty("status", EXPIRED);
        }
    }

    /** Gives a new account the vouchers and service-box items of the data file's welcome lists. */
    static void welcome(JsonObject data, Accounts.Account a) {
        long now = System.currentTimeMillis();
        for (JsonObject t : oldestFirst(data.getAsJsonObject("welcomeCoupons"))) {
            long from = now - t.get("daysAgo").getAsLong() * DAY_MS;
            JsonObject coupon = new JsonObject();
            coupon.addProperty("id", a.coupons.size() + 1);
            coupon.add("name", t.get("name"));
            coupon.add("price", t.get("price"));
            coupon.add("minimum", t.get("minimum"));
            coupon.addProperty("effective_time", from);
            coupon.addProperty("expires_at", from + t.get("validDays").getAsLong() * DAY_MS);
            coupon.add("action", t.get("action"));
            coupon.addProperty("status", t.has("used") ? USED : NOT_USED);
            a.coupons.add(coupon);
        }
        for (JsonObject t : oldestFirst(data.getAsJsonObject("welcomeBoxes"))) {
            long from = now - t.get("daysAgo").getAsLong() * DAY_MS;
            JsonObject box = new JsonObject();
            int id = a.boxes.size() + 1;
            box.addProperty("id", id);
            box.addProperty("dataId", a.id * 100 + id);
            for (String k : new String[] {"name", "type", "goodsId", "parValue", "instruction", "introduction", "notice"}) {
                box.add(k, t.get(k));
            }
            box.addProperty("url", t.has("url") ? t.get("url").getAsString() : "");
            box.addProperty("serialNo", String.format("%04d%08d", a.id % 10000, RANDOM.nextInt(100000000)));
            box.addProperty("createTime", from);
            box.addProperty("expireTime", from + t.get("validDays").getAsLong() * DAY_MS);
            box.addProperty("usedShopId", 0);
            box.addProperty("usedShopName", "");
            if (t.has("usedShopId")) {
                for (JsonElement s : data.getAsJsonArray("shops")) {
                    if (s.getAsJsonObject().get("shopId").equals(t.get("usedShopId"))) {
                        box.addProperty("usedShopId", s.getAsJsonObject().get("id").getAsInt());
                        box.add("usedShopName", s.getAsJsonObject().get("shopName"));
                    }
                }
            }
            box.addProperty("status", t.has("used") ? USED : NOT_USED);
            a.boxes.add(box);
        }
        expire(a.coupons);
        expire(a.boxes);
    }

    /** The welcome list's items, those given longest ago first (they get the lower ids). */
    private static List<JsonObject> oldestFirst(JsonObject welcome) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : welcome.getAsJsonArray("items")) items.add(e.getAsJsonObject());
        items.sort((x, y) -> y.get("daysAgo").getAsInt() - x.get("daysAgo").getAsInt());
        return items;
    }
}
