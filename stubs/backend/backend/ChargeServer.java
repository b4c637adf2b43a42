// Stand-in for the offerwall ad server's mini list and T-money charge (https://api.offers.example/): api/offer_mini
// lists OffersServer's campaigns the user has not completed; api/charge_info, api/charge, api/point_history and
// api/charge_history answer from the user's points (OffersServer.User.points) and the history kept here: points
// from completed offers and each charge with its barcode link. register() also (re)registers OffersServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.OffersServer.answer;
import static backend.OffersServer.handler;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ChargeServer {
    public static final int OK = 0, NO_USER = 41, BAD_AMOUNT = 42, POINT_OVER = 43;

    public static final class Account {
        public final List<JsonObject> points = new CopyOnWriteArrayList<>(), charges = new CopyOnWriteArrayList<>();
        private final Set<String> credited = ConcurrentHashMap.newKeySet();
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static JsonObject data;
    private static boolean routed;

    /** Registers OffersServer, loads the data file, forgets all accounts and adds the endpoints once. */
    public static synchronized void register() throws IOException {
        OffersServer.register();
        data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("jdk.net.hosts.file"))
                .resolveSibling("offers.json"), UTF_8)).getAsJsonObject();
        accounts.clear();
        if (routed) return;
        routed = true;
        BackendServer.route("/api/offer_mini.pin", handler(ChargeServer::offerMini));
        BackendServer.route("/api/charge_info.pin", handler(ChargeServer::chargeInfo));
        BackendServer.route("/api/charge.pin", handler(ChargeServer::charge));
        BackendServer.route("/api/point_history.pin", handler(f -> history(f, true)));
        BackendServer.route("/api/charge_history.pin", handler(f -> history(f, false)));
    }

    /** The account, with an entry for each offer completed since it was last seen. */
    public static Account account(String userId) {
        Account account = accounts.computeIfAbsent(userId, id -> new Account());
        for (String key : OffersServer.user(userId).completed) {
            JsonObject offer = OffersServer.offers.get(key);
            if (offer != null && account.credited.add(key)) account.points.add(0, entry(offer.get("app_nm").getAsString(), offer.get("coinInt").getAsInt()));
        }
        return account;
    }

    private static JsonObject offerMini(Map<String, String> f) {
        String id = f.getOrDefault("user_id", "");
        String error = !data.getAsJsonArray("publishers").contains(new JsonPrimitive(String.valueOf(f.get("publisher_key")))) ? "unknown publisher"
                : id.isEmpty() ? "no user" : null;
        JsonObject out = new JsonObject();
        out.addProperty("status", error == null ? "S" : "F");
        out.addProperty("msg", error == null ? "" : error);
        if (error != null) return out;
        OffersServer.User user = OffersServer.user(id);
        JsonArray items = new JsonArray();
        synchronized (OffersServer.offers) {
            for (JsonObject offer : OffersServer.offers.values()) {
                String key = offer.get("appkey").getAsString();
                if (user.completed.contains(key)) continue;
                JsonObject item = new JsonObject();
                for (String k : new String[] {"appkey", "app_nm", "context", "app_icon", "ad_category_int", "ad_flag", "coinInt", "action_plan", "package_nm"})
                    item.add(k, offer.has(k) ? offer.get(k) : new JsonPrimitive(""));
                item.addProperty("try_flag", user.attempted.contains(key) ? "1" : "0");
                items.add(item);
            }
        }
        out.add("item_list", items);
        return out;
    }

    private static JsonObject chargeInfo(Map<String, String> f) {
        String id = f.getOrDefault("user_id", "");
        if (id.isEmpty()) return answer(NO_USER, "사용자 정보가 없습니다.");
        JsonObject out = answer(OK, null);
        out.addProperty("user_name", id);
        out.addProperty("point", OffersServer.user(id).points);
        out.add("point_unit", data.get("point_unit"));
        out.addProperty("warning1", "충전은 1,000P부터 100P 단위로 할 수 있습니다.");
        out.addProperty("warning2", "충전한 바코드는 취소할 수 없습니다.");
        return out;
    }

    /** 1000 to 90000 in hundreds, not over the points; the points go down and a barcode link comes back. */
    private static JsonObject charge(Map<String, String> f) {
        String id = f.getOrDefault("user_id", "");
        if (id.isEmpty()) return answer(NO_USER, "사용자 정보가 없습니다.");
        int amount;
        try { amount = Integer.parseInt(f.get("amount")); } catch (NumberFormatException e) { amount = 0; }
        if (amount < 1000 || amount > 90000 || amount % 100 != 0) return answer(BAD_AMOUNT, "충전할 수 없는 금액입니다.");
        Account account = account(id);
        OffersServer.User user = OffersServer.user(id);
        synchronized (user) {
            if (amount > user.points) return answer(POINT_OVER, "보유 포인트가 부족합니다.");
            user.points -= amount;
        }
        account.points.add(0, entry("T-money 충전", -amount));
        account.charges.add(0, entry("T-money 충전", amount));
        JsonObject out = answer(OK, null);
        out.addProperty("barcode", "https://api.offers.example/barcode/" + UUID.randomUUID());
        out.addProperty("point", user.points);
        return out;
    }

    private static JsonObject history(Map<String, String> f, boolean points) {
        String id = f.getOrDefault("user_id", "");
        if (id.isEmpty()) return answer(NO_USER, "사용자 정보가 없습니다.");
        JsonArray list = new JsonArray();
        (points ? account(id).points : account(id).charges).forEach(list::add);
        JsonObject out = answer(OK, null);
        out.add("list", list);
        return out;
    }

    private static JsonObject entry(String title, int point) {
        JsonObject e = new JsonObject();
        e.addProperty("date", LocalDate.now().toString());
        e.addProperty("title", title);
        e.addProperty("point", point);
        return e;
    }
}
