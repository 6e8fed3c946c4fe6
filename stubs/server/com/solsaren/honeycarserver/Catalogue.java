// Part of the replacement for the app's server (see HoneyCarServer): methods that answer from the fixed
// catalogue in honeycar-data.json (boot-page advert, banners, home content, news, cities, app release).
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

final class Catalogue {
    static final long DAY_S = 24 * 3600;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private final JsonObject data;

    Catalogue(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("advertising.query_boot_page", c -> bootPage(System.currentTimeMillis() / 1000));
        m.put("fuel.query_banner_and_top_by_city", this::banners);
        m.put("publish.get_content_recommendation", c -> recommendations());
        m.put("publish.query_major_news", c -> inCity(data.getAsJsonArray("news"), c.str("cityCode")));
        m.put("app.check_version", this::checkVersion);
        m.put("resource.query_dist_by_location", this::district);
    }

    /** The boot adverts take turns, each for its "days"; → {url, expireTime (s, end of its turn)}. */
    private JsonElement bootPage(long now) {
        JsonArray pages = data.getAsJsonArray("bootPages");
        long total = 0;
        for (JsonElement p : pages) total += p.getAsJsonObject().get("days").getAsInt();
        if (total == 0) return new JsonPrimitive("");
        long day = now / DAY_S, end = day - day % total;
        for (JsonElement p : pages) {
            end += p.getAsJsonObject().get("days").getAsInt();
            if (day < end) {
                JsonObject r = new JsonObject();
                r.add("url", p.getAsJsonObject().get("url"));
                r.addProperty("expireTime", end * DAY_S);
                return r;
            }
        }
        throw new IllegalStateException();
    }

    /** {cityCode} → {top:[Banner], banner:[Banner]}, the banners shown in that city, split by "place". */
    private JsonElement banners(Call c) {
        JsonObject r = new JsonObject();
        r.add("top", new JsonArray());
        r.add("banner", new JsonArray());
        for (JsonElement b : inCity(data.getAsJsonArray("banners"), c.str("cityCode"))) {
            JsonObject banner = b.getAsJsonObject();
            r.getAsJsonArray(banner.remove("place").getAsString()).add(banner);
        }
        return r;
    }

    /** Copies of the items whose "cities" (city or province codes; none = everywhere) hold the code. */
    static JsonArray inCity(JsonArray items, String code) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonArray cities = item.has("cities") ? item.remove("cities").getAsJsonArray() : new JsonArray();
            boolean in = cities.size() == 0;
            for (JsonElement city : cities) {
                // 110000 (province) and 110100 (city) both hold 110105 (district): compare the prefix.
                in |= code.startsWith(city.getAsString().replaceAll("(00)+$", ""));
            }
            if (in) out.add(item);
        }
        return out;
    }

    /** → [MainMessageEntity]; an item's "endsAt" (HH:mm, Beijing time) becomes expireTime (ms) of its next turn. */
    private JsonElement recommendations() {
        JsonArray modules = data.getAsJsonArray("recommendations").deepCopy();
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        for (JsonElement module : modules) {
            for (JsonElement row : module.getAsJsonObject().getAsJsonArray("dataList")) {
                for (JsonElement item : row.getAsJsonObject().getAsJsonArray("data")) {
                    JsonElement endsAt = item.getAsJsonObject().remove("endsAt");
                    if (endsAt == null) continue;
                    ZonedDateTime at = now.with(LocalTime.parse(endsAt.getAsString()));
                    if (!at.isAfter(now)) at = at.plusDays(1);
                    item.getAsJsonObject().addProperty("expireTime", at.toInstant().toEpochMilli());
                }
            }
        }
        return modules;
    }

    /**
     * → CheckVersion {updateContent, url} when the app's versionCode (HTTP header "version") is older
     * than the release; "" (up to date) otherwise.
     */
    private JsonElement checkVersion(Call c) {
        JsonObject release = data.getAsJsonObject("release");
        if (Integer.parseInt(c.header("version").trim()) >= release.get("versionCode").getAsInt()) {
            return new JsonPrimitive("");
        }
        JsonObject r = new JsonObject();
        r.add("updateContent", release.get("updateContent"));
        r.add("url", release.get("url"));
        return r;
    }

    /** {lat, lng} → the code of the nearest district within 100 km, or "". */
    private JsonElement district(Call c) {
        double lat = c.obj().get("lat").getAsDouble(), lng = c.obj().get("lng").getAsDouble();
        String best = "";
        double bestKm = 100;
        for (JsonElement city : data.getAsJsonArray("cities")) {
            for (JsonElement d : city.getAsJsonObject().getAsJsonArray("districts")) {
                JsonObject o = d.getAsJsonObject();
                double dLat = o.get("lat").getAsDouble() - lat;
                double dLng = (o.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                double km = 111.2 * Math.sqrt(dLat * dLat + dLng * dLng);
                if (km < bestKm) {
                    bestKm = km;
                    best = o.get("code").getAsString();
                }
            }
        }
        return new JsonPrimitive(best);
    }
}
