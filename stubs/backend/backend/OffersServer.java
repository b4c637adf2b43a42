// Stand-in for the offerwall's ad server (https://api.offers.example/):
// offerSDK, attp, suc and comp answered from its data file (offers.json beside the hosts file) and from what
// it keeps per user: attempted, completed and today's attempts per offer, and credited points.
// register() adds its routes to BackendServer (call it after BackendServer.start()).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class OffersServer {
    public static final int OK = 0, ENDED = 11, COMPLETED = 21, DAILY = 23, NOT_DONE = 31, MAINTENANCE = 9999;

    public static final class User {
        public final Set<String> attempted = ConcurrentHashMap.newKeySet(), completed = ConcurrentHashMap.newKeySet();
        public volatile int points;
        private final Map<String, Integer> today = new HashMap<>();
        private LocalDate day = LocalDate.now();

        synchronized int attemptsToday(String appKey, int add) {
            if (!LocalDate.now().equals(day)) { day = LocalDate.now(); today.clear(); }
            return today.merge(appKey, add, Integer::sum);
        }
    }

    /** The campaigns in server order (appkey -> data); a removed one has ended. */
    public static final Map<String, JsonObject> offers = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    private static JsonObject data;
    private static volatile String maintenance;
    private static boolean routed;

    /** Loads the data file, forgets all users and adds the endpoints to BackendServer once. */
    public static synchronized void register() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("jdk.net.hosts.file"))
                .resolveSibling("offers.json"), UTF_8)).getAsJsonObject();
        offers.clear();
        for (JsonElement e : data.getAsJsonArray("offers")) offers.put(e.getAsJsonObject().get("appkey").getAsString(), e.getAsJsonObject());
        users.clear();
        maintenance = null;
        if (routed) return;
        routed = true;
        BackendServer.route("/offerSDK.pin", handler(OffersServer::offerList));
        BackendServer.route("/attp.pin", handler(OffersServer::attp));
        BackendServer.route("/suc.pin", handler(OffersServer::suc));
        BackendServer.route("/comp.pin", handler(OffersServer::comp));
    }

    /** A message puts the server in maintenance (status F, code 9999); null ends it. */
    public static void setMaintenance(String message) { maintenance = message; }

    public static User user(String userId) { return users.computeIfAbsent(userId, id -> new User()); }

    private static JsonObject offerList(Map<String, String> f) {
        JsonObject out = new JsonObject();
        String id = f.getOrDefault("user_id", "");
        String error = maintenance != null ? maintenance
                : !data.getAsJsonArray("publishers").contains(new JsonPrimitive(String.valueOf(f.get("publisher_key")))) ? "unknown publisher"
                : id.isEmpty() ? "no user" : null;
        out.addProperty("status", error == null ? "S" : "F");
        out.addProperty("msg", error == null ? "" : error);
        if (error != null) return out;
        User user = user(id);
        for (String k : new String[] {"point_unit", "pub_title", "bottom_txt", "bottom_url", "color_flag"}) out.add(k, data.get(k));
        out.addProperty("total_point", user.points);
        JsonArray items = new JsonArray();
        synchronized (offers) {
            for (JsonObject offer : offers.values()) {
                JsonObject item = new JsonObject();
                for (String k : new String[] {"app_icon", "package_nm", "target_ok_package", "target_no_package", "list_title", "list_sub_text", "list_img_a", "list_img_b"})
                    item.addProperty(k, "");
                item.addProperty("premium_flag", 0);
                item.addProperty("cps_flag", "N");
                offer.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                item.remove("custom_url");
                item.remove("daily_cap");
                item.addProperty("coin", offer.get("coinInt").getAsString());
                item.addProperty("try_flag", user.attempted.contains(offer.get("appkey").getAsString()) ? "1" : "0");
                items.add(item);
            }
        }
        out.add("item_list", items);
        return out;
    }

    /** Starts an offer: ended 11, done 21, today's cap 23; else the attempt is kept and its URL given. */
    private static JsonObject attp(Map<String, String> f) {
        String key = f.get("appkey");
        User user = user(f.get("user_id"));
        JsonObject offer = offers.get(key);
        JsonObject refusal = refusal(offer, user, key);
        if (refusal != null) return refusal;
        if (offer.has("daily_cap") && user.attemptsToday(key, 0) >= offer.get("daily_cap").getAsInt())
            return answer(DAILY, "오늘 참여 가능 횟수를 모두 사용했습니다.");
        user.attempted.add(key);
        user.attemptsToday(key, 1);
        JsonObject out = answer(OK, null);
        out.add("custom_url", offer.get("custom_url"));
        return out;
    }

    /** Whether an attempted offer has been completed. */
    private static JsonObject suc(Map<String, String> f) {
        if (maintenance != null) return answer(MAINTENANCE, maintenance);
        return user(f.get("user_id")).completed.contains(f.get("appkey")) ? answer(OK, null) : answer(NOT_DONE, "아직 완료되지 않았습니다.");
    }

    /** Completes an attempted offer and credits its points. */
    private static JsonObject comp(Map<String, String> f) {
        String key = f.get("appkey");
        User user = user(f.get("user_id"));
        JsonObject offer = offers.get(key);
        JsonObject refusal = refusal(offer, user, key);
        if (refusal != null) return refusal;
        if (!user.attempted.contains(key)) return answer(NOT_DONE, "참여 기록이 없습니다.");
        user.completed.add(key);
        user.points += offer.get("coinInt").getAsInt();
        return answer(OK, offer.get("coinInt").getAsInt() + data.get("point_unit").getAsString() + " 적립되었습니다.");
    }

    private static JsonObject refusal(JsonObject offer, User user, String key) {
        if (maintenance != null) return answer(MAINTENANCE, maintenance);
        if (offer == null) return answer(ENDED, "종료된 광고입니다.");
        if (user.completed.contains(key)) return answer(COMPLETED, "이미 참여한 광고입니다.");
        return null;
    }

    static JsonObject answer(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        if (msg != null) out.addProperty("msg", msg);
        return out;
    }

    /** Form in, JSON out (utf-8, not cached). */
    static HttpHandler handler(Function<Map<String, String>, JsonObject> endpoint) {
        return ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            byte[] body = endpoint.apply(form).toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        };
    }
}
