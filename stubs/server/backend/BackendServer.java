// Stand-in for the app's backend server (the dealer's web service, not to be had here): a small
// HTTP server that answers every path the app posts JSON to, as "<Operation>Result" objects,
// from the state it holds. The state starts from stubs/server/seed.json and changes with each
// call; mails go to an outbox folder (target/outbox), and SMS codes to standard output.
// Start: mvn -q test-compile exec:java  (port 8090; -Dbackend.port=N for another)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter US_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a");
    static final String[][] PRODUCT_RATES = {{"gold999", "gold999Rate"}, {"gold995", "gold995Rate"},
            {"silverChorsa", "silverCRate"}, {"silverPeti", "silverPRate"}};

    private final Path seed;
    private final Path outbox;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private HttpServer http;
    private JsonObject state;
    private int nextId;

    public BackendServer(Path seed, Path outbox) {
        this.seed = seed;
        this.outbox = outbox;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")),
                Paths.get(System.getProperty("backend.outbox", "target/outbox")));
        int port = server.start(Integer.getInteger("backend.port", 8090));
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
    }

    /** Loads the seed and listens on the port (0: a free one); returns the port. */
    public int start(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets the state back to the seed. Dates in the seed are days before today. */
    public synchronized void load() throws IOException {
        state = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        LocalDate today = LocalDate.now();
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("signUpDate", today.minusDays(user.remove("signUpDaysAgo").getAsInt()).format(DAY));
        }
        for (String list : new String[]{"purchases", "alerts", "notifications"}) {
            for (JsonElement e : state.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                String key = list.equals("purchases") ? "buyDate" : list.equals("alerts") ? "alertDate" : "date";
                item.addProperty(key, today.minusDays(item.remove("daysAgo").getAsInt()).format(DAY));
                if (item.has("endInDays")) {
                    item.addProperty("endTime", today.plusDays(item.remove("endInDays").getAsInt()).format(DAY));
                }
            }
        }
        nextId = 1000;
        codes.clear();
        outbox.toFile().mkdirs();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        JsonObject result;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                result = answer(operation, request);
            }
        } catch (RuntimeException ex) {
            result = fail("Error");
        }
        byte[] body;
        int status = 200;
        if (result == null) {
            status = 404;
            body = new byte[0];
        } else {
            JsonObject wrapper = new JsonObject();
            wrapper.add(operation + "Result", result);
            body = wrapper.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JsonObject answer(String operation, JsonObject in) {
        switch (operation) {
            case "GetVersion": {
                JsonObject r = ok();
                r.add("version", state.get("version"));
                return r;
            }
            case "StartInfoAPI":
                return startInfo(in);
            case "GetLiveRates": {
                String type = text(in, "rateType");
                if (!state.getAsJsonObject("rates").has(type)) return fail("Error");
                JsonObject r = ok();
                for (String key : state.getAsJsonObject("market").keySet()) r.add(key, state.getAsJsonObject("market").get(key));
                JsonObject rates = state.getAsJsonObject("rates").getAsJsonObject(type);
                for (String[] pair : PRODUCT_RATES) r.add(pair[0], rates.get(pair[1]));
                return r;
            }
            case "CheckLogin": {
                String mobile = in.has("mobileNo") ? text(in, "mobileNo") : text(in, "mobileOrEmail");
                JsonObject user = find("users", "mobileNo", mobile.trim());
                if (user == null) return ok("New");
                // Sign-in sends the PIN to be checked here; forgot-PIN sends none and gets the user id.
                if (in.has("pin") && !text(in, "pin").equals(text(user, "pin"))) return ok("Invalid");
                JsonObject r = ok();
                r.add("userId", user.get("userId"));
                r.add("loginType", user.get("userType"));
                return r;
            }
            case "Verification": {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(text(in, "mobileNo"), code);
                System.out.println("SMS to " + text(in, "mobileNo") + ": your verification code is " + code);
                return ok();
            }
            case "SignUp": {
                String mobile = text(in, "mobileNo");
                if (mobile.isEmpty() || find("users", "mobileNo", mobile) != null) return fail("Exists");
                if (!verified(mobile, in)) return fail("Invalid");
                JsonObject user = new JsonObject();
                String id = String.valueOf(nextId++);
                user.addProperty("userId", id);
                user.addProperty("clientId", "SB" + id);
                user.addProperty("mobileNo", mobile);
                for (String key : new String[]{"pin", "firstName", "lastName", "city"}) user.addProperty(key, text(in, key));
                user.addProperty("userType", "C");
                for (String key : new String[]{"isTrading", "isHistory", "isPrice", "isOnline"}) user.addProperty(key, false);
                user.addProperty("isLogin", true);
                user.addProperty("signUpDate", LocalDate.now().format(DAY));
                state.getAsJsonArray("users").add(user);
                JsonObject r = ok();
                r.addProperty("userId", id);
                return r;
            }
            case "UpdatePin": {
                JsonObject user = find("users", "userId", text(in, "userId"));
                if (user != null && !verified(text(user, "mobileNo"), in)) return fail("Invalid");
                return update(in, "pin");
            }
            case "UpdateProfile":
                return update(in, "firstName", "lastName", "city");
            case "UpdateProfileAdmin":
                return update(in, "firstName", "lastName", "city", "pin");
            case "UpdateTrading": {
                JsonObject user = find("users", "userId", text(in, "userId"));
                if (user == null) return fail("Error");
                for (String key : new String[]{"isTrading", "isHistory", "isPrice"}) {
                    user.addProperty(key, Boolean.parseBoolean(text(in, key)));
                }
                return ok();
            }
            case "GetNotifications": {
                JsonObject r = ok();
                r.add("notificationData", notificationsOf(text(in, "userId")));
                return r;
            }
            case "UpdateNotification": {
                String userId = text(in, "userId");
                if (find("users", "userId", userId) == null) return fail("Error");
                for (JsonElement e : notificationsOf(userId)) e.getAsJsonObject().addProperty("isShow", true);
                return ok();
            }
            case "historyInfo": {
                JsonArray rows = history(in);
                double total = 0;
                for (JsonElement e : rows) total += e.getAsJsonObject().get("totalPrice").getAsDouble();
                JsonObject r = ok();
                r.add("historyData", rows);
                r.addProperty("strTotal", String.format("%.2f", total));
                return r;
            }
            case "EmailHistory":
                return emailHistory(in);
            case "GetClients": {
                JsonObject r = ok();
                r.add("clientData", clients());
                return r;
            }
            case "SendUserNotification": {
                if (find("users", "userId", text(in, "userId")) == null) return fail("Error");
                addNotification(text(in, "userId"), in);
                return ok();
            }
            case "SendNotification": {
                if (admin(in) == null) return fail("Error");
                String target = text(in, "notificationFor");
                if (target.equals("G")) {
                    addNotification("", in);
                } else if (target.equals("C")) {
                    for (JsonElement e : state.getAsJsonArray("users")) {
                        JsonObject user = e.getAsJsonObject();
                        if (text(user, "userType").equals("C")) addNotification(text(user, "userId"), in);
                    }
                } else {
                    return fail("Error");
                }
                return ok();
            }
            case "AddMainMessage": {
                if (admin(in) == null || !in.has("mainMessage")) return fail("Error");
                state.addProperty("mainMessage", text(in, "mainMessage"));
                return ok();
            }
            case "InsertAdminContact": {
                if (admin(in) == null) return fail("Error");
                JsonObject contact = state.getAsJsonObject("adminContact");
                for (String key : contact.keySet()) {
                    if (!in.has(key)) return fail("Error");
                }
                for (String key : contact.keySet()) contact.addProperty(key, text(in, key));
                return ok();
            }
            case "InsertSetting": {
                if (admin(in) == null) return fail("Error");
                String[][] names = {{"isOnC", "clientPriceSetting"}, {"isOnG", "guestPriceSetting"},
                        {"isOnHistory", "historyPriceSetting"}, {"isOnSkip", "skipSetting"}, {"isOnWebsite", "websiteSetting"}};
                for (String[] pair : names) {
                    state.getAsJsonObject("settings").addProperty(pair[1], in.get(pair[0]).getAsBoolean() ? "True" : "False");
                }
                return ok();
            }
            case "InsertRateDetail": {
                if (admin(in) == null) return fail("Error");
                String rateFor = text(in, "rateFor");
                List<String> types = rateFor.equals("A") ? List.of("C", "G") : List.of(rateFor);
                for (String type : types) {
                    JsonObject rates = state.getAsJsonObject("rates").getAsJsonObject(type);
                    if (rates == null) return fail("Error");
                    for (String[] pair : PRODUCT_RATES) rates.addProperty(pair[1], text(in, pair[1]));
                }
                String stamp = LocalDateTime.now().format(STAMP);
                state.addProperty("rateLastInfo", stamp);
                JsonObject r = ok();
                r.addProperty("lastChange", stamp);
                return r;
            }
            case "UpdateAlert": {
                JsonObject alert = find("alerts", "alertId", text(in, "alertId"));
                if (alert == null) return fail("Error");
                alert.addProperty("alertPrice", text(in, "alertPrice"));
                alert.addProperty("direction", text(in, "direction"));
                alert.addProperty("endTime", LocalDate.parse(text(in, "endDate"), US_DAY).format(DAY));
                return ok();
            }
            default:
                return null;
        }
    }

    private JsonObject startInfo(JsonObject in) {
        if (in.has("deviceId")) {
            state.getAsJsonObject("devices").addProperty(text(in, "deviceId"), text(in, "notificationId"));
        }
        String userId = text(in, "userId");
        JsonObject user = find("users", "userId", userId);
        JsonObject r = ok();
        section(r, "contactInfoMsg", "contactResponce", state.getAsJsonObject("contact"));
        JsonArray notifications = notificationsOf(user == null ? "" : userId);
        section(r, "notificationInfoMsg", "notificationInforesponce", notifications.size() == 0 ? null : wrap("notificationData", notifications));
        section(r, "qtyInfoMsg", "qtyInfoResponce", null);
        JsonArray history = new JsonArray();
        JsonArray alerts = new JsonArray();
        if (user != null) {
            JsonObject query = new JsonObject();
            query.addProperty("userId", text(user, "userType").equals("A") ? "" : userId);
            query.addProperty("productName", "A");
            history = history(query);
            for (JsonElement e : state.getAsJsonArray("alerts")) {
                if (text(e.getAsJsonObject(), "userId").equals(userId)) alerts.add(e.getAsJsonObject().deepCopy());
            }
            user.addProperty("isOnline", true);
        }
        section(r, "historyInfoMsg", "historyInfoResponce", history.size() == 0 ? null : wrap("historyData", history));
        section(r, "alertInfoMsg", "alertInfoResponce", alerts.size() == 0 ? null : wrap("alertData", alerts));
        boolean isAdmin = user != null && text(user, "userType").equals("A");
        section(r, "clientInfoMsg", "clientInfoResponce", isAdmin ? wrap("clientData", clients()) : null);
        JsonObject userInfo = user == null ? null : user.deepCopy();
        if (userInfo != null) userInfo.remove("pin");
        section(r, "userInfoMsg", "userInfoResponce", userInfo);
        section(r, "settingInfoMsg", "settingResponse", state.getAsJsonObject("settings"));
        section(r, "rateClientInfoMsg", "rateClientInfoReponse", state.getAsJsonObject("rates").getAsJsonObject("C"));
        section(r, "rateGuestInfoMsg", "rateGuestInfoResponse", state.getAsJsonObject("rates").getAsJsonObject("G"));
        textSection(r, "rateLastInfoMsg", "rateLastInfo", text(state, "rateLastInfo"));
        textSection(r, "messageInfoMsg", "messageInfo", text(state, "mainMessage"));
        section(r, "adminContactInfoMsg", "adminContactInfo", state.getAsJsonObject("adminContact"));
        return r;
    }

    private JsonArray history(JsonObject in) {
        String userId = text(in, "userId");
        List<String> products = new ArrayList<>();
        for (String key : new String[]{"Gold999", "Gold995", "SilverC", "SilverP"}) {
            if (in.has(key)) products.add(text(in, key));
        }
        boolean allProducts = text(in, "productName").equals("A");
        LocalDate min = day(text(in, "StatementMinDate"), US_DAY, LocalDate.MIN);
        LocalDate max = day(text(in, "StatementMaxDate"), US_DAY, LocalDate.MAX);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("purchases")) {
            JsonObject purchase = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(text(purchase, "buyDate"), DAY);
            if ((userId.isEmpty() || text(purchase, "userId").equals(userId))
                    && (allProducts || products.contains(text(purchase, "productName")))
                    && !date.isBefore(min) && !date.isAfter(max)) {
                JsonObject row = purchase.deepCopy();
                JsonObject user = find("users", "userId", text(purchase, "userId"));
                row.addProperty("clientId", user == null ? "" : text(user, "clientId"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject row) -> LocalDate.parse(text(row, "buyDate"), DAY))
                .thenComparing(row -> text(row, "buyTime")).reversed());
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private JsonObject emailHistory(JsonObject in) {
        String email = text(in, "email");
        if (email.isEmpty() || !in.has("historyData") || !in.get("historyData").isJsonArray()) return fail("Error");
        StringBuilder mail = new StringBuilder("To: " + email + "\nSubject: Purchase history " + text(in, "clientId") + "\n\n");
        double total = 0;
        for (JsonElement e : in.getAsJsonArray("historyData")) {
            JsonObject row = e.getAsJsonObject();
            mail.append(String.join("  ", text(row, "buyDate"), text(row, "buyTime"), text(row, "productName"),
                    "Qty " + text(row, "Qty"), "@ " + text(row, "buyPrice"), "= " + text(row, "totalPrice"))).append('\n');
            total += row.get("totalPrice").getAsDouble();
        }
        mail.append(String.format("Total: %.2f%n", total));
        try {
            Files.writeString(outbox.resolve("mail-" + System.currentTimeMillis() + "-" + nextId++ + ".txt"), mail);
        } catch (IOException ex) {
            return fail("Error");
        }
        return ok();
    }

    private JsonArray clients() {
        List<JsonObject> clients = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!text(user, "userType").equals("C")) continue;
            JsonObject client = user.deepCopy();
            LocalDate signUp = LocalDate.parse(text(user, "signUpDate"), DAY);
            client.addProperty("Date", signUp.equals(today) ? "Today" : signUp.equals(today.minusDays(1)) ? "Yesterday" : text(user, "signUpDate"));
            client.addProperty("UserName", text(user, "firstName") + " " + text(user, "lastName"));
            clients.add(client);
        }
        clients.sort(Comparator.comparing((JsonObject c) -> LocalDate.parse(text(c, "signUpDate"), DAY)).reversed());
        JsonArray array = new JsonArray();
        clients.forEach(array::add);
        return array;
    }

    private JsonArray notificationsOf(String userId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("notifications")) {
            if (text(e.getAsJsonObject(), "userId").equals(userId)) list.add(e);
        }
        return list;
    }

    private void addNotification(String userId, JsonObject in) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject notification = new JsonObject();
        notification.addProperty("notificationId", String.valueOf(nextId++));
        notification.addProperty("userId", userId);
        notification.addProperty("title", text(in, "title"));
        notification.addProperty("description", text(in, "message"));
        notification.addProperty("date", now.format(DAY));
        notification.addProperty("time", now.format(DateTimeFormatter.ofPattern("hh:mm a")));
        notification.addProperty("actionName", "");
        notification.addProperty("notificationType", "N");
        notification.addProperty("isShow", false);
        // Newest first, so the app's day headers stay grouped.
        JsonArray all = state.getAsJsonArray("notifications");
        JsonArray reordered = new JsonArray();
        reordered.add(notification);
        reordered.addAll(all);
        state.add("notifications", reordered);
    }

    private JsonObject update(JsonObject in, String... keys) {
        JsonObject user = find("users", "userId", text(in, "userId"));
        if (user == null) return fail("Error");
        for (String key : keys) {
            if (text(in, key).isEmpty()) return fail("Error");
        }
        for (String key : keys) user.addProperty(key, text(in, key));
        return ok();
    }

    /** Whether the request carries the last code sent to the number; a code is good once. */
    private boolean verified(String mobile, JsonObject in) {
        String code = codes.get(mobile);
        if (code == null || !code.equals(text(in, "verCode"))) return false;
        codes.remove(mobile);
        return true;
    }

    /** The last verification code sent by SMS to the number, as its phone shows it. */
    public synchronized String sms(String mobile) {
        return codes.get(mobile);
    }

    private JsonObject admin(JsonObject in) {
        JsonObject user = find("users", "userId", text(in, "userId"));
        return user != null && text(user, "userType").equals("A") ? user : null;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (text(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static void section(JsonObject r, String msgKey, String dataKey, JsonObject data) {
        r.addProperty(msgKey, data == null ? "NoData" : "Success");
        if (data != null) r.add(dataKey, data.deepCopy());
    }

    private static void textSection(JsonObject r, String msgKey, String dataKey, String value) {
        r.addProperty(msgKey, value.isEmpty() ? "NoData" : "Success");
        r.addProperty(dataKey, value);
    }

    private static JsonObject wrap(String key, JsonArray array) {
        JsonObject o = new JsonObject();
        o.add(key, array);
        return o;
    }

    private static LocalDate day(String value, DateTimeFormatter format, LocalDate otherwise) {
        return value.isEmpty() ? otherwise : LocalDate.parse(value, format);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok() {
        return ok("Success");
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("serStatus", true);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("serStatus", false);
        r.addProperty("msg", msg);
        return r;
    }
}
