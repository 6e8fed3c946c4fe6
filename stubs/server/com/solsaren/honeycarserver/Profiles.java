// Part of the replacement for the app's server (see HoneyCarServer): the user's own profile (name,
// signature, gender, birthday, city, avatar), the licence photos sent for review, and photos a web page
// uploads. Photos are kept in memory and served back (GET) at the address the method answers.
package com.solsaren.honeycarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

final class Profiles {
    /** License.state: 2 = under review (the app's "认证中"). */
    private static final int UNDER_REVIEW = 2;
    private final JsonObject data;
    /** Photos by path ("/photos/NAME"); HoneyCarServer answers GET on these paths. */
    private final Map<String, byte[]> photos;
    private int nextPhoto = 1;

    Profiles(JsonObject data, Map<String, byte[]> photos) {
        this.data = data;
        this.photos = photos;
    }

    void register(Map<String, Method> m) {
        m.put("user.commit_user", this::commitUser);
        m.put("user.commit_avatar", c -> {
            Accounts.Account a = c.user();
            String url = store(c, a, c.params.getAsJsonArray().get(0).getAsString(), "jpg");
            a.user.addProperty("avatar", url);
            return new JsonPrimitive(url);
        });
        m.put("user.commit_car_license", c -> commitLicense(c, "carLicense"));
        m.put("user.commit_driving_license", c -> commitLicense(c, "drivingLicense"));
        m.put("user.commit_photo", c -> new JsonPrimitive(store(c, c.user(), c.str("content"),
                "png".equals(c.str("type")) ? "png" : "jpg")));
    }

    /**
     * [ {screenName?, signature?, gender (1 male, 2 female)?, birthday (s)?, cityCode?} ]: checks all,
     * then stores them. → {fuelEvent} the first time the profile holds every field of "profileReward".
     */
    private JsonElement commitUser(Call c) {
        Accounts.Account a = c.user();
        JsonObject in = c.params.getAsJsonArray().get(0).getAsJsonObject();
        if (in.has("screenName")) {
            String name = in.get("screenName").getAsString().trim();
            if (name.isEmpty()) throw new RpcError(HoneyCarServer.FAILED, "昵称不能为空");
            if (name.getBytes(Charset.forName("GBK")).length > 16) {
                throw new RpcError(HoneyCarServer.FAILED, "昵称长度最大不能超过16字");
            }
            in.addProperty("screenName", name);
        }
        if (in.has("gender") && in.get("gender").getAsInt() != 1 && in.get("gender").getAsInt() != 2) {
            throw new RpcError(HoneyCarServer.BAD_PARAMS, "参数错误");
        }
        if (in.has("birthday") && in.get("birthday").getAsLong() * 1000 > System.currentTimeMillis()) {
            throw new RpcError(HoneyCarServer.FAILED, "生日不能晚于今天");
        }
        for (String k : new String[] {"screenName", "signature", "gender", "birthday", "cityCode"}) {
            if (in.has(k)) a.user.add(k, in.get(k));
        }
        JsonObject r = new JsonObject();
        JsonObject honor = a.user.getAsJsonObject("honor");
        JsonObject reward = data.getAsJsonObject("profileReward");
        if (!honor.get("setting").getAsBoolean() && filled(a.user, reward)) {
            honor.addProperty("setting", true);
            r.add("fuelEvent", Cars.reward(a, reward));
        }
        return r;
    }

    /** Whether each of the reward's "fields" holds a value (not "", 0 or absent). */
    private static boolean filled(JsonObject user, JsonObject reward) {
        for (JsonElement f : reward.getAsJsonArray("fields")) {
            JsonElement v = user.get(f.getAsString());
            if (v == null || v.isJsonNull() || v.getAsString().isEmpty() || v.getAsString().matches("0(\\.0*)?")) {
                return false;
            }
        }
        return true;
    }

    /** {content: base64 JPEG} → License {image, message, state}: stored, under review. */
    private JsonElement commitLicense(Call c, String key) {
        Accounts.Account a = c.user();
        JsonObject license = new JsonObject();
        license.addProperty("image", store(c, a, c.str("content"), "jpg"));
        license.addProperty("state", UNDER_REVIEW);
        license.add("message", data.get("licenceReviewMessage"));
        a.user.add(key, license);
        return license;
    }

    /** Keeps the base64 photo; → its address on this server (from the Host the app called). */
    private String store(Call c, Accounts.Account a, String base64, String ext) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw new RpcError(HoneyCarServer.FAILED, "图片上传失败，请重新选择图片");
        String path = "/photos/" + a.id + "-" + nextPhoto++ + "." + ext;
        photos.put(path, bytes);
        return "http://" + c.header("Host") + path;
    }
}
