// Stand-in for the app's back end, which can't be had: the version file (https://files.example/..., port 443)
// and the API of ApiService (push/token, app/user, app/setting, purchase, on getRealApiUrl's port). It keeps
// members, push tokens, settings and credited purchase tokens in memory and answers from them and the request;
// form values arrive AES-encrypted with the getSecurityKey/getSecurityIv settings, as SecurityAes makes them.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    public static final int OK = 0, NO_MEMBER = 31, NO_PRODUCT = 32, CREDITED = 34, OTHER_APP = 35,
            MAINTENANCE = 40, BAD_FIELD = 42, WITHDRAWN = 60;
    public static final String VERSION_PATH = "/carriage/app/files/version/version.0.html", APP = "com.rallator.trotpick";

    public static final class Member {
        public volatile boolean loggedIn, withdrawn;
        public volatile String deviceId, os, appVersion, pushToken;
        public volatile int starpicks;
        public final Map<String, String> settings = new ConcurrentHashMap<>(); // isAutoLogin, isPushEvent, isPush
    }

    public static final Map<String, Member> members = new ConcurrentHashMap<>();
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>(); // token -> "os appVersion"
    public static final Map<String, Integer> products = new ConcurrentHashMap<>(); // sku -> starpicks credited
    public static final Map<String, String> credited = new ConcurrentHashMap<>(); // purchase token -> member id
    private static volatile String latestVersion = "1.0.0", maintenanceTitle, maintenanceMessage;
    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static HttpServer http, https;
    private static volatile String key, iv; // the server's copy of the AES settings, taken when it starts

    private interface Endpoint { String answer(Map<String, String> form) throws GeneralSecurityException; }

    static {
        routes.put(VERSION_PATH, BackendServer::versionFile);
        routes.put("/push/token", api(BackendServer::pushToken));
        routes.put("/app/user", api(BackendServer::appUser));
        routes.put("/app/setting", api(BackendServer::appSetting));
        routes.put("/purchase", api(BackendServer::purchase));
    }

    public static void setLatestVersion(String version) { latestVersion = version; }

    /** A title puts the back end in maintenance (code 40); null ends it. */
    public static void setMaintenance(String title, String message) { maintenanceTitle = title; maintenanceMessage = message; }

    public static Member member(String memberId) { return members.computeIfAbsent(memberId, id -> new Member()); }

    /** Adds endpoints (e.g. another host's paths) to both servers. */
    public static synchronized void route(String path, HttpHandler handler) {
        routes.put(path, handler);
        for (HttpServer s : new HttpServer[] {http, https}) if (s != null) s.createContext(path, handler);
    }

    /** http on getRealApiUrl's port and https on 443 (key store: javax.net.ssl.keyStore). */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (http != null) return;
        key = System.getProperty("getSecurityKey");
        iv = System.getProperty("getSecurityIv");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, URI.create(System.getProperty("getRealApiUrl")).getPort()), 0);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https = s;
        for (HttpServer server : new HttpServer[] {http, https}) {
            routes.forEach(server::createContext);
            server.start();
        }
    }

    /** Stops both servers and forgets all state. */
    public static synchronized void stop() {
        if (http != null) { http.stop(0); https.stop(0); }
        http = https = null;
        members.clear(); pushTokens.clear(); products.clear(); credited.clear();
        latestVersion = "1.0.0"; maintenanceTitle = maintenanceMessage = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("back end on " + System.getProperty("getRealApiUrl") + " and https://files.example" + VERSION_PATH);
    }

    private static void versionFile(HttpExchange ex) throws IOException {
        String title = maintenanceTitle;
        send(ex, "{\"body\":{\"success\":" + (title == null) + ",\"code\":" + (title == null ? OK : MAINTENANCE)
                + ",\"url\":" + jsonString(latestVersion) + ",\"title\":" + jsonString(title) + ",\"message\":" + jsonString(maintenanceMessage) + "}}");
    }

    private static String pushToken(Map<String, String> f) throws GeneralSecurityException {
        pushTokens.put(decrypt(f.get("pushToken")), decrypt(f.get("os")) + " " + decrypt(f.get("appVersion")));
        return answer(OK, null, null);
    }

    /** login Y keeps the member (known from then on), N clears its session. */
    private static String appUser(Map<String, String> f) throws GeneralSecurityException {
        boolean login = "Y".equals(decrypt(f.get("login")));
        String id = f.get("memberId"), deviceId = decrypt(f.get("deviceId")), os = decrypt(f.get("os")),
                appVersion = decrypt(f.get("appVersion")), pushToken = decrypt(f.get("pushToken"));
        Member m = login && !id.isEmpty() ? member(id) : members.get(id);
        if (m == null) return answer(NO_MEMBER, "unknown member", id);
        if (m.withdrawn) return answer(WITHDRAWN, "withdrawn member", id);
        m.loggedIn = login;
        m.deviceId = login ? deviceId : null;
        m.pushToken = login ? pushToken : null;
        m.os = os;
        m.appVersion = appVersion;
        return answer(OK, null, null);
    }

    private static String appSetting(Map<String, String> f) throws GeneralSecurityException {
        Map<String, String> values = new HashMap<>();
        for (String name : new String[] {"isAutoLogin", "isPushEvent", "isPush"}) values.put(name, decrypt(f.get(name)));
        Member m = members.get(f.get("memberId"));
        if (m == null) return answer(NO_MEMBER, "unknown member", f.get("memberId"));
        if (m.withdrawn) return answer(WITHDRAWN, "withdrawn member", f.get("memberId"));
        m.settings.putAll(values);
        return answer(OK, null, null);
    }

    private static String purchase(Map<String, String> f) throws GeneralSecurityException {
        String id = f.get("memberId"), sku = decrypt(f.get("sku")), token = decrypt(f.get("purchaseToken")),
                packageName = decrypt(f.get("packageName"));
        Member m = members.get(id);
        Integer picks = products.get(sku);
        if (m == null) return answer(NO_MEMBER, "unknown member", id);
        if (m.withdrawn) return answer(WITHDRAWN, "withdrawn member", id);
        if (!APP.equals(packageName)) return answer(OTHER_APP, "not this app's purchase", packageName);
        if (picks == null) return answer(NO_PRODUCT, "unknown product", sku);
        if (credited.putIfAbsent(token, id) != null) return answer(CREDITED, "purchase already credited", token);
        m.starpicks += picks;
        return answer(OK, null, null);
    }

    /** Form in, JSON out; maintenance answers 40, a field that doesn't decrypt 42. */
    private static HttpHandler api(Endpoint endpoint) {
        return ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            String answer;
            try {
                answer = maintenanceTitle != null ? answer(MAINTENANCE, maintenanceTitle, maintenanceMessage) : endpoint.answer(form);
            } catch (GeneralSecurityException | RuntimeException e) {
                answer = answer(BAD_FIELD, "bad field", String.valueOf(e));
            }
            send(ex, answer);
        };
    }

    private static String decrypt(String field) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(field)), UTF_8);
    }

    private static String answer(int code, String message, String subMessage) {
        return "{\"success\":" + (code == OK) + ",\"code\":" + code + ",\"message\":" + jsonString(message) + ",\"subMessage\":" + jsonString(subMessage) + "}";
    }

    private static String jsonString(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
