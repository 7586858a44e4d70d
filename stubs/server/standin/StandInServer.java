/*
 * Stand-in for the app's backend, which is not available here: one small HTTP server on 127.0.0.1
 * that keeps real state, seeded from stubs/standin-data.json (its top comment lists the seed users),
 * and computes each reply from the request. It listens on the port of the app's settings
 * (desktop_url in res/values/strings.xml) and serves:
 * - the login server (LoginRoutes): user lookup, SMS codes, login, Uname tokens, user areas, short links;
 * - the desktop server (DeskActions): JSON actions posted to /unidesk/service.do (beta: /unidesk-beta/);
 * - files under stubs/files (FileRoutes) and the MutualAuth system list.
 * SMS codes go to an outbox, printed and readable through latestCode(); reset() reloads the seed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static boolean started;
    private static int port;

    /** A reply computed from the request's parameters (query and form) and body. */
    interface Route {
        JsonElement reply(Map<String, String> params, String body) throws Exception;
    }

    /** A refused request: its text goes back to the client in the reply the caller reads. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    final Map<String, Route> routes = new HashMap<>();
    final AtomicLong nextId = new AtomicLong(10000);
    final String server;
    JsonObject data;
    /** each user area's desktop ("staffId/areaCode"): styleType, pId, categoryList, deleted, push, seen, dropped */
    Map<String, JsonObject> pages;
    /** the SMS codes sent: staffId, areaCode, phoneNum, code, time */
    List<JsonObject> outbox;
    List<JsonObject> logs;
    Map<String, JsonObject> devices;

    private StandInServer(int port) throws IOException {
        server = "http://127.0.0.1:" + port;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        load();
        new LoginRoutes(this);
        DeskActions desk = new DeskActions(this);
        routes.put("/unidesk/service.do", desk::dispatch);
        routes.put("/unidesk-beta/service.do", desk::dispatch);
        routes.put("/standin/reset", (p, b) -> {
            load();
            return new JsonObject();
        });
        routes.put("/standin/outbox", (p, b) -> {
            JsonObject reply = new JsonObject();
            for (JsonObject sms : outbox) {
                if (sms.get("staffId").getAsString().equals(p.get("to")) || sms.get("phoneNum").getAsString().equals(p.get("to"))) {
                    reply.add("code", sms.get("code"));
                }
            }
            return reply;
        });
        http.createContext("/", this::handle);
        // a pool: MutualAuth, used while a request is served, asks this server for its system list
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Starts the server once, on the port of the app's desktop_url. When a server of another class
     * loader (e.g. a Robolectric sandbox) already listens there, that one serves.
     */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"desktop_url\">http://127.0.0.1:(\\d+)/").matcher(strings);
        if (!m.find()) {
            throw new IOException("no desktop_url on 127.0.0.1 in strings.xml");
        }
        port = Integer.parseInt(m.group(1));
        try {
            new StandInServer(port);
        } catch (BindException e) {
            // the server of another class loader of this JVM
        }
        started = true;
    }

    /** Puts the state back to the seed: users, desktops, logs; the outbox is emptied. */
    public static void reset() throws IOException {
        call("/standin/reset");
    }

    /** The last SMS code sent to a staff id or phone number, or null. */
    public static String latestCode(String to) throws IOException {
        JsonElement code = JsonParser.parseString(call("/standin/outbox?to=" + URLEncoder.encode(to, "UTF-8")))
                .getAsJsonObject().get("code");
        return code == null ? null : code.getAsString();
    }

    private static String call(String path) throws IOException {
        start();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private synchronized void load() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(seed.replace("{server}", server)).getAsJsonObject();
        pages = new HashMap<>();
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonElement a : u.getAsJsonObject().getAsJsonArray("areas")) {
                JsonObject area = a.getAsJsonObject();
                JsonObject page = data.getAsJsonObject("desktop").deepCopy();
                page.add("styleType", area.get("styleType"));
                page.add("pId", area.get("pId"));
                page.add("seen", new JsonArray());
                page.add("dropped", JsonParser.parseString("{\"categoryId\": 0, \"groupList\": []}"));
                JsonArray cates = new JsonArray();
                cates.addAll(page.getAsJsonArray("categoryList"));
                cates.addAll(page.getAsJsonArray("deleted"));
                cates.add(page.get("push"));
                for (JsonElement c : cates) {
                    for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groupList")) {
                        for (JsonElement i : g.getAsJsonObject().getAsJsonArray("funcTmpInstList")) {
                            fill(i.getAsJsonObject(), i.getAsJsonObject());
                        }
                    }
                }
                DeskActions.normalize(cates);
                pages.put(str(u, "staffId") + "/" + str(area, "areaCode"), page);
            }
        }
        outbox = new ArrayList<>();
        logs = new ArrayList<>();
        devices = new LinkedHashMap<>();
    }

    /**
     * Gives a tile the fields of its template (funcId) that it does not set itself, or those of the
     * template's instance type (insttypeId).
     */
    JsonObject fill(JsonObject inst, JsonObject from) {
        JsonObject t = template(from.get("funcId").getAsInt());
        JsonObject type = new JsonObject();
        if (t.has("reInstType") && from.has("insttypeId")) {
            for (JsonElement e : t.getAsJsonArray("reInstType")) {
                if (str(e, "insttypeId").equals(str(from, "insttypeId"))) {
                    type = e.getAsJsonObject();
                }
            }
        }
        inst.add("funcId", t.get("funcId"));
        for (String key : new String[] {"insttypeId", "showSize", "bgColor", "clickUrl", "defShowUrl", "serviceCode",
                "serviceParam", "clientUri", "bindAccountServiceCode", "appDownloadAddress"}) {
            String value = str(from, key).isEmpty() ? str(type, key).isEmpty() ? str(t, key) : str(type, key) : str(from, key);
            inst.addProperty(key, value);
        }
        if (str(inst, "appDownloadAddress").isEmpty()) {
            inst.addProperty("appDownloadAddress", str(t, "appDownloadAddressAndroid"));
        }
        inst.addProperty("instName", str(from, "instName").isEmpty() ? str(type, "insttypeName").isEmpty()
                ? str(t, "funcName") : str(type, "insttypeName") : str(from, "instName"));
        inst.add("funcName", t.get("funcName"));
        inst.add("paramFormat", t.get("paramFormat"));
        inst.add("isRepeat", t.get("isRepeat"));
        inst.add("reInstType", t.get("reInstType"));
        inst.addProperty("iconName", t.get("funcId").getAsInt() + ".png");
        return inst;
    }

    JsonObject template(int funcId) {
        for (JsonElement t : data.getAsJsonArray("templates")) {
            if (t.getAsJsonObject().get("funcId").getAsInt() == funcId) {
                return t.getAsJsonObject();
            }
        }
        throw new Refusal("模板不存在: " + funcId);
    }

    /** The seed users (one per staff id and phone; a repeat staff has several) with this staff id. */
    List<JsonObject> users(String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (str(u, key).equals(value)) {
                found.add(u.getAsJsonObject());
            }
        }
        return found;
    }

    /** The user of a staff id in an area (any of its areas when areaCode is empty), or null. */
    JsonObject user(String staffId, String areaCode) {
        for (JsonObject u : users("staffId", staffId)) {
            if (areaCode == null || areaCode.isEmpty() || area(u, areaCode) != null) {
                return u;
            }
        }
        return null;
    }

    static JsonObject area(JsonObject user, String areaCode) {
        for (JsonElement a : user.getAsJsonArray("areas")) {
            if (str(a, "areaCode").equals(areaCode)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** The text of a member, "" when it is missing or null. */
    static String str(JsonElement json, String key) {
        JsonElement e = json.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (FileRoutes.handle(exchange, path)) {
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        String reply;
        int status = 200;
        try {
            if (path.equals("/system/getSysLst.do")) {
                reply = sysList();
            } else if (routes.containsKey(path)) {
                // one request at a time, apart from the system list that MutualAuth may ask for meanwhile
                synchronized (this) {
                    reply = routes.get(path).reply(params, body).toString();
                }
            } else {
                status = 404;
                reply = "no such address: " + path;
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e.getMessage());
        }
        send(exchange, status, reply.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The MutualAuth system list: each system's key and auth code. */
    private String sysList() {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "0");
        reply.add("sysLst", data.getAsJsonArray("systems"));
        return reply.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
