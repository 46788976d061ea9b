/*
 * Backend replacement for the Belrinia buyer app (GitHub issue 8).
 *
 * One small HTTP server (JDK com.sun.net.httpserver + Gson) that stands in for the app's backend
 * (api/BuyerService, Retrofit 1, under /general and /buyer) and for the outside place services the
 * app calls: Google geocoding under /maps/api, the HERE geocoder under /here/geocoder/6.2 and HERE
 * autosuggest under /here/places (the base URLs in res/values/strings.xml point here). All state is
 * kept in memory and is built from the JSON files in stubs/backend/data; the pictures that the catalogue
 * names are plain placeholder images in data/images. Nothing leaves the machine:
 * sign-in OTPs and e-mail PINs are printed to stdout (and readable through lastOtp / lastEmailPin),
 * and payments are only recorded.
 *
 * Alone:      mvn -q test-compile exec:java -Dexec.mainClass=com.belrinia.stubs.BackendServer -Dexec.classpathScope=test
 *             (optional first argument: port; -Dbackend.data=DIR for another data folder)
 * In tests:   BackendServer.start(8089); ... BackendServer.reset(); ... BackendServer.stop();
 *
 * Test hooks are served under /admin (see registerAdmin) and wrapped by the static methods below, so
 * they also work when the server was started by another class loader (Robolectric sandboxes) or by
 * the command above.
 */
package com.belrinia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static BackendServer running;

    private final int port;
    private final HttpServer http;          // null when another class loader owns the server
    private final List<Route> routes = new ArrayList<>();
    private final Path dataDir;
    private State state;

    private BackendServer(int port, HttpServer http, Path dataDir) {
        this.port = port;
        this.http = http;
        this.dataDir = dataDir;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the server on localhost:port, or returns the one already running there. */
    public static synchronized BackendServer start(int port) {
        if (running != null && running.port == port && (running.http != null || isOurs(port))) {
            return running;
        }
        stop();
        Path data = dataDir();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            if (!isOurs(port)) {
                throw new IllegalStateException("Port " + port + " is taken by another program", e);
            }
            log("using the backend replacement already running on port " + port);
            running = new BackendServer(port, null, data);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BackendServer server = new BackendServer(port, http, data);
        server.state = State.load(data);
        AccountRoutes.register(server);
        ShopRoutes.register(server);
        OrderRoutes.register(server);
        PlacesRoutes.register(server);
        server.registerAdmin();
        http.createContext("/", server::handle);
        http.createContext("/images/", server::image);
        http.setExecutor(null);
        http.start();
        log("listening on http://localhost:" + port + " (data: " + data + ")");
        running = server;
        return server;
    }

    /** Stops the server this class loader started (a server owned elsewhere is only forgotten). */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            running.http.stop(0);
            log("stopped");
        }
        running = null;
    }

    public int port() { return port; }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT));
        log("test accounts: 9876543210 / asha.rao@example.in, 9123456780 / vikram.reddy@example.in (OTPs and PINs are printed here)");
        Thread.currentThread().join();
    }

    private static Path dataDir() {
        String configured = System.getProperty("backend.data");
        if (configured != null) {
            return Paths.get(configured).toAbsolutePath();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/backend/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/backend/data not found; run from the project folder or set -Dbackend.data");
    }

    // ------------------------------------------------------------------ test hooks (over /admin)

    /** Drops all sessions, buyers' changes, carts and orders and reloads the data files. */
    public static void reset() { admin("/admin/reset"); }

    /** The last OTP sent to a mobile number (10 digits), or null. */
    public static String lastOtp(String mobile) { return field(admin("/admin/otp/" + enc(mobile)), "otp"); }

    /** The last sign-in PIN sent to an e-mail address, or null. */
    public static String lastEmailPin(String email) { return field(admin("/admin/pin/" + enc(email)), "pin"); }

    /** Signs a buyer in by mobile number (creating the account if new) and returns the access token. */
    public static String signIn(String mobile) { return field(admin("/admin/signin/" + enc(mobile)), "token"); }

    /** Moves an order (by _id or readable oid) to pending, delivering, delivered or failed. */
    public static void setOrderStatus(String orderId, String status) { admin("/admin/order/" + enc(orderId) + "/status/" + enc(status)); }

    /** Sets a shop setting of store.json's config (until reset), e.g. msg, open, latestVersion; value is JSON. */
    public static void setConfig(String name, String jsonValue) { admin("/admin/config/" + enc(name) + "/" + enc(jsonValue)); }

    /** Switches maintenance mode: every backend call then answers 503 with "maintenance": true. */
    public static void setMaintenance(boolean on) { admin("/admin/maintenance/" + on); }

    /** Switches the loyalty programme off (no membership tiers, until reset) or back on (the tiers of the data file). */
    public static void setLoyaltyProgram(boolean on) { admin("/admin/loyalty/" + on); }

    /** Switches a network outage on or off: every call outside /admin then has its connection closed without a reply. */
    public static void setOffline(boolean on) { admin("/admin/offline/" + on); }

    /** A warehouse item as JSON, in the shape AddorEditCartItemActivity takes as its extra. */
    public static String warehouseItemJson(String warehouseItemId) { return admin("/admin/item/" + enc(warehouseItemId)); }

    /** The cart of the buyer with this mobile number, as a JSON array of cart items (CartItem). */
    public static String cartJson(String mobile) { return admin("/admin/cart/" + enc(mobile)); }

    private static String admin(String path) { return call(running != null ? running.port : DEFAULT_PORT, path); }

    private static String call(int port, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IllegalStateException(path + " -> " + status + " " + body);
            }
            return body;
        } catch (IOException e) {
            throw new UncheckedIOException("backend replacement not reachable on port " + port, e);
        }
    }

    private static boolean isOurs(int port) {
        try {
            return call(port, "/admin/ping").contains("belrinia-backend");
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String field(String json, String name) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private void registerAdmin() {
        get("/admin/ping", r -> map("server", "belrinia-backend", "port", port));
        get("/admin/reset", r -> {
            state = State.load(dataDir);
            return map("code", "OK", "msg", "State reloaded");
        });
        get("/admin/otp/{mobile}", r -> map("mobile", r.p("mobile"), "otp", r.st.lastOtp.get(r.p("mobile"))));
        get("/admin/pin/{email}", r -> map("email", r.p("email"), "pin", r.st.lastPin.get(r.p("email").toLowerCase())));
        get("/admin/signin/{mobile}", r -> map("token", r.st.signInByMobile(r.p("mobile"))));
        get("/admin/order/{id}/status/{status}", r -> r.st.setOrderStatus(r.p("id"), r.p("status")));
        get("/admin/config/{name}/{value}", r -> {
            r.st.cfg.add(r.p("name"), com.google.gson.JsonParser.parseString(r.p("value")));
            return r.st.cfg;
        });
        get("/admin/maintenance/{on}", r -> {
            r.st.maintenance = Boolean.parseBoolean(r.p("on"));
            return map("maintenance", r.st.maintenance);
        });
        get("/admin/offline/{on}", r -> map("offline", r.st.offline = Boolean.parseBoolean(r.p("on"))));
        get("/admin/loyalty/{on}", r -> {
            r.st.memberships = Boolean.parseBoolean(r.p("on")) ? State.load(dataDir).memberships : new com.google.gson.JsonArray();
            return map("tiers", r.st.memberships.size());
        });
        get("/admin/item/{id}", r -> r.st.item(r.p("id")));
        get("/admin/cart/{mobile}", r -> {
            Model.Buyer buyer = r.st.buyerByMobile(r.p("mobile"));
            failIf(buyer == null, 404, "BUYER_NOT_FOUND", "No buyer with mobile " + r.p("mobile"));
            return buyer.cart;
        });
    }

    // ------------------------------------------------------------------ routing

    interface Handler { Object handle(Req request) throws Exception; }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.substring(1).split("/");
            this.handler = handler;
        }

        Map<String, String> match(String[] segments) {
            if (segments.length != pattern.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    void get(String pattern, Handler handler) { routes.add(new Route("GET", pattern, handler)); }

    void post(String pattern, Handler handler) { routes.add(new Route("POST", pattern, handler)); }

    private void handle(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        if (state.offline && !exchange.getRequestURI().getPath().startsWith("/admin/")) {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> no reply (offline)");
            exchange.close();
            return;
        }
        int status = 200;
        Object reply;
        try {
            synchronized (this) {
                reply = dispatch(new Req(exchange, state));
            }
        } catch (ApiError e) {
            status = e.status;
            reply = e.body;
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            status = 400;
            reply = map("code", "BAD_REQUEST", "msg", "Malformed request: " + e.getMessage());
        } catch (Exception | Error e) {
            e.printStackTrace();
            status = 500;
            reply = map("code", "SERVER_ERROR", "msg", String.valueOf(e));
        }
        byte[] body;
        try {
            body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(map("code", "SERVER_ERROR", "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> " + status
                + " (" + (System.nanoTime() - started) / 1_000_000 + " ms)");
    }

    /** The pictures that the catalogue names: plain placeholder files in data/images; any other path is 404. */
    private void image(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> " + exchange.getResponseCode());
    }

    private Object dispatch(Req request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(request.segments);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)) {
                request.params = params;
                guard(request);
                return route.handler.handle(request);
            }
        }
        failIf(pathKnown, 405, "METHOD_NOT_ALLOWED", request.method + " is not allowed on " + request.path);
        throw new ApiError(404, "NOT_FOUND", "No endpoint at " + request.path);
    }

    /** Maintenance and compulsory-upgrade answers, in the forms MaintenanceUpgradeHandler reads. */
    private void guard(Req request) {
        if (!request.path.startsWith("/buyer/") && !request.path.startsWith("/general/")) {
            return;
        }
        State st = request.st;
        if (st.maintenance) {
            String message = State.str(st.cfg, "maintenanceMessage", "Under maintenance");
            throw new ApiError(503, map("maintenance", true, "message", message, "code", "MAINTENANCE", "msg", message));
        }
        int version = request.qInt("appVersion");
        if (version > 0 && version < st.cfg.get("minVersion").getAsInt() && !request.path.equals("/buyer/bootstrap")) {
            throw new ApiError(426, map("upgrade", true, "code", "UPGRADE_REQUIRED", "msg", "Please update the app to continue"));
        }
    }

    // ------------------------------------------------------------------ request, errors, helpers

    /** One request: decoded path segments, query and path parameters, body, and the current state. */
    static final class Req {
        final State st;
        final String method;
        final String path;
        final String[] segments;
        final Map<String, String> query = new HashMap<>();
        final String body;
        Map<String, String> params = new HashMap<>();

        Req(HttpExchange exchange, State st) throws IOException {
            this.st = st;
            this.method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath();
            this.path = decode(rawPath);
            String trimmed = rawPath.replaceAll("^/+|/+$", "");
            this.segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = decode(segments[i]);
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        /** A query parameter, null when absent or empty. */
        String q(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        int qInt(String name) {
            try {
                return q(name) == null ? 0 : Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** A path parameter (already URL-decoded). */
        String p(String name) { return params.get(name); }

        int pInt(String name) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "BAD_REQUEST", name + " must be a number");
            }
        }

        /** The JSON body as an object; 400 when missing. */
        JsonObject json() {
            failIf(body.trim().isEmpty(), 400, "BAD_REQUEST", "A JSON body is required");
            return JsonParser.parseString(body).getAsJsonObject();
        }

        <T> T body(Class<T> type) { return GSON.fromJson(json(), type); }
    }

    /** An error reply: HTTP status plus a JSON body, by default {"code": ..., "msg": ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, String code, String msg) {
            this(status, map("code", code, "msg", msg));
        }

        ApiError(int status, Object body) {
            super(String.valueOf(body), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** Ends the request with an error reply when the condition holds. */
    static void failIf(boolean condition, int status, String code, String msg) {
        if (condition) {
            throw new ApiError(status, code, msg);
        }
    }

    /** An ordered JSON object from key, value pairs (null values are left out of the reply). */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void log(String line) { System.out.println("[backend] " + line); }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String enc(String text) { return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20"); }
}
