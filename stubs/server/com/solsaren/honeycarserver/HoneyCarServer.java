// Replaces the app's server (https://api.honeycar.example), which can't be had: a small JSON-RPC 2.0
// server that keeps its data in memory and does the work of each method the app calls. Fixed catalogue
// data comes from stubs/server/honeycar-data.json. Tests start it in-process; so does the start command.
package com.solsaren.honeycarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers POST on any path (the app uses /jsonrpc, /game, /projects and the "realm" path a web page
 * names): one JSON-RPC request or a batch (array in, array out, ids kept). The login token comes in
 * the HTTP header "token". GET of an uploaded photo's path answers the photo.
 */
public class HoneyCarServer {
    /** Error codes the app handles: -32002 shows its re-login dialog, -32100 its forced-update dialog; others are toasted as they are. */
    static final int NOT_LOGGED_IN = -32002, NEED_UPDATE = -32100, FAILED = -32001, BAD_PARAMS = -32602;

    /** One method: reads the call's params (and user), returns the result. */
    interface Method {
        JsonElement call(Call c);
    }

    /** An error reply; its message is shown to the user. */
    static class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its params, and the caller's login when the method needs one. */
    final class Call {
        final JsonElement params;
        final String token;
        private final Headers headers;

        Call(JsonElement params, Headers headers) {
            this.params = params;
            this.headers = headers;
            token = headers.getFirst("token");
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        Accounts.Account user() {
            Accounts.Account a = token == null ? null : accounts.byToken(token);
            if (a == null) throw new RpcError(NOT_LOGGED_IN, "登录已失效，请重新登录");
            return a;
        }

        JsonObject obj() {
            return params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        }

        String str(String key) {
            JsonElement e = obj().get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    final Accounts accounts;
    private final SettingsWeb settingsWeb;
    private final Map<String, Method> methods = new HashMap<>();
    /** The lowest app version (HTTP header "version") still served: the release's minVersionCode. */
    private final int minVersion;
    /** Photos the app uploaded, by path; answered to GET (the addresses the upload methods give). */
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Reads the catalogue from stubs/server/honeycar-data.json (relative to the working directory). */
    public HoneyCarServer() {
        try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/honeycar-data.json"),
                StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            minVersion = data.getAsJsonObject("release").get("minVersionCode").getAsInt();
            accounts = new Accounts(data);
            accounts.register(methods);
            new Catalogue(data).register(methods);
            new HomePages(data).register(methods);
            new Cars(data).register(methods);
            new Profiles(data, photos).register(methods);
            settingsWeb = new SettingsWeb(data);
            settingsWeb.register(methods);
            new Orders(data).register(methods);
            new Business(data).register(methods);
            new Box(data).register(methods);
            new Friends(data, accounts).register(methods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on a free port of 127.0.0.1; returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The address of the server's web page NAME (a folder under stubs/server/h5/), or null. */
    public String pageUrl(String name) {
        return settingsWeb.pageUrl("http://127.0.0.1:" + http.getAddress().getPort(), name);
    }

    /** The last SMS code sent to a mobile and not yet used, or null (what the user reads off the phone). */
    public synchronized String smsCode(String mobile) {
        return accounts.smsCode(mobile);
    }

    /** A test's own grant: an income (or, negative, an expense) in yuan of the mobile's user at a time (ms). */
    public synchronized void addFund(String mobile, long time, float yuan, String desc) {
        HomePages.record(accounts.byMobile(mobile), time, yuan, desc);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] photo = "GET".equals(ex.getRequestMethod()) ? photos.get(ex.getRequestURI().getPath()) : null;
            if (photo != null) {
                ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg");
                ex.sendResponseHeaders(200, photo.length);
                ex.getResponseBody().write(photo);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                settingsWeb.get(ex);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            JsonElement reply = reply(new String(body.toByteArray(), StandardCharsets.UTF_8), ex.getRequestHeaders());
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonElement reply(String body, Headers headers) {
        JsonElement in;
        try {
            in = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            return error(JsonNull.INSTANCE, -32700, "请求格式错误");
        }
        if (!in.isJsonArray()) return one(in, headers);
        JsonArray out = new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) out.add(one(e, headers));
        return out.size() == 0 ? error(JsonNull.INSTANCE, -32600, "请求格式错误") : out;
    }

    private JsonObject one(JsonElement req, Headers headers) {
        if (!req.isJsonObject() || !req.getAsJsonObject().has("method")) {
            return error(JsonNull.INSTANCE, -32600, "请求格式错误");
        }
        JsonObject r = req.getAsJsonObject();
        JsonElement id = r.has("id") ? r.get("id") : JsonNull.INSTANCE;
        String name = r.get("method").getAsString();
        Method m = methods.get(name);
        if (m == null) return error(id, -32601, "不支持的方法：" + name);
        // An app below the lowest served version may only ask for the update (app.check_version).
        String version = headers.getFirst("version");
        if (version != null && Integer.parseInt(version.trim()) < minVersion && !"app.check_version".equals(name)) {
            return error(id, NEED_UPDATE, "当前版本已停止使用，请更新到最新版本");
        }
        try {
            JsonElement result = m.call(new Call(r.get("params"), headers));
            JsonObject out = envelope(id);
            out.add("result", result == null ? JsonNull.INSTANCE : result.deepCopy());
            return out;
        } catch (RpcError e) {
            return error(id, e.code, e.getMessage());
        } catch (IllegalStateException | UnsupportedOperationException | ClassCastException
                | NumberFormatException | NullPointerException e) {
            return error(id, BAD_PARAMS, "参数错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(id, -32603, "服务器繁忙，请稍后再试");
        }
    }

    private static JsonObject envelope(JsonElement id) {
        JsonObject out = new JsonObject();
        out.addProperty("jsonrpc", "2.0");
        out.add("id", id);
        return out;
    }

    private static JsonObject error(JsonElement id, int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject out = envelope(id);
        out.add("error", e);
        return out;
    }
}
