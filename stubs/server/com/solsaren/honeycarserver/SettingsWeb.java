// Part of the replacement for the app's server (see HoneyCarServer): the settings' trade password, and the
// web pages the server hands out (folders under stubs/server/h5/), with the offline package (config.json and
// a zip built from the page's folder) of each page the data file's "h5Packages" lists. The game's server, which
// the anti-theft push's two choices call (stealN.counter, stealN.ignore), is not rebuilt: a plain stand-in
// answers them here.
package com.solsaren.honeycarserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsaren.honeycarserver.HoneyCarServer.Call;
import com.solsaren.honeycarserver.HoneyCarServer.Method;
import com.solsaren.honeycarserver.HoneyCarServer.RpcError;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingsWeb {
    private static final File PAGES = new File("stubs/server/h5");
    private final JsonObject packages;
    /** The trade password's hash per account. */
    private final Map<Accounts.Account, String> tradePass = new HashMap<>();

    SettingsWeb(JsonObject data) {
        packages = data.getAsJsonObject("h5Packages");
    }

    void register(Map<String, Method> m) {
        m.put("account.change_trade_pass", this::changeTradePass);
        m.put("stealN.counter", c -> steal(c, "counter"));
        m.put("stealN.ignore", c -> steal(c, "ignore"));
    }

    /**
     * {oldPass, newPass}: oldPass is the trade password, or the login password while no trade password is set
     * (an account without a login password has nothing to check).
     */
    private JsonElement changeTradePass(Call c) {
        Accounts.Account a = c.user();
        String old = tradePass.containsKey(a) ? tradePass.get(a) : a.passHash;
        if (old != null && !old.equals(Accounts.hash(a, c.str("oldPass")))) {
            throw new RpcError(HoneyCarServer.FAILED, "原始密码错误");
        }
        if (!c.str("newPass").matches("[a-zA-Z0-9]{3,15}")) {
            throw new RpcError(HoneyCarServer.FAILED, "新密码格式有误，请输入3-15位字母或数字");
        }
        boolean first = !tradePass.containsKey(a);
        tradePass.put(a, Accounts.hash(a, c.str("newPass")));
        a.user.addProperty("isSetTradePass", true);
        return new JsonPrimitive(first ? "支付密码设置成功" : "支付密码修改成功");
    }

    /** {stealToken}: the game server's plain stand-in answers the token it was given and the choice made. */
    private static JsonElement steal(Call c, String choice) {
        JsonObject r = new JsonObject();
        r.addProperty("stealToken", c.str("stealToken"));
        r.addProperty("choice", choice);
        return r;
    }

    /** The address of page folder NAME on the server at base, or null when there is no such page. */
    String pageUrl(String base, String name) {
        return new File(PAGES, name + "/index.html").isFile() ? base + "/h5/" + name + "/index.html" : null;
    }

    /**
     * GET /h5/NAME/FILE: a file of the page's folder; for a packaged page also config.json
     * {version, downloadForAndroid, project} and NAME.zip (NAME/ with the folder's files and that config.json).
     */
    void get(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        byte[] out = null;
        String type = "text/html; charset=utf-8";
        if (path.length == 4 && path[1].equals("h5") && new File(PAGES, path[2]).isDirectory()) {
            String name = path[2];
            File folder = new File(PAGES, name);
            if (packages.has(name) && path[3].equals("config.json")) {
                out = config(name).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (packages.has(name) && path[3].equals(name + ".zip")) {
                out = zip(name, folder);
                type = "application/zip";
            } else if (new File(folder, path[3]).isFile() && !path[3].startsWith(".")) {
                out = Files.readAllBytes(new File(folder, path[3]).toPath());
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private JsonObject config(String name) {
        JsonObject c = new JsonObject();
        c.add("version", packages.get(name));
        c.addProperty("downloadForAndroid", name + ".zip");
        c.addProperty("project", name);
        return c;
    }

    private byte[] zip(String name, File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : folder.listFiles()) {
                if (!f.isFile()) continue;
                zip.putNextEntry(new ZipEntry(name + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.putNextEntry(new ZipEntry(name + "/config.json"));
            zip.write(config(name).toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
