/*
 * Serves each request on a thread of a cached pool: serve routes by path to Api for /api/, to the
 * feed built from a bundled XML resource, to item pages parsed back out of that feed, or to
 * solid-colour 160×90 PNGs made on the fly. A RuntimeException while handling becomes a 500 JSON
 * body with error_code and response_string, and the exchange is closed in every case.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The backend replacement: the project's own small stand-in for the app's server (not that
 * server), on the JDK's HTTP server at 127.0.0.1. It serves every endpoint of the app's
 * Preferences.CFG_API_* under the same path as the default URL (see Api), the lockscreen content
 * feed at /feed/rss.xml with its item pages /feed/item/N and images /feed/image/N.png, and the
 * carrier logo /topup/operator.png. Its state lives in memory in this object (see Store) and is
 * gone when it stops.
 */
public final class BackendServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final String baseUrl;

    private BackendServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.api = new Api(new Store(), baseUrl);
    }

    /** Starts a server on 127.0.0.1 at the port; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool();
            http.setExecutor(pool);
            BackendServer server = new BackendServer(http, pool);
            http.createContext("/", server::serve);
            http.start();
            System.out.println("backend: listening on " + server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example http://127.0.0.1:18080 */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs a server on port 18080, or the port given as the first argument, until killed. */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/api/")) {
                JsonObject answer = api.handle(path, requestObject(exchange, body), query(exchange.getRequestURI().getRawQuery()));
                if (answer == null) {
                    send(exchange, 404, "application/json; charset=utf-8", error(404, "No such endpoint"));
                } else {
                    System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> error_code "
                            + (answer.has("error_code") ? answer.get("error_code") : "-"));
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            } else if (path.equals("/feed/rss.xml")) {
                send(exchange, 200, "application/rss+xml; charset=utf-8", feed());
            } else if (path.matches("/feed/item/\\d+")) {
                String page = itemPage(Integer.parseInt(path.substring("/feed/item/".length())));
                if (page == null) send(exchange, 404, "text/plain; charset=utf-8", "not found");
                else send(exchange, 200, "text/html; charset=utf-8", page);
            } else if (path.matches("/feed/image/\\d+\\.png")) {
                int n = Integer.parseInt(path.replaceAll("\\D", ""));
                sendBytes(exchange, 200, "image/png", png(Color.getHSBColor((n * 0.17f) % 1f, 0.5f, 0.9f)));
            } else if (path.equals("/topup/operator.png")) {
                sendBytes(exchange, 200, "image/png", png(new Color(0x1e, 0x88, 0xe5)));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", error(500, "Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    /** The JSON body of a POST; an empty object for a GET or an empty body. */
    private static JsonObject requestObject(HttpExchange exchange, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if ("GET".equals(exchange.getRequestMethod()) || text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonSyntaxException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) q.put(URLDecoder.decode(pair, "UTF-8"), "");
                else q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return q;
    }

    /** feed.xml with each {base} in it replaced by this server's base URL. */
    private String feed() {
        return new String(Store.resource("/backend/data/feed.xml"), StandardCharsets.UTF_8).replace("{base}", baseUrl);
    }

    /** A small HTML page for the feed's n-th item (1-based), or null when there is none. */
    private String itemPage(int n) {
        try {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(feed().getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("item");
            if (n < 1 || n > items.getLength()) return null;
            Element item = (Element) items.item(n - 1);
            String title = escape(item.getElementsByTagName("title").item(0).getTextContent());
            String description = escape(item.getElementsByTagName("description").item(0).getTextContent());
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><img src=\"" + baseUrl + "/feed/image/" + n + ".png\" alt=\"\"><p>" + description
                    + "</p></body></html>";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String error(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("response_string", text);
        return o.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        sendBytes(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
