/*
 * Part of the stand-in backend (see StandInServer): the files it serves, from stubs/files/ under
 * the request's path (icons under desktop/funcicon/, the QR image, web pages, PDF and APK files).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class FileRoutes {
    private static final Path ROOT = Paths.get("stubs/files").toAbsolutePath().normalize();

    /** Serves the file under stubs/files at the request's path; false when there is none. */
    static boolean handle(HttpExchange exchange, String path) throws IOException {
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
}
