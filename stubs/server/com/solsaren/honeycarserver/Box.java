// Part of the replacement for the app's server (see HoneyCarServer): the OBD box (binding a box by its
// serial, the mileage, the trips the box recorded, the car state, weekly and daily reports, fault-code
// texts from "dtcCodes" of honeycar-data.json, the insurance plan) and traffic violations
// ("weizhangCities", "weizhangCars").
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Box {
    /** The sections DetectionResultFragment shows; a code the table lacks goes to the last. */
    private static final String OTHER_SECTION = "其他异常";
    private final JsonObject data;
    /** Trips each account's box uploaded (TripRecord JSON, times in seconds), oldest first. */
    private final Map<Integer, List<JsonObject>> trips = new HashMap<>();
    /** Serial → the account it is bound to. */
    private final Map<String, Integer> boundTo = new HashMap<>();
    private int nextTripId = 1;

    Box(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("user.commit_sn", this::commitSn);
        m.put("user.commit_mileage", this::commitMileage);
        m.put("obd.commit_trip", this::commitTrip);
        m.put("obd.query_state", this::state);
        m.put("Plan.has", this::plan);
        m.put("obd.query_weekly_report", this::weekly);
        m.put("obd.query_history", this::history);
        m.put("resource.query_dtc", this::dtc);
        m.put("weizhang.check_if_zhichi ", c -> city(c.str("cityCode")));
        m.put("weizhang.query_weizhang", this::violations);
    }

    /** {sn}: binds a box of "obdBoxes" not bound to another account; → {sn}. */
    private JsonElement commitSn(Call c) {
        Accounts.Account a = c.user();
        String sn = c.str("sn").trim().toUpperCase();
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("obdBoxes")) known |= e.getAsString().equals(sn);
        if (!known) throw new RpcError(HoneyCarServer.FAILED, "序列号不存在，请核对盒子背面的序列号");
        Integer owner = boundTo.get(sn);
        if (owner != null && owner != a.id) throw new RpcError(HoneyCarServer.FAILED, "该盒子已被其他用户绑定");
        String old = a.user.get("sn").getAsString();
        if (!old.isEmpty() && !old.equals(sn)) boundTo.remove(old);
        boundTo.put(sn, a.id);
        a.user.addProperty("sn", sn);
        a.user.getAsJsonObject("honor").addProperty("bindsn", true);
        JsonObject r = new JsonObject();
        r.addProperty("sn", sn);
        return r;
    }

    /** "km" (the odometer as typed): the car's mileage from now on; trips after it add their distance. */
    private JsonElement commitMileage(Call c) {
        Accounts.Account a = c.user();
        float km = Float.parseFloat(c.params.getAsString().trim());
        if (km < 0 || km > 2000000) throw new RpcError(HoneyCarServer.FAILED, "请输入正确的里程");
        a.car.addProperty("mileage", km);
        a.car.addProperty("mileageUpdateTime", System.currentTimeMillis() / 1000);
        return new JsonPrimitive(true);
    }

    /**
     * {trips:[TripRecord]} as the box recorded them (startTimestamp and duration in seconds, distance
     * km, gallon litres): each new trip (by the box's tripStamp) is kept with its start and end time,
     * average speed, fuel use per 100 km, cost at the fuel price and driving score; → the number kept.
     */
    private JsonElement commitTrip(Call c) {
        Accounts.Account a = c.user();
        if (a.user.get("sn").getAsString().isEmpty()) throw new RpcError(HoneyCarServer.FAILED, "您尚未绑定车蜜盒子");
        List<JsonObject> mine = trips.computeIfAbsent(a.id, k -> new ArrayList<>());
        float price = data.get("fuelPrice").getAsFloat();
        int kept = 0;
        for (JsonElement e : c.obj().getAsJsonArray("trips")) {
            JsonObject in = e.getAsJsonObject();
            long stamp = in.get("tripStamp").getAsLong();
            boolean seen = false;
            for (JsonObject t : mine) seen |= t.get("tripStamp").getAsLong() == stamp;
            if (seen) continue;
            JsonObject t = in.deepCopy();
            float duration = in.get("duration").getAsFloat(), distance = in.get("distance").getAsFloat();
            float gallon = in.get("gallon").getAsFloat();
            long start = in.get("startTimestamp").getAsLong();
            t.addProperty("id", nextTripId++);
            t.addProperty("startTime", start);
            t.addProperty("endTime", start + (long) duration);
            t.addProperty("avgVss", duration > 0 ? round(distance * 3600 / duration) : 0);
            t.addProperty("mpg", distance > 0 ? round(gallon * 100 / distance) : 0);
            t.addProperty("cost", round(gallon * price));
            if (!t.has("dtc") || t.get("dtc").isJsonNull()) t.addProperty("dtc", "");
            score(t);
            mine.add(t);
            kept++;
        }
        mine.sort((x, y) -> Long.compare(x.get("startTime").getAsLong(), y.get("startTime").getAsLong()));
        return new JsonPrimitive(kept);
    }

    /**
     * The trip's driving score, 0 to 100, by the app's six-part rule (TripRecord's scoring
     * constructor): time and distance up to 10 each, peak to average moving speed, accelerations,
     * decelerations (fast ones count three times a mid one per moving minute) and idle share up to
     * 20 each; each part at least 0.
     */
    private static void score(JsonObject t) {
        float duration = t.get("duration").getAsFloat(), distance = t.get("distance").getAsFloat();
        float idle = t.get("idleDuration").getAsFloat(), peakVss = t.get("peakVss").getAsFloat();
        float moving = duration - idle;
        int minute = (int) (duration / 60), km = (int) distance;
        int time = minute < 10 ? 10 - (10 - minute) : minute < 40 ? 10 : 10 - (minute - 40);
        int dist = km < 5 ? 10 - (5 - km) * 2 : km < 50 ? 10 : 10 - (km - 50);
        int vss = 0;
        if (peakVss > 0 && moving > 0) {
            double gap = peakVss * 1.0 / (distance * 3600.0 / moving);
            vss = gap < 1.5f ? 20 : 20 - (int) ((gap - 1.5f) * 10);
        }
        int accel = moving > 0 ? 20 - (int) (t.get("midAccel").getAsInt() * 60.0 / moving)
                - (int) (3 * (t.get("fastAccel").getAsInt() * 60.0 / moving)) : 0;
        int decel = moving > 0 ? 20 - (int) (t.get("midDecel").getAsInt() * 60.0 / moving)
                - (int) (3 * (t.get("fastDecel").getAsInt() * 60.0 / moving)) : 0;
        double per = idle / duration;
        int idling = duration <= 0 || per < 0.1f ? 20 : 20 - (int) ((per - 0.1f) * 100);
        int[] parts = {time, dist, vss, accel, decel, idling};
        String[] names = {"timeScore", "distanceScore", "vssScore", "accelScore", "decelScore", "idleScore"};
        int score = 0;
        for (int i = 0; i < parts.length; i++) {
            t.addProperty(names[i], Math.max(0, parts[i]));
            score += Math.max(0, parts[i]);
        }
        t.addProperty("score", score);
    }

    /** → Car {carNo, brandName, …, mileage (committed + trips since), mpg (all trips), lastTripRecord}. */
    private JsonElement state(Call c) {
        Accounts.Account a = c.user();
        JsonObject car = a.car.deepCopy();
        List<JsonObject> mine = trips.getOrDefault(a.id, new ArrayList<>());
        long since = car.has("mileageUpdateTime") ? car.get("mileageUpdateTime").getAsLong() : Long.MAX_VALUE;
        float mileage = car.has("mileage") ? car.get("mileage").getAsFloat() : 0, km = 0, litres = 0;
        for (JsonObject t : mine) {
            km += t.get("distance").getAsFloat();
            litres += t.get("gallon").getAsFloat();
            if (t.get("startTime").getAsLong() >= since) mileage += t.get("distance").getAsFloat();
        }
        car.addProperty("mileage", round(mileage));
        car.addProperty("mpg", km > 0 ? round(litres * 100 / km) : 0);
        if (!mine.isEmpty()) {
            JsonObject last = mine.get(mine.size() - 1);
            car.add("lastTripRecord", last);
            car.addProperty("lastCheckTime", last.get("endTime").getAsLong());
        }
        return car;
    }

    /** → Insurance {isJoin, money, amountMoney}: no account has joined a plan here (joining is a web page). */
    private JsonElement plan(Call c) {
        c.user();
        JsonObject r = new JsonObject();
        r.addProperty("isJoin", false);
        r.addProperty("money", 0);
        r.addProperty("amountMoney", 0);
        return r;
    }

    /**
     * RequestPage {id, top} → [TripRecord]: one row a week (Monday to Sunday, Beijing time) with the
     * sums of its trips, newest first; id = the week's first day (epoch days), paging goes below id.
     */
    private JsonElement weekly(Call c) {
        Map<Long, List<JsonObject>> weeks = group(c, true);
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> w : weeks.entrySet()) {
            if (!inPage(c, w.getKey(), out)) continue;
            long start = w.getKey() * Catalogue.DAY_S - offset(w.getKey());
            JsonObject r = sum(w.getValue());
            r.addProperty("id", w.getKey());
            r.addProperty("startTime", start);
            r.addProperty("endTime", start + 7 * Catalogue.DAY_S - 1);
            r.addProperty("url", "https://m.honeycar.example/box/weekly.html?week="
                    + LocalDate.ofEpochDay(w.getKey()));
            out.add(r);
        }
        return out;
    }

    /** RequestPage {id, top} → [{daySummary {id (epoch day), date (s)}, tripList}], newest day first. */
    private JsonElement history(Call c) {
        Map<Long, List<JsonObject>> days = group(c, false);
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> d : days.entrySet()) {
            if (!inPage(c, d.getKey(), out)) continue;
            JsonObject summary = new JsonObject();
            summary.addProperty("id", d.getKey());
            summary.addProperty("date", d.getKey() * Catalogue.DAY_S - offset(d.getKey()));
            JsonArray list = new JsonArray();
            for (int i = d.getValue().size() - 1; i >= 0; i--) list.add(d.getValue().get(i));
            JsonObject r = new JsonObject();
            r.add("daySummary", summary);
            r.add("tripList", list);
            out.add(r);
        }
        return out;
    }

    /** The caller's trips by week or by day (epoch day of its first day in Beijing), newest first. */
    private Map<Long, List<JsonObject>> group(Call c, boolean byWeek) {
        Accounts.Account a = c.user();
        Map<Long, List<JsonObject>> out = new TreeMap<>((x, y) -> Long.compare(y, x));
        for (JsonObject t : trips.getOrDefault(a.id, new ArrayList<>())) {
            LocalDate day = Instant.ofEpochSecond(t.get("startTime").getAsLong()).atZone(Catalogue.ZONE).toLocalDate();
            if (byWeek) day = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            out.computeIfAbsent(day.toEpochDay(), k -> new ArrayList<>()).add(t);
        }
        return out;
    }

    /** Whether a row of that id belongs to the page asked for ({id: last id shown or 0, top}). */
    private static boolean inPage(Call c, long id, JsonArray out) {
        long below = c.obj().get("id").getAsLong();
        return (below <= 0 || id < below) && out.size() < c.obj().get("top").getAsInt();
    }

    /** Seconds Beijing is ahead of UTC at the start of that day. */
    private static long offset(long epochDay) {
        return Catalogue.ZONE.getRules().getOffset(LocalDate.ofEpochDay(epochDay).atStartOfDay()).getTotalSeconds();
    }

    private static JsonObject sum(List<JsonObject> list) {
        float distance = 0, duration = 0, gallon = 0, cost = 0;
        for (JsonObject t : list) {
            distance += t.get("distance").getAsFloat();
            duration += t.get("duration").getAsFloat();
            gallon += t.get("gallon").getAsFloat();
            cost += t.get("cost").getAsFloat();
        }
        JsonObject r = new JsonObject();
        r.addProperty("distance", round(distance));
        r.addProperty("duration", duration);
        r.addProperty("gallon", round(gallon));
        r.addProperty("cost", round(cost));
        r.addProperty("mpg", distance > 0 ? round(gallon * 100 / distance) : 0);
        return r;
    }

    /** {dtc: [code]} → {section: [DTC {dtc, category, brand, define, description}]} from "dtcCodes". */
    private JsonElement dtc(Call c) {
        JsonObject r = new JsonObject();
        for (JsonElement e : c.obj().getAsJsonArray("dtc")) {
            String code = e.getAsString().trim().toUpperCase();
            if (code.isEmpty()) continue;
            JsonObject found = null;
            for (JsonElement d : data.getAsJsonArray("dtcCodes")) {
                if (d.getAsJsonObject().get("dtc").getAsString().equals(code)) found = d.getAsJsonObject().deepCopy();
            }
            if (found == null) {
                found = new JsonObject();
                found.addProperty("dtc", code);
                found.addProperty("section", OTHER_SECTION);
                found.addProperty("category", code.startsWith("P") ? "动力系统" : code.startsWith("B") ? "车身"
                        : code.startsWith("C") ? "底盘" : "网络通讯");
                found.addProperty("brand", "通用");
                found.addProperty("define", "未收录的故障码");
                found.addProperty("description", "请到维修店用专业设备进一步检测");
            }
            String section = found.remove("section").getAsString();
            if (!r.has(section)) r.add(section, new JsonArray());
            boolean twice = false;
            for (JsonElement d : r.getAsJsonArray(section)) twice |= d.getAsJsonObject().get("dtc").getAsString().equals(code);
            if (!twice) r.getAsJsonArray(section).add(found);
        }
        return r;
    }

    /**
     * {cityCode} → City {isenable, engineLength, frameLength} (99 = any length, 0 = not asked). A
     * municipality may come as its province code (110000 for 110100, as PeccancyFragment stores it).
     */
    private JsonObject city(String code) {
        code = cityOf(code);
        JsonObject r = new JsonObject();
        r.addProperty("isenable", 0);
        r.addProperty("engineLength", 0);
        r.addProperty("frameLength", 0);
        for (JsonElement e : data.getAsJsonArray("weizhangCities")) {
            JsonObject city = e.getAsJsonObject();
            if (!city.get("cityCode").getAsString().equals(code)) continue;
            r.addProperty("isenable", 1);
            r.add("engineLength", city.get("engineLength"));
            r.add("frameLength", city.get("frameLength"));
        }
        return r;
    }

    /**
     * {carNo, engineNo, frameNo, cityCode} → [Peccancy]: the violations in that city of the car in
     * "weizhangCars" whose engine number and VIN end with the numbers given (as long as the city
     * asks); overdue fine 3% of the fine a day after 15 days, at most the fine; the agency fee only
     * for violations without points. Every money field is in fen (Peccancy's getters give yuan).
     */
    private JsonElement violations(Call c) {
        c.user();
        String code = cityOf(c.str("cityCode")), carNo = c.str("carNo").trim().toUpperCase();
        String engineNo = c.str("engineNo").trim().toUpperCase(), frameNo = c.str("frameNo").trim().toUpperCase();
        JsonObject city = city(code);
        if (city.get("isenable").getAsInt() == 0) throw new RpcError(HoneyCarServer.FAILED, "该城市暂不支持违章查询");
        check(city.get("engineLength").getAsInt(), engineNo, "发动机号", "");
        check(city.get("frameLength").getAsInt(), frameNo, "车架号", "后");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("weizhangCars")) {
            JsonObject car = e.getAsJsonObject();
            if (!car.get("carNo").getAsString().equals(carNo)) continue;
            if (!car.get("engineNo").getAsString().endsWith(engineNo) || !car.get("vin").getAsString().endsWith(frameNo)) {
                throw new RpcError(HoneyCarServer.FAILED, "车辆信息与车牌号不符，请核对发动机号和车架号");
            }
            LocalDate today = LocalDate.now(Catalogue.ZONE);
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            for (JsonElement v : car.getAsJsonArray("violations")) {
                JsonObject in = v.getAsJsonObject();
                if (!in.get("cityCode").getAsString().equals(code)) continue;
                LocalDateTime time = LocalDateTime.parse(in.get("time").getAsString(), f);
                float fine = in.get("fine").getAsFloat() * 100;
                int points = in.get("points").getAsInt();
                long late = ChronoUnit.DAYS.between(time.toLocalDate(), today) - 15;
                JsonObject p = new JsonObject();
                p.add("id", in.get("id"));
                p.addProperty("chePaiHaoMa", carNo);
                p.add("cheJiaHao", car.get("vin"));
                p.add("weiFaSheJiang", in.get("time"));
                p.add("weiFaDiZhi", in.get("address"));
                p.add("weiFaXinWeiDaiMa", in.get("code"));
                p.add("weiFaXinWeiMingCheng", in.get("name"));
                p.addProperty("faKuanJinHe", fine);
                p.addProperty("deductPoint", points);
                p.addProperty("overdueFine", late > 0 ? Math.min(fine, Math.round(fine * 0.03f * late)) : 0);
                p.addProperty("daiBanFei", points == 0 ? data.get("weizhangAgencyFee").getAsFloat() * 100 : 0);
                p.add("orderState", in.get("state"));
                p.add("cityName", in.get("cityName"));
                p.addProperty("province", carNo.substring(0, 1));
                out.add(p);
            }
        }
        return out;
    }

    private static String cityOf(String code) {
        return code.endsWith("0000") ? code.substring(0, 2) + "0100" : code;
    }

    /** A number the city asks for: any length (99) but not empty, or exactly its last `length` characters. */
    private static void check(int length, String value, String name, String last) {
        if (length == 99 && value.isEmpty()) throw new RpcError(HoneyCarServer.FAILED, "请输入" + name);
        if (length > 0 && length != 99 && value.length() != length) {
            throw new RpcError(HoneyCarServer.FAILED, "请输入" + name + last + length + "位");
        }
    }

    private static float round(float v) {
        return Math.round(v * 100) / 100f;
    }
}
