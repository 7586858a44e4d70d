/*
 * Stand-in for the app's backend, which is not available here: one small HTTP server on 127.0.0.1
 * that keeps real state, seeded from stubs/standin-data.json, and computes each reply from the
 * request. It listens on the port of the app's settings (desktop_url in res/values/strings.xml).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static StandInServer running;

    final Gson gson = new Gson();
    final JsonObject data;
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once, on the port of the app's desktop_url; later calls hand back the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"desktop_url\">http://127.0.0.1:(\\d+)/").matcher(strings);
            if (!m.find()) {
                throw new IOException("no desktop_url on 127.0.0.1 in strings.xml");
            }
            running = new StandInServer(Integer.parseInt(m.group(1)));
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (FileRoutes.handle(exchange, path)) {
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String reply;
        int status = 200;
        try {
            if (path.equals("/system/getSysLst.do")) {
                reply = sysList();
            } else {
                status = 404;
                reply = "no such address: " + path;
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = String.valueOf(e.getMessage());
        }
        send(exchange, status, reply.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** The MutualAuth system list: each system's key and auth code. */
    private String sysList() {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "0");
        JsonArray list = new JsonArray();
        for (var e : data.getAsJsonArray("systems")) {
            list.add(e);
        }
        reply.add("sysLst", list);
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
