/*
 * Stand-in for the app's REST backend (and the Google Distance Matrix web service).
 * A plain JDK HttpServer on 127.0.0.1 that serves
 *   POST /lorry_winsh/index.php/<Controller>/<method>  (form-encoded body)
 *   GET|POST /maps/api/distancematrix/json?origins=..&destinations=..
 * State lives in memory (Store), loaded afresh from seed.json on every start().
 * Run: mvn -q -f stubs/backend/pom.xml compile exec:java  (-Dport=8089 by default)
 */
package com.ps.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {
    static final String API_PREFIX = "/lorry_winsh/index.php/";
    static final String MAPS_PATH = "/maps/api/distancematrix/json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Store store;
    private final Api api;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts a server with a fresh copy of the seed; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendServer server = new BackendServer(http, Store.load());
        http.createContext("/", ex -> server.handle(ex));
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** The store, for tests that want more than the shortcuts below. */
    public Store store() { return store; }

    /** The last OTP issued to this phone number (null if none). */
    public String otpFor(String phone) { return store.otpFor(phone); }

    /** Copies of stored records, for tests to check what the app changed. */
    public JsonObject order(String orderId) { return store.copy(store.anyOrder(orderId)); }

    public JsonObject trip(String tripId) { return store.copy(store.trip(tripId)); }

    public JsonObject driver(String phone) { return store.copy(store.driverByPhone(phone)); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(readBody(ex.getRequestBody()), p);
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + p);
            JsonObject answer;
            int code = 200;
            synchronized (store) {
                if (path.equals(MAPS_PATH)) {
                    answer = api.distanceMatrix(p);
                } else {
                    String name = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : path.substring(1);
                    answer = api.call(name, p);
                    if (answer == null) {
                        code = 404;
                        answer = Api.fail("Unknown endpoint: " + path, "طلب غير معروف");
                    }
                }
            }
            send(ex, code, GSON.toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(Api.fail("Server error", "خطأ في الخادم")));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded (Volley leaves a trailing '&'). */
    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8089"));
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
