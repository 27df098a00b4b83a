/*
 * Every request lands in handle, which does one of four things. It answers the update check from
 * latestVersionCode and records feedback that parses as a JSON object. It DES-decrypts tracking
 * posts into per-path lists and answers them with an encrypted ret and uid. Anything else gets
 * 404. Tests read what arrived through feedback() and tracking(), which return copies. Call
 * useAsProxy on the instance start returns; stop clears the proxy properties and shuts the
 * listener at once.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's servers (update check, feedback, tracking). It listens on loopback and
 * serves as the HTTP proxy the app reaches through the JVM's http.proxyHost/http.proxyPort, so the
 * URLs in the code stay as written. HTTPS hosts (ad offers) are not served.
 */
public class StandInServer {

    /** The DES keys the tracking posts of each path are sealed with. */
    private static final Map<String, String> TRACKING_KEYS = new HashMap<>();

    static {
        TRACKING_KEYS.put("/api/actived", "USER_KEY_PLACEHOLDER");
        TRACKING_KEYS.put("/api/hb", "HEARTBEAT_KEY_PLACEHOLDER");
        TRACKING_KEYS.put("/api/events", "EVENT_KEY_PLACEHOLDER");
    }

    private final HttpServer server;
    private volatile int latestVersionCode = -1;
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, List<JsonObject>> tracking = Collections.synchronizedMap(new HashMap<String, List<JsonObject>>());
    private final Map<String, Long> uids = new HashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's plain-HTTP traffic at the server. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The version code the update check reports as the latest; none given answers ret 500. */
    public void setLatestVersionCode(int versionCode) {
        latestVersionCode = versionCode;
    }

    public List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The decrypted tracking posts received on a path such as /api/events. */
    public List<JsonObject> tracking(String path) {
        List<JsonObject> posts = tracking.get(path);
        return posts == null ? new ArrayList<JsonObject>() : new ArrayList<>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer;
        if ("GET".equals(exchange.getRequestMethod()) && "/apps/update".equals(path)) {
            int latest = latestVersionCode;
            answer = latest < 0 ? "{\"ret\":500,\"msg\":0}" : "{\"ret\":200,\"msg\":" + latest + "}";
        } else if ("POST".equals(exchange.getRequestMethod()) && "/apps/feedback/add".equals(path)) {
            JsonObject json = parse(body);
            if (json != null) {
                feedback.add(json);
            }
            answer = "{\"ret\":" + (json == null ? 1 : 0) + "}";
        } else if ("POST".equals(exchange.getRequestMethod()) && TRACKING_KEYS.containsKey(path)) {
            answer = track(path, body);
        } else {
            reply(exchange, 404, "");
            return;
        }
        reply(exchange, 200, answer);
    }

    private String track(String path, String body) {
        String key = TRACKING_KEYS.get(path);
        JsonObject json = null;
        try {
            json = parse(new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // an unreadable post is answered with a failure below
        }
        JsonObject response = new JsonObject();
        if (json == null) {
            response.addProperty("ret", "1");
        } else {
            tracking.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(json);
            response.addProperty("ret", "0");
            response.addProperty("uid", uidOf(json));
        }
        try {
            return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, response.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One uid per device (android_id), handed out in order of first contact. */
    private synchronized long uidOf(JsonObject json) {
        JsonElement id = json.get("android_id");
        String device = id == null || id.isJsonNull() ? "" : id.getAsString();
        Long uid = uids.get(device);
        if (uid == null) {
            uid = (long) uids.size() + 1;
            uids.put(device, uid);
        }
        return uid;
    }

    /** DES as the app seals its posts: the key's first 8 bytes, zero-padded. */
    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        byte[] keyBytes = new byte[8];
        byte[] given = key.getBytes();
        System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
        return cipher.doFinal(data);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: StandInServer [port [latestVersionCode]] */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        if (args.length > 1) {
            s.setLatestVersionCode(Integer.parseInt(args[1]));
        }
        System.out.println("Stand-in server on 127.0.0.1:" + s.port() + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }
}
