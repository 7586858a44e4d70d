/*
 * Part of the stand-in backend (see StandInServer): the files it serves, from stubs/files/ under
 * the request's path (icons under desktop/funcicon/, the QR image, web pages, PDF and APK files),
 * and the picture upload of the web pages (kept in memory and served back at the address it replies).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FileRoutes {
    private static final Path ROOT = Paths.get("stubs/files").toAbsolutePath().normalize();
    private static final String UPLOAD = "/ecs_imageserver/imageserver/uploadPicture.do";
    /** Uploaded pictures by the address they are served at. */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /** Serves the file under stubs/files at the request's path; false when there is none. */
    static boolean handle(HttpExchange exchange, String path) throws IOException {
        if (UPLOAD.equals(path) && "POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 200, upload(exchange).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            return true;
        }
        if (uploads.containsKey(path)) {
            StandInServer.send(exchange, 200, uploads.get(path), "image/jpeg");
            return true;
        }
        Path file = ROOT.resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            return false;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        StandInServer.send(exchange, 200, Files.readAllBytes(file), type);
        return true;
    }

    /** The multipart upload: fields SystemId and upload (a JPEG); replies what was stored. */
    private static String upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String systemId = null;
        byte[] picture = null;
        for (String part : body.split("--" + type.replaceAll(".*boundary=", ""))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, end);
            String value = part.substring(end + 4, part.length() - 2);
            if (headers.contains("name=\"SystemId\"")) {
                systemId = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"upload\"")) {
                picture = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        JsonObject reply = new JsonObject();
        if (systemId == null || systemId.isEmpty() || picture == null || picture.length < 2
                || picture[0] != (byte) 0xFF || picture[1] != (byte) 0xD8) {
            reply.addProperty("resultCode", "1");
            reply.addProperty("resultMsg", "SystemId and a JPEG upload are required");
            return reply.toString();
        }
        String address = "/ecs_imageserver/upload/" + systemId + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(address, picture);
        reply.addProperty("resultCode", "0");
        reply.addProperty("SystemId", systemId);
        reply.addProperty("fileSize", picture.length);
        reply.addProperty("fileUrl", address);
        return reply.toString();
    }
}
