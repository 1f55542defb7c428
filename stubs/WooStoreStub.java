/*
 * Serves orders from a JSON file over HTTP on loopback for the order list, single-order and notify
 * routes, and returns WooCommerce-style JSON errors. Its synchronized methods keep the order list
 * consistent between request handling and callers of order.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the restaurant's WooCommerce store (a server that can't be had here). It serves
 * what the app calls, from orders loaded from a JSON file (WooCommerce order JSON):
 * GET /wp-json/wc/v3/orders (per_page, page), GET and PUT /wp-json/wc/v3/orders/{id}, and the
 * store plugin's POST /notify/processingOrder?id=&estimated_time= (Basic auth), which it records.
 * Every wc/v3 call must carry the consumer_key/consumer_secret it was started with.
 * Run: java -cp gson.jar stubs/WooStoreStub.java PORT ORDERS.json KEY SECRET
 */
public final class WooStoreStub {
    private static final String ORDERS = "/wp-json/wc/v3/orders";

    private final List<JsonObject> orders = new ArrayList<>();
    private final String key;
    private final String secret;
    private final HttpServer server;
    /** Each notification received: order id and estimated minutes. */
    public final List<long[]> notifications = Collections.synchronizedList(new ArrayList<>());

    private WooStoreStub(int port, Path ordersFile, String key, String secret) throws IOException {
        for (JsonElement e : JsonParser.parseString(Files.readString(ordersFile)).getAsJsonArray()) {
            orders.add(e.getAsJsonObject());
        }
        this.key = key;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the store on 127.0.0.1 (port 0 picks a free one). */
    public static WooStoreStub start(int port, Path ordersFile, String key, String secret) throws IOException {
        return new WooStoreStub(port, ordersFile, key, secret);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The order with this id as the store now holds it, or null. */
    public synchronized JsonObject order(long id) {
        for (JsonObject o : orders) {
            if (o.get("id").getAsLong() == id) return o;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/notify/processingOrder") && method.equals("POST")) {
                notify(ex, query);
            } else if (path.startsWith(ORDERS)) {
                // Credentials are accepted only as query parameters, unlike WooCommerce, which
                // also takes them as HTTP Basic auth.
                if (!key.equals(query.get("consumer_key")) || !secret.equals(query.get("consumer_secret"))) {
                    send(ex, 401, error("woocommerce_rest_cannot_view", "Sorry, you cannot list resources."));
                } else if (path.equals(ORDERS) && method.equals("GET")) {
                    list(ex, query);
                } else {
                    one(ex, path.substring(ORDERS.length() + 1), method);
                }
            } else {
                send(ex, 404, error("rest_no_route", "No route was found matching the URL and request method."));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("rest_invalid_param", String.valueOf(e.getMessage())));
        }
    }

    private synchronized void list(HttpExchange ex, Map<String, String> query) throws IOException {
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        // Orders come back in file order with no X-WP-Total headers, unlike WooCommerce, which
        // lists newest first by default and sends those totals.
        for (int i = (page - 1) * perPage; i < Math.min(orders.size(), page * perPage); i++) out.add(orders.get(i));
        send(ex, 200, out);
    }

    private synchronized void one(HttpExchange ex, String id, String method) throws IOException {
        JsonObject order = order(Long.parseLong(id));
        if (order == null) {
            send(ex, 404, error("woocommerce_rest_shop_order_invalid_id", "Invalid ID."));
        } else if (method.equals("GET")) {
            send(ex, 200, order);
        } else if (method.equals("PUT")) {
            JsonObject updates = JsonParser.parseString(body(ex)).getAsJsonObject();
            // Only status is applied, unlike WooCommerce, which also applies the other order
            // fields sent.
            if (updates.has("status")) order.add("status", updates.get("status"));
            send(ex, 200, order);
        } else {
            send(ex, 404, error("rest_no_route", "No route was found matching the URL and request method."));
        }
    }

    private synchronized void notify(HttpExchange ex, Map<String, String> query) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        body(ex);
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, error("unauthorized", "Invalid credentials."));
            return;
        }
        long id = Long.parseLong(query.get("id"));
        long minutes = Long.parseLong(query.get("estimated_time"));
        if (order(id) == null) {
            send(ex, 404, error("invalid_order", "Order " + id + " not found."));
            return;
        }
        notifications.add(new long[] {id, minutes});
        System.out.println("WooStoreStub: notified customer of order " + id + ": ready in " + minutes + " min");
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        send(ex, 200, ok);
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        WooStoreStub store = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3]);
        System.out.println("WooStoreStub: " + store.orders.size() + " orders on http://127.0.0.1:" + store.port());
    }
}
