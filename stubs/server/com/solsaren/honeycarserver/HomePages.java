// Part of the replacement for the app's server (see HoneyCarServer): the pages the home feed and the
// "me" tab open: rob-oil activities, games, return-oil goods, Taobao items, the user's tasks and the
// user's fund history (kept per user; the sign-up gift is its first entry).
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class HomePages {
    private static final long MINUTE_MS = 60 * 1000;
    private final JsonObject data;

    HomePages(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("fuel.query_activity_list", c -> activities(System.currentTimeMillis()));
        m.put("game.query_list", c -> data.getAsJsonArray("games").deepCopy());
        m.put("fuel.query_good_list", c -> data.getAsJsonArray("returnOilGoods").deepCopy());
        m.put("atb.get_items", this::taobaoItems);
        m.put("fuel.query_task_list", this::tasks);
        m.put("fuel.query_history", this::history);
    }

    /** A new account's first fund entry: the data file's sign-up gift. */
    static void signUpGift(Accounts.Account a, JsonObject data) {
        JsonObject gift = data.getAsJsonObject("signUpGift");
        record(a, System.currentTimeMillis(), gift.get("fund").getAsFloat(), gift.get("desc").getAsString());
    }

    /** Records an income (or, negative, an expense) in yuan at a time (ms); fund, income and expenses follow. */
    static void record(Accounts.Account a, long time, float yuan, String desc) {
        JsonObject entry = new JsonObject();
        entry.addProperty("time", time);
        entry.addProperty("fuel", yuan);
        entry.addProperty("desc", desc);
        a.fundLog.add(entry);
        a.fund += yuan;
        if (yuan >= 0) {
            a.income += yuan;
        } else {
            a.expenses -= yuan;
        }
    }

    /**
     * → [ActivityEntity{type, detail}]. Each activity begins "startsIn" minutes from now (rounded
     * down to the minute, so activities given the same start share it) and lasts "minutes"; its
     * participants grow with the time gone, each taking "share" of the "total".
     */
    private JsonArray activities(long now) {
        long base = now - now % MINUTE_MS;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("robOilActivities")) {
            JsonObject row = e.getAsJsonObject();
            long begin = base + row.get("startsIn").getAsLong() * MINUTE_MS;
            long end = begin + row.get("minutes").getAsLong() * MINUTE_MS;
            int total = row.get("total").getAsInt(), share = row.get("share").getAsInt();
            double gone = Math.min(1, Math.max(0, (now - begin) / (double) (end - begin)));
            int participants = (int) (total / share * gone);
            JsonObject detail = new JsonObject();
            for (String k : new String[] {"activityId", "title", "summary", "thumbnail", "url", "level", "stars"}) {
                detail.add(k, row.get(k));
            }
            detail.addProperty("beginTime", begin);
            detail.addProperty("endTime", end);
            detail.addProperty("total", total);
            detail.addProperty("participants", participants);
            detail.addProperty("winners", participants);
            detail.addProperty("remaining", total - participants * share);
            JsonObject activity = new JsonObject();
            activity.add("type", row.get("type"));
            activity.add("detail", detail);
            out.add(activity);
        }
        return out;
    }

    /** {keyword, page_no (from 1), page_size} → TaoBaoModel {items: {aitaobao_item: [items whose title holds the keyword]}}. */
    private JsonElement taobaoItems(Call c) {
        String keyword = c.str("keyword").trim();
        int pageNo = c.obj().get("page_no").getAsInt(), pageSize = c.obj().get("page_size").getAsInt();
        if (pageNo < 1 || pageSize < 1) throw new IllegalStateException();
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("taobaoItems")) {
            if (e.getAsJsonObject().get("title").getAsString().contains(keyword)) found.add(e);
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            page.add(found.get(i).deepCopy());
        }
        JsonObject items = new JsonObject();
        items.add("aitaobao_item", page);
        items.addProperty("total_results", found.size());
        JsonObject r = new JsonObject();
        r.add("items", items);
        return r;
    }

    /** → [Task{description, fuel (cents), targetType}]: the tasks whose "honor" the user has not earned yet. */
    private JsonElement tasks(Call c) {
        JsonObject honor = c.user().user.getAsJsonObject("honor");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            JsonElement key = task.remove("honor");
            if (key == null || !honor.get(key.getAsString()).getAsBoolean()) out.add(task);
        }
        return out;
    }

    /**
     * RequestPage {id, top} → {summary: Fuel{fund (cents)}, dayList: [DayDetail]}: the user's days
     * with entries, newest first, each with its entries (newest first) and their sum. A day's id
     * is its date's day number (Beijing time); a page holds the top days before the id sent (0 =
     * from the newest).
     */
    private JsonElement history(Call c) {
        Accounts.Account a = c.user();
        int beginId = c.obj().get("id").getAsInt(), top = c.obj().get("top").getAsInt();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : a.fundLog) entries.add(e.getAsJsonObject());
        entries.sort(Comparator.comparingLong(e -> e.get("time").getAsLong()));
        TreeMap<Long, JsonObject> days = new TreeMap<>();
        for (JsonObject entry : entries) {
            long time = entry.get("time").getAsLong();
            long id = Instant.ofEpochMilli(time).atZone(Catalogue.ZONE).toLocalDate().toEpochDay();
            if (beginId > 0 && id >= beginId) continue;
            JsonObject day = days.get(id);
            if (day == null) {
                day = new JsonObject();
                day.addProperty("id", id);
                day.addProperty("date", Instant.ofEpochMilli(time).atZone(Catalogue.ZONE).toLocalDate().atStartOfDay(Catalogue.ZONE)
                        .toInstant().toEpochMilli());
                day.addProperty("fund", 0f);
                day.addProperty("gain", 0f);
                day.addProperty("loss", 0f);
                day.add("detailList", new JsonArray());
                days.put(id, day);
            }
            float fuel = entry.get("fuel").getAsFloat();
            String sum = fuel >= 0 ? "gain" : "loss";
            day.addProperty("fund", day.get("fund").getAsFloat() + fuel);
            day.addProperty(sum, day.get(sum).getAsFloat() + Math.abs(fuel));
            JsonObject detail = entry.deepCopy();
            detail.addProperty("action", sum);
            day.getAsJsonArray("detailList").add(detail);
        }
        JsonArray dayList = new JsonArray();
        for (JsonObject day : days.descendingMap().values()) {
            if (dayList.size() == top) break;
            JsonArray details = day.getAsJsonArray("detailList");
            JsonArray newestFirst = new JsonArray();
            for (int i = details.size() - 1; i >= 0; i--) newestFirst.add(details.get(i));
            day.add("detailList", newestFirst);
            dayList.add(day);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("fund", a.fund * 100);
        JsonObject r = new JsonObject();
        r.add("summary", summary);
        r.add("dayList", dayList);
        return r;
    }
}
