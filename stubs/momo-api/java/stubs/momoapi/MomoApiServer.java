// Stands in for the Momo game API server (the HTTP API at BaseAPI.GAMEAPIURL that the game SDK talks to): it serves the API paths on 127.0.0.1 from the users in momo-users.json, keeping accounts, codes, tokens and uploads in memory.
package stubs.momoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is a form POST; every API reply is {"ec":0|code,"em":"..","data":{..}} with HTTP
 * 200, except /2/user/center, which answers an HTML page. Tokens are checked on verify, bind,
 * friends, user list and game-ex; unknown or revoked tokens get 30403. Logs (device log, server
 * info, statistics, crash, heartbeat, location) are accepted and kept as received.
 */
public class MomoApiServer {

    private static final String DATA_FILE = "/momo-users.json";
    private static final String[] USER_FIELDS = {"momoid", "name", "sex", "age", "birthday", "city", "big_r",
            "photos", "constellation", "vip_level"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    // appid -> {"secret", "debug", "ad"}
    private final Map<String, JSONObject> apps = new HashMap<>();
    // momoid -> the user's record from the data file, or a guest account made here
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    // token -> momoid; a revoked token is removed
    private final Map<String, String> tokens = new HashMap<>();
    // one-time guest code -> guest momoid
    private final Map<String, String> guestCodes = new HashMap<>();
    // the Momo app's auth code -> momoid (from the data file, reusable)
    private final Map<String, String> authCodes = new HashMap<>();
    // kid (device id) -> guest momoid
    private final Map<String, String> guestByKid = new HashMap<>();
    // guest momoid -> the Momo momoid it is bound to
    private final Map<String, String> boundTo = new HashMap<>();
    // momoid -> game-ex content
    private final Map<String, String> gameEx = new HashMap<>();
    // token -> game server info
    private final Map<String, String> serverInfo = new HashMap<>();
    // path -> raw form bodies, in arrival order
    private final Map<String, List<String>> received = new HashMap<>();
    private int nextGuestId = 200001;

    private MomoApiServer() throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MomoApiServer start() {
        try {
            return new MomoApiServer();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the Momo API stand-in", e);
        }
    }

    /** For example "http://127.0.0.1:41234". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The raw form bodies POSTed to the path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> bodies = received.get(path);
        return bodies == null ? Collections.emptyList() : new ArrayList<>(bodies);
    }

    /** The decoded forms POSTed to the path, oldest first. */
    public synchronized List<Map<String, String>> receivedForms(String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (String body : received(path)) {
            forms.add(parseForm(body));
        }
        return forms;
    }

    /** Sets the ad that /2/game/ad answers for the app (JSON text); null means the app has no ad. */
    public synchronized void setAd(String appid, String adJson) {
        JSONObject app = apps.get(appid);
        if (app == null) {
            throw new IllegalArgumentException("unknown appid " + appid);
        }
        try {
            if (adJson == null) {
                app.remove("ad");
            } else {
                app.put("ad", new JSONObject(adJson));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) {
        MomoApiServer server = start();
        System.out.println(server.baseUrl());
    }

    // ---- data

    private void loadData() throws IOException {
        String text;
        try (InputStream in = MomoApiServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " is not on the class path");
            }
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        try {
            JSONObject data = new JSONObject(text);
            JSONObject appsJson = data.getJSONObject("apps");
            for (java.util.Iterator<String> it = appsJson.keys(); it.hasNext(); ) {
                String appid = it.next();
                apps.put(appid, appsJson.getJSONObject(appid));
            }
            JSONArray userArray = data.getJSONArray("users");
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject user = userArray.getJSONObject(i);
                String momoid = user.getString("momoid");
                users.put(momoid, user);
                if (user.has("token")) {
                    tokens.put(user.getString("token"), momoid);
                }
                JSONArray codes = user.optJSONArray("auth_codes");
                for (int j = 0; codes != null && j < codes.length(); j++) {
                    authCodes.put(codes.getString(j), momoid);
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad " + DATA_FILE, e);
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            }
            if ("/2/user/center".equals(path)) {
                send(exchange, 200, "text/html; charset=utf-8", userCenter(form));
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                JSONObject data = answer(path, form);
                if (data == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "no such path");
                    return;
                }
                reply.put("ec", 0).put("em", "").put("data", data);
            } catch (ApiError e) {
                reply.put("ec", e.code).put("em", e.getMessage()).put("data", new JSONObject());
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** The reply's data for the path, or null for an unknown path. */
    private synchronized JSONObject answer(String path, Map<String, String> form) throws ApiError, JSONException {
        switch (path) {
        case "/2/auth/guest":
            return guest(form);
        case "/2/auth/access_token":
            return accessToken(form);
        case "/2/auth/unauth":
            app(form);
            // a guest's token is also its quick-login token, which the SDK keeps for the next login
            if (!isGuest(user(form))) {
                tokens.remove(form.get("token"));
            }
            return new JSONObject();
        case "/2/auth/verify":
            return verify(form);
        case "/2/auth/bind":
            return bind(form);
        case "/2/auth/bind_guest_token":
            return bindGuestToken(form);
        case "/2/debug/domain":
            return new JSONObject().put("debug", app(form).optBoolean("debug", false));
        case "/2/game/ad": {
            JSONObject ad = app(form).optJSONObject("ad");
            return ad == null ? new JSONObject() : new JSONObject(ad.toString());
        }
        case "/2/dc/fake_verify":
            app(form);
            serverInfo.put(form.getOrDefault("token", ""), form.getOrDefault("server", ""));
            return new JSONObject();
        case "/2/log":
        case "/2/log/statis":
        case "/2/log/crash":
        case "/2/heartbeat":
        case "/2/location":
            app(form);
            return new JSONObject();
        case "/2/relation/friends":
            return friends(form);
        case "/2/user/list":
            return userList(form);
        case "/2/gameex/update":
            app(form);
            gameEx.put(user(form), form.getOrDefault("content", ""));
            return new JSONObject();
        case "/2/gameex/list":
            return gameExList(form);
        default:
            return null;
        }
    }

    // ---- auth

    private JSONObject guest(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        String kid = form.getOrDefault("kid", "");
        if (kid.isEmpty()) {
            throw new ApiError(40102, "kid missing");
        }
        String momoid = guestByKid.get(kid);
        if (momoid == null) {
            momoid = String.valueOf(nextGuestId++);
            users.put(momoid, new JSONObject()
                    .put("momoid", momoid).put("name", "游客" + momoid).put("sex", "").put("age", 0)
                    .put("birthday", "").put("city", "").put("big_r", 0).put("photos", new JSONArray())
                    .put("constellation", "").put("vip_level", 0).put("guest", true));
            guestByKid.put(kid, momoid);
        }
        String code = randomString();
        guestCodes.put(code, momoid);
        return new JSONObject().put("code", code);
    }

    private JSONObject accessToken(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        String code = form.getOrDefault("code", "");
        String momoid = guestCodes.remove(code);
        if (momoid == null) {
            momoid = authCodes.get(code);
        }
        if (momoid == null) {
            throw new ApiError(40105, "code invalid");
        }
        return new JSONObject().put("token", newToken(momoid));
    }

    private JSONObject verify(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        String momoid = user(form);
        return new JSONObject().put("user", publicUser(momoid)).put("login_code", randomString())
                .put("user_type", userType(momoid));
    }

    private JSONObject bind(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        String guest = user(form);
        if (!isGuest(guest)) {
            throw new ApiError(30021, "not a guest account");
        }
        String momo = tokens.get(form.getOrDefault("momo_token", ""));
        if (momo == null || isGuest(momo)) {
            throw new ApiError(30404, "momo token invalid");
        }
        if (boundTo.containsKey(guest)) {
            throw new ApiError(30020, "guest already bound");
        }
        if (boundTo.containsValue(momo)) {
            throw new ApiError(30008, "momo account already bound");
        }
        boundTo.put(guest, momo);
        return new JSONObject().put("user", publicUser(guest));
    }

    private JSONObject bindGuestToken(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        String session = form.getOrDefault("session", "");
        if (!isGuest(session)) {
            throw new ApiError(40106, "session invalid");
        }
        return new JSONObject().put("token", newToken(session));
    }

    // ---- users

    private JSONObject friends(Map<String, String> form) throws ApiError, JSONException {
        String appid = appid(form);
        // a bound guest has the friends of the Momo account it is bound to
        String momoid = user(form);
        momoid = boundTo.getOrDefault(momoid, momoid);
        boolean authorized = !"0".equals(form.getOrDefault("authorized", "1"));
        JSONArray list = new JSONArray();
        JSONArray friendIds = users.get(momoid).optJSONArray("friends");
        for (int i = 0; friendIds != null && i < friendIds.length(); i++) {
            JSONObject friend = users.get(friendIds.getString(i));
            if (friend != null && hasAuthorized(friend, appid) == authorized) {
                list.put(publicUser(friendIds.getString(i)));
            }
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject userList(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        user(form);
        JSONArray list = new JSONArray();
        for (String id : ids(form)) {
            if (users.containsKey(id)) {
                list.put(publicUser(id));
            }
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject gameExList(Map<String, String> form) throws ApiError, JSONException {
        app(form);
        user(form);
        JSONArray list = new JSONArray();
        for (String id : ids(form)) {
            if (gameEx.containsKey(id)) {
                list.put(new JSONObject().put("momoid", id).put("content", gameEx.get(id)));
            }
        }
        return new JSONObject().put("list", list);
    }

    private synchronized String userCenter(Map<String, String> form) {
        String momoid = tokens.get(form.getOrDefault("token", ""));
        if (momoid == null || !apps.containsKey(form.getOrDefault("appid", ""))) {
            return "<html><body><h1>个人中心</h1><p>请先登录</p></body></html>";
        }
        JSONObject user = users.get(momoid);
        return "<html><body><h1>个人中心</h1><p>" + escape(user.optString("name")) + "</p><p>ID: "
                + escape(momoid) + "</p></body></html>";
    }

    // ---- helpers

    private String appid(Map<String, String> form) throws ApiError {
        String appid = form.getOrDefault("appid", "");
        if (!apps.containsKey(appid)) {
            throw new ApiError(40103, "appid invalid");
        }
        return appid;
    }

    private JSONObject app(Map<String, String> form) throws ApiError {
        return apps.get(appid(form));
    }

    /** The momoid of the form's token; 30403 when it is unknown or revoked. */
    private String user(Map<String, String> form) throws ApiError {
        String momoid = tokens.get(form.getOrDefault("token", ""));
        if (momoid == null) {
            throw new ApiError(30403, "token invalid");
        }
        return momoid;
    }

    private boolean isGuest(String momoid) {
        JSONObject user = users.get(momoid);
        return user != null && user.optBoolean("guest", false);
    }

    /** 1 guest, 2 bound guest, 3 Momo user. */
    private int userType(String momoid) {
        if (!isGuest(momoid)) {
            return 3;
        }
        return boundTo.containsKey(momoid) ? 2 : 1;
    }

    private static boolean hasAuthorized(JSONObject user, String appid) throws JSONException {
        JSONArray appids = user.optJSONArray("authorized_apps");
        for (int i = 0; appids != null && i < appids.length(); i++) {
            if (appid.equals(appids.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The USER JSON the API sends: only the public fields of the record. */
    private JSONObject publicUser(String momoid) throws JSONException {
        JSONObject record = users.get(momoid);
        JSONObject user = new JSONObject();
        for (String field : USER_FIELDS) {
            if (record.has(field)) {
                user.put(field, record.get(field));
            }
        }
        return user;
    }

    private static List<String> ids(Map<String, String> form) {
        List<String> ids = new ArrayList<>();
        for (String id : form.getOrDefault("ids", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private String newToken(String momoid) {
        String token = randomString();
        tokens.put(token, momoid);
        return token;
    }

    private String randomString() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
