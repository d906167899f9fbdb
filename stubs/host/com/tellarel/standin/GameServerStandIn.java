// Stands in for the game publisher's server (features/pay APIs, UI package update and download, vest switch) at http://127.0.0.1:18765/.
package com.tellarel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game's server on 127.0.0.1:18765. Form POSTs to api/features and api/pay (field "method"), the UI update at
 * api/ui/update, the JSON vest call at api/vest, and GETs of ui/dist.zip, ui/&lt;page&gt; and game/index.html.
 */
public final class GameServerStandIn {
    public static final int PORT = 18765;
    public static final String HOST = "http://127.0.0.1:" + PORT + "/";
    private static final Map<String, String> APP_KEYS = Map.of("1001", "a1b2c3d4e5f6");
    private static final List<String> PAY_METHODS = Arrays.asList("Getgameurl", "GetPayWay", "CreateOrder", "googlePayCheck");
    private static final String[] PAGES = {"index.html", "index2.html", "usercenter.html", "community.html",
            "customer.html", "message.html", "exit.html", "html/payCenter.html"};

    private static HttpServer server;
    private static KeyPair playKeys;
    private static byte[] zip;
    private static final List<Map.Entry<String, Map<String, String>>> LOG = new ArrayList<>();
    private static final Map<String, String> REPLIES = new HashMap<>();
    private static final Map<String, String> ORDERS = new HashMap<>();
    private static int lastOrderId;
    private static volatile String vestResult = "";
    private static volatile int payWay = 1;
    private static volatile int reportChannel = 0;

    private GameServerStandIn() {
    }

    /** Starts the server once per JVM (daemon threads); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", GameServerStandIn::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "game-server-standin");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("[server] listening on " + HOST);
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is taken (another stand-in running?)", e);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the test overrides (replies, vest result, pay way, report channel) and the request log. */
    public static synchronized void reset() {
        LOG.clear();
        REPLIES.clear();
        vestResult = "";
        payWay = 1;
        reportChannel = 0;
    }

    /** Fields of every request received with this method, in order ("vest", "uiUpdate", "GET" for the others). */
    public static synchronized List<Map<String, String>> requests(String method) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : LOG) {
            if (e.getKey().equals(method)) {
                list.add(new LinkedHashMap<>(e.getValue()));
            }
        }
        return list;
    }

    /** Answers that method with this raw body from now on (until reset). */
    public static synchronized void setReply(String method, String rawBody) {
        REPLIES.put(method, rawBody);
    }

    public static synchronized void setVestResult(String result) {
        vestResult = result;
    }

    public static synchronized void setPayWay(int way) {
        payWay = way;
    }

    public static synchronized void setReportChannel(int type) {
        reportChannel = type;
    }

    /** The private half of the key whose public half goes out as CreateOrder's "publicKey". */
    public static synchronized PrivateKey playPrivateKey() {
        return keys().getPrivate();
    }

    private static KeyPair keys() {
        if (playKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                playKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return playKeys;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out;
            String type = "application/json; charset=utf-8";
            int status = 200;
            if ("GET".equals(ex.getRequestMethod())) {
                log("GET", Map.of("path", path));
                if (path.equals("/ui/dist.zip")) {
                    out = zip();
                    type = "application/zip";
                } else {
                    String page = path.equals("/game/index.html") ? "game/index.html"
                            : path.startsWith("/ui/") && Arrays.asList(PAGES).contains(path.substring(4)) ? path.substring(4) : null;
                    status = page == null ? 404 : 200;
                    out = (page == null ? "not found" : page(page)).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            } else if (path.equals("/api/vest")) {
                log("vest", Map.of("body", body));
                String reply = reply("vest");
                out = (reply != null ? reply : "{\"data\":{\"result\":" + q(vestResult) + "}}").getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> fields = parseForm(body);
                String method = path.equals("/api/ui/update") ? "uiUpdate" : fields.getOrDefault("method", "");
                log(method, fields);
                String reply = reply(method);
                out = (reply != null ? reply : answer(path, method, fields)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String answer(String path, String method, Map<String, String> f) {
        String gameId = f.getOrDefault("gameId", "");
        String key = APP_KEYS.get(gameId);
        if (method.equals("checkGameConfig")) {
            StringBuilder s = new StringBuilder();
            for (char c : (gameId + key).toCharArray()) {
                s.append(c).append('#');
            }
            return key != null && md5(s.toString()).equals(f.get("gameConfigSign")) ? ok("\"\"") : err(1001, "game config sign error");
        }
        if (key == null || !sign(f, key).equals(f.get("sign"))) {
            return err(1002, "sign error");
        }
        if (method.equals("uiUpdate")) {
            return ok("{\"new\":\"1.0.1\",\"updateURL\":" + q(HOST + "ui/dist.zip") + ",\"payWayURL\":"
                    + q(HOST + "ui/html/payCenter.html") + ",\"htmlurl\":" + q(HOST + "ui/") + "}");
        }
        if (!path.equals(PAY_METHODS.contains(method) ? "/api/pay" : "/api/features")) {
            return err(1004, "unknown method " + method + " at " + path);
        }
        switch (method) {
            case "enterGameSwitch":
                return ok("{\"info\":{\"ball\":\"1\",\"msgball\":\"1\",\"community\":\"1\",\"customer\":\"1\",\"sw_close\":\"0\"}}");
            case "Getgameurl":
                return ok("{\"game_url\":" + q(HOST + "game/index.html") + "}");
            case "GetPrivacyPolicyInfo":
                return ok("{\"title\":\"Privacy Policy\",\"foreword\":\"Please read our privacy policy.\","
                        + "\"content\":\"We keep only what the game needs.\"}");
            case "GetGoogleWalletInfo":
                return ok("{\"pkgName\":\"com.example.wallet\",\"component\":\"com.example.wallet.PayActivity\","
                        + "\"authority\":\"com.example.wallet.orders\"}");
            case "RoleInfoReport":
                return ok("{\"status\":" + !f.getOrDefault("role_id", "").isEmpty() + "}");
            case "EventReport":
            case "ReportUserInfo":
                return ok("{\"status\":true}");
            case "GetShareLink":
                return ok("{\"link\":" + q(HOST + "share/" + f.getOrDefault("shareEvent", "") + "?role=" + f.getOrDefault("roleId", "")) + "}");
            case "GetReportChannel":
                return ok("{\"type\":" + reportChannel + "}");
            case "GetUnreadMsg":
                return ok("{\"unread\":2}");
            case "GetPayWay":
                return ok("{\"way\":" + payWay + "}");
            case "CreateOrder":
                String orderNo = newOrder(f.getOrDefault("productId", ""));
                return ok("{\"orderNo\":" + q(orderNo) + ",\"productId\":" + q(f.getOrDefault("productId", ""))
                        + ",\"orderInfo\":" + q(f.getOrDefault("subject", "")) + ",\"publicKey\":"
                        + q(Base64.getEncoder().encodeToString(keys().getPublic().getEncoded())) + "}");
            case "googlePayCheck":
                String sdkOrderId = f.getOrDefault("sdkOrderId", "");
                return knownOrder(sdkOrderId) ? ok("{\"orderNo\":" + q(sdkOrderId) + "}") : err(1003, "unknown order " + sdkOrderId);
            default:
                return err(1004, "unknown method " + method);
        }
    }

    private static synchronized String reply(String method) {
        return REPLIES.get(method);
    }

    private static synchronized String newOrder(String productId) {
        int id = ++lastOrderId;
        String orderNo = "GP" + id + "sdk" + id;
        ORDERS.put(orderNo, productId);
        return orderNo;
    }

    private static synchronized boolean knownOrder(String orderNo) {
        return ORDERS.containsKey(orderNo);
    }

    private static synchronized void log(String method, Map<String, String> fields) {
        LOG.add(new AbstractMap.SimpleEntry<>(method, fields));
        System.out.println("[server] " + method + " " + fields);
    }

    /** MD5 of "k=v" for every field but "sign", sorted by key, joined by "&", then "&key=" + appKey. */
    private static String sign(Map<String, String> fields, String appKey) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(s.append("key=").append(appKey).toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(String data) {
        return "{\"errorCode\":0,\"msg\":\"success\",\"data\":" + data + "}";
    }

    private static String err(int code, String msg) {
        return "{\"errorCode\":" + code + ",\"msg\":" + q(msg) + ",\"data\":\"\"}";
    }

    /** A JSON string literal. */
    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String page(String name) {
        String title = name.replace(".html", "");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<p>Placeholder page served by the game server stand-in.</p></body></html>\n";
    }

    /** dist.zip: one top folder "dist/" holding the placeholder pages. */
    private static synchronized byte[] zip() throws IOException {
        if (zip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("dist/"));
                out.putNextEntry(new ZipEntry("dist/html/"));
                for (String name : PAGES) {
                    out.putNextEntry(new ZipEntry("dist/" + name));
                    out.write(page(name).getBytes(StandardCharsets.UTF_8));
                }
            }
            zip = bytes.toByteArray();
        }
        return zip;
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
