// Stand-in for the app's image feed server, which can't be had here. It serves a folder laid out
// as <imagetype>/<category>/<image files> on the two endpoints that native-lib names. Start it
// (port 80 needs root) with:
//   java stubs/feed/imagefeed/ImageFeedServer.java stubs/feed/images 80
package imagefeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST of category and imagetype, on /getbackground or /getstickers, answers
 * {"success":1,"data":[{"imgid","imgtitle","thumburl","fullurl"}...]} with one entry per image in
 * that folder (title: the file name without extension), or {"success":0} where it holds none.
 * /files/<imagetype>/<category>/<file> serves the files.
 */
public class ImageFeedServer {
    private final HttpServer server;
    private final Path root;

    public ImageFeedServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getbackground", this::list);
        server.createContext("/getstickers", this::list);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new ImageFeedServer(Paths.get(args[0]), port);
        System.out.println("Image feed on http://127.0.0.1:" + port + " serving " + args[0]);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String type = form.getOrDefault("imagetype", "");
        String category = form.getOrDefault("category", "");
        File[] files = root.resolve(type).resolve(category).toFile().listFiles(
                f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)"));
        StringBuilder data = new StringBuilder();
        if (files != null) {
            Arrays.sort(files);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"
                    + encode(type) + "/" + encode(category) + "/";
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                String url = json(base + encode(name));
                data.append(i == 0 ? "" : ",").append("{\"imgid\":\"").append(i + 1)
                        .append("\",\"imgtitle\":").append(json(name.substring(0, name.lastIndexOf('.'))))
                        .append(",\"thumburl\":").append(url).append(",\"fullurl\":").append(url).append('}');
            }
        }
        String answer = data.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + data + "]}";
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (path.startsWith(root) && Files.isRegularFile(path)) {
            send(exchange, 200, Files.probeContentType(path), Files.readAllBytes(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String encode(String part) {
        return URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
