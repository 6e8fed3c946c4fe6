// Part of the replacement for the app's server (see HoneyCarServer): the car catalogue of
// honeycar-data.json ("carBrands": brands → series by maker → trims by model year) and each user's
// own car, committed a field at a time.
package com.solsaren.honeycarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Cars {
    /** Car fields the user types in (GeneralUpdateFragment's keys, and buyDate). */
    private static final String[] TYPED = {"carNo", "vin", "engineNo", "buyDate"};
    private final JsonObject data;
    /** Accounts that have had the fuel for their first complete car (brand, series and trim). */
    private final Set<Integer> carRewarded = new HashSet<>();

    Cars(JsonObject data) {
        this.data = data;
    }

    void register(Map<String, Method> m) {
        m.put("resource.query_car_crop_and_serise", this::series);
        m.put("resource.query_car_trim", this::trims);
        m.put("user.commit_car", this::commitCar);
    }

    /** {brandName} → {maker: {seriesId: seriesName}}; {} for a brand the catalogue doesn't have. */
    private JsonElement series(Call c) {
        JsonObject r = new JsonObject();
        for (JsonElement b : data.getAsJsonArray("carBrands")) {
            if (!b.getAsJsonObject().get("name").getAsString().equals(c.str("brandName"))) continue;
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
                JsonObject series = s.getAsJsonObject();
                String corp = series.get("corp").getAsString();
                if (!r.has(corp)) r.add(corp, new JsonObject());
                r.getAsJsonObject(corp).add(series.get("id").getAsString(), series.get("name"));
            }
        }
        return r;
    }

    /** {seriseId} → {year: {trimId: trimName}}; {} for a series the catalogue doesn't have. */
    private JsonElement trims(Call c) {
        JsonObject r = new JsonObject();
        for (JsonElement b : data.getAsJsonArray("carBrands")) {
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
                if (!s.getAsJsonObject().get("id").getAsString().equals(c.str("seriseId"))) continue;
                for (JsonElement t : s.getAsJsonObject().getAsJsonArray("trims")) {
                    JsonObject trim = t.getAsJsonObject();
                    String year = trim.get("year").getAsString();
                    if (!r.has(year)) r.add(year, new JsonObject());
                    r.getAsJsonObject(year).add(trim.get("id").getAsString(), trim.get("name"));
                }
            }
        }
        return r;
    }

    /**
     * [ {trimId?, carNo?, vin?, engineNo?, buyDate?} ]: stores the fields given in the user's car; a
     * trimId sets brand, series, year, trim and the displacement from the catalogue. → {displacement,
     * fuelEvent (the first time the car has a trim)}.
     */
    private JsonElement commitCar(Call c) {
        Accounts.Account a = c.user();
        JsonObject in = c.params.getAsJsonArray().get(0).getAsJsonObject();
        JsonObject trim = null;
        if (in.has("trimId")) {
            trim = trim(in.get("trimId").getAsString());
            if (trim == null) throw new RpcError(HoneyCarServer.FAILED, "车款不存在，请重新选择");
        }
        for (String k : TYPED) {
            if (!in.has(k)) continue;
            if (k.equals("buyDate")) a.car.addProperty(k, in.get(k).getAsLong());
            else a.car.addProperty(k, in.get(k).getAsString().trim().toUpperCase());
        }
        if (trim != null) {
            for (String k : new String[] {"brandId", "brandName", "seriseId", "seriseName", "trimYear", "trimId", "trimName"}) {
                a.car.add(k, trim.get(k));
            }
            a.user.add("displacement", trim.get("displacement"));
        }
        JsonObject r = new JsonObject();
        r.add("displacement", a.user.get("displacement"));
        if (a.car.has("trimId") && carRewarded.add(a.id)) {
            r.add("fuelEvent", reward(a, data.getAsJsonObject("carReward")));
        }
        return r;
    }

    /** The trim of that id with its brand's and series' ids and names (Car keys), or null. */
    private JsonObject trim(String id) {
        for (JsonElement b : data.getAsJsonArray("carBrands")) {
            JsonObject brand = b.getAsJsonObject();
            for (JsonElement s : brand.getAsJsonArray("series")) {
                JsonObject series = s.getAsJsonObject();
                for (JsonElement t : series.getAsJsonArray("trims")) {
                    JsonObject trim = t.getAsJsonObject();
                    if (!trim.get("id").getAsString().equals(id)) continue;
                    JsonObject r = new JsonObject();
                    r.add("brandId", brand.get("id"));
                    r.add("brandName", brand.get("name"));
                    r.add("seriseId", series.get("id"));
                    r.add("seriseName", series.get("name"));
                    r.add("trimYear", trim.get("year"));
                    r.add("trimId", trim.get("id"));
                    r.add("trimName", trim.get("name"));
                    r.add("displacement", trim.get("displacement"));
                    return r;
                }
            }
        }
        return null;
    }

    /** Gives the user the fuel of a reward row {fuel, desc}; → the FuelEvent {fuel, desc} the app shows. */
    static JsonObject reward(Accounts.Account a, JsonObject row) {
        float fuel = row.get("fuel").getAsFloat();
        HomePages.record(a, System.currentTimeMillis(), fuel, row.get("desc").getAsString());
        JsonObject event = new JsonObject();
        event.addProperty("fuel", fuel);
        event.add("desc", row.get("desc"));
        return event;
    }
}
