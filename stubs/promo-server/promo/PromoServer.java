// Stand-in for the app's promo server, which can't be reached from here: a small working
// replacement that answers the app's config POST (form fields app_tag, app_version,
// device_locale) with the promo JSON kept in promo.json beside this file, and serves the more-apps
// icons of icons/. Start: java stubs/promo-server/promo/PromoServer.java [port] [promo.json]
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PromoServer {
    /** The form of each config request received, oldest first. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private volatile Path data;

    public PromoServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/get_header", this::answerConfig);
        server.createContext("/icons/", this::answerIcon);
    }

    public PromoServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves another promo file from now on. */
    public void setData(Path data) {
        this.data = data;
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        requests.add(form);
        System.out.println("promo request " + exchange.getRequestMethod() + " " + form);
        send(exchange, "application/json", Files.readAllBytes(data));
    }

    private void answerIcon(HttpExchange exchange) throws IOException {
        String name = Path.of(exchange.getRequestURI().getPath()).getFileName().toString();
        Path icon = data.resolveSibling("icons").resolve(name);
        if (!Files.isRegularFile(icon)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", Files.readAllBytes(icon));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = args.length > 1 ? Path.of(args[1]) : Path.of("stubs/promo-server/promo.json");
        new PromoServer(port, data).start();
        System.out.println("promo server on localhost:" + port + " serving " + data);
    }
}
