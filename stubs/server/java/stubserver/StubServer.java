/*
 * Serves a JSON API whose route methods read and change the seed-loaded state in place. Each
 * request passes through one synchronized handler, so calls never overlap. Paths under files/ are
 * served from uploaded pictures first, then from the files folder. Any other path picks a route:
 * its body is parsed (multipart file parts land in fileParts for that call only) and logged, and
 * the route's JSON answer goes out with HTTP 200 even when that answer's code is an error.
 * Verification takes two steps: a send call stores a four-digit code in codes, and the matching
 * verify call removes it and then unlocks the password reset or commits the pending mobile number.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's API server (AppConstants.baseUrl: POST, JSON body, answers {code, status, message, data})
 * and for its ip-to-location service (AppConstants.ip2LocationUrl), on 127.0.0.1. State is loaded from
 * stubs/server/seed.json (or -Dstub.seed) with {base} replaced by this server's URL, kept in memory, and changed by
 * the calls. Files under /files/ come from stubs/server/files/ and from pictures uploaded with User/saveProfile.
 * Every verification code it sends is printed as "[stub] code for <user>: 1234".
 */
public class StubServer {
    private static final String IP_PATH = "ip2location/lookup";

    /** The seed as loaded, changed in place by the calls (plus "tokens", "feedback" and "messages"). */
    public final JsonObject state;
    /** The last code sent and not yet used: "forgot:<user_name>" and "mobile:<user_code>". */
    public final Map<String, String> codes = new HashMap<>();
    /** Every API call received, in order: {path, body}. */
    public final List<JsonObject> log = new ArrayList<>();

    private final HttpServer http;
    private final String base;
    private final Path filesDir;
    private final int pageSize;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private final Map<String, String> pendingMobile = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private Map<String, byte[]> fileParts = new HashMap<>();
    private int nextCommentId;

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Integer.getInteger("stub.port", 8089));
        System.out.println("[stub] baseUrl " + server.baseUrl());
        System.out.println("[stub] ip2LocationUrl " + server.ip2LocationUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return base;
    }

    public String ip2LocationUrl() {
        return base + IP_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    private StubServer(int port, Path seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        filesDir = seed.toAbsolutePath().getParent().resolve("files");
        state = JsonParser.parseString(new String(Files.readAllBytes(seed), UTF_8).replace("{base}", base)).getAsJsonObject();
        pageSize = state.get("pageSize").getAsInt();
        for (String list : new String[]{"tokens", "messages"}) state.add(list, new JsonObject());
        state.add("feedback", new JsonArray());
        for (JsonElement c : state.getAsJsonArray("comments")) nextCommentId = Math.max(nextCommentId, c.getAsJsonObject().get("id").getAsInt() + 1);

        routes.put("MasterData/getConfig", this::getConfig);
        routes.put("MasterData/getMasterData", this::getMasterData);
        routes.put("Login/verifyLogin", this::verifyLogin);
        routes.put("Login/sendForgotPasswordOtp", b -> sendForgotCode(b, "A verification code has been sent to your registered mobile number"));
        routes.put("Login/resendForgotPasswordOtp", b -> sendForgotCode(b, "A new verification code has been sent"));
        routes.put("Login/verifyForgotPasswordOtp", this::verifyForgotCode);
        routes.put("Login/changePassword", this::resetPassword);
        routes.put("User/getUserProfile", this::getUserProfile);
        routes.put("User/saveProfile", this::saveProfile);
        routes.put("User/changePassword", this::changePassword);
        routes.put("User/getUsers", this::getUsers);
        routes.put("User/saveUserInterestedSectors", this::saveInterests);
        routes.put("User/sendOtp", b -> sendMobileCode(b, false));
        routes.put("User/resendOtp", b -> sendMobileCode(b, true));
        routes.put("User/verifyOtp", this::verifyMobileCode);
        routes.put("User/updateToken", this::updateToken);
        routes.put("Feed/getFeeds", this::getFeeds);
        routes.put("Engagement/getComments", this::getComments);
        routes.put("Engagement/saveEngagement", this::saveEngagement);
        routes.put("Engagement/removeComment", b -> commentAction(b, true));
        routes.put("Engagement/abuseComment", b -> commentAction(b, false));
        routes.put("chunkData/feed_1_0", this::wallFeed);
        routes.put("FeedBack/saveFeedback", this::saveFeedback);
        routes.put("Message/sendMessage", this::sendMessage);
        routes.put(IP_PATH, this::ipLookup);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Function<JsonObject, JsonObject> route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("No such call: " + path).getBytes(UTF_8));
                return;
            }
            JsonObject body;
            try {
                body = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), in);
            } catch (JsonParseException | IllegalStateException e) {
                send(ex, 400, "application/json; charset=utf-8", fail(400, "Malformed request body").toString().getBytes(UTF_8));
                return;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("path", path);
            entry.add("body", body);
            log.add(entry);
            send(ex, 200, "application/json; charset=utf-8", route.apply(body).toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] out = uploads.get(name);
        Path file = filesDir.resolve(name);
        if (out == null && !name.contains("/") && !name.contains("..") && Files.isRegularFile(file)) out = Files.readAllBytes(file);
        if (out == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("No such file: " + name).getBytes(UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> types = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf",
                "txt", "text/plain; charset=utf-8", "html", "text/html; charset=utf-8", "mp4", "video/mp4");
        send(ex, 200, types.getOrDefault(ext, "application/octet-stream"), out);
    }

    /** JSON bodies, and multipart/form-data (its text fields become the body, its file parts go to fileParts). */
    private JsonObject parseBody(String type, byte[] in) {
        fileParts = new HashMap<>();
        if (type == null || !type.startsWith("multipart/form-data")) {
            return in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject();
        }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        JsonObject fields = new JsonObject();
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(split, 0)));
            if (split < 0 || !name.find()) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) fileParts.put(name.group(1), value.getBytes(ISO_8859_1));
            else fields.addProperty(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        return fields;
    }

    // ---- answers and small helpers

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", code == 200 ? "success" : "error");
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return answer(200, message, data);
    }

    private static JsonObject fail(int code, String message) {
        return answer(code, message, null);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Lower-cased, or null when absent or blank. */
    private static String search(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** An array of ids, numbers or numeric strings. */
    private static List<Integer> ids(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o.get(key) instanceof JsonArray) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    private static JsonArray sorted(List<JsonObject> items, String newestFirstBy) {
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get(newestFirstBy).getAsLong()).reversed());
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static String date(String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(seconds * 1000));
    }

    private JsonObject find(String list, String key, Object value) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userByCode(JsonObject body) {
        return find("users", "user_code", str(body, "userCode"));
    }

    private JsonObject userByName(JsonObject body) {
        String name = str(body, "userName");
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && (name.trim().equalsIgnoreCase(str(u, "user_name")) || name.trim().equalsIgnoreCase(str(u, "email")))) return u;
        }
        return null;
    }

    /** One page (1-based; 0 or absent is the first) of items under key, with the next page number or 0. */
    private JsonObject page(JsonArray items, int page, String key, String message) {
        int p = Math.max(page, 1), from = (p - 1) * pageSize;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(from + pageSize, items.size()); i++) out.add(items.get(i));
        JsonObject data = new JsonObject();
        data.add(key, out);
        data.addProperty("page", from + pageSize < items.size() ? p + 1 : 0);
        return ok(message, data);
    }

    private String newCode(String key, JsonObject user, String to) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key, code);
        System.out.println("[stub] code for " + str(user, "user_name") + to + ": " + code);
        return code;
    }

    // ---- master data

    private JsonObject city(int id) {
        JsonObject city = find("cities", "id", id);
        if (city == null) return null;
        JsonObject st = find("states", "id", num(city, "state_id", 0)).deepCopy();
        JsonObject country = find("countries", "id", num(st, "country_id", 0)).deepCopy();
        country.addProperty("is_active", 1);
        st.addProperty("is_active", 1);
        st.add("country", country);
        JsonObject out = city.deepCopy();
        out.addProperty("is_active", 1);
        out.add("state", st);
        return out;
    }

    /** A child sector's name, or null for an id that is no child sector. */
    private String sectorName(int id) {
        for (JsonElement parent : state.getAsJsonArray("sectors")) {
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
                if (num(child.getAsJsonObject(), "id", -1) == id) return str(child.getAsJsonObject(), "sector");
            }
        }
        return null;
    }

    private JsonArray sectors(JsonArray idList, String nameKey) {
        JsonArray out = new JsonArray();
        for (JsonElement id : idList) {
            JsonObject s = new JsonObject();
            s.addProperty("id", id.getAsInt());
            s.addProperty(nameKey, sectorName(id.getAsInt()));
            out.add(s);
        }
        return out;
    }

    private JsonObject getConfig(JsonObject b) {
        if (!"android".equals(str(b, "platform"))) return fail(400, "Unsupported platform: " + str(b, "platform"));
        return ok("Config fetched", state.get("config").deepCopy());
    }

    private JsonObject getMasterData(JsonObject b) {
        JsonObject data = new JsonObject();
        String search = search(b, "search");
        if ("true".equals(str(b, "contactTitle"))) data.add("contactTitle", state.get("contactTitles").deepCopy());
        if ("true".equals(str(b, "feedbackType"))) data.add("feedbackType", state.get("feedbackTypes").deepCopy());
        if ("true".equals(str(b, "city"))) {
            JsonArray cities = new JsonArray();
            for (JsonElement c : state.getAsJsonArray("cities")) cities.add(city(num(c.getAsJsonObject(), "id", 0)));
            data.add("city", cities);
        }
        boolean flat = "true".equals(str(b, "sectorWithChild")), grouped = "true".equals(str(b, "sectorWithParent"));
        JsonArray flatList = new JsonArray(), groupedList = new JsonArray();
        for (JsonElement p : state.getAsJsonArray("sectors")) {
            JsonObject parent = p.getAsJsonObject();
            JsonArray mapping = new JsonArray();
            for (JsonElement c : parent.getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject();
                if (search != null && !(str(child, "sector") + " " + str(parent, "sector")).toLowerCase(Locale.ROOT).contains(search)) continue;
                JsonObject item = new JsonObject();
                item.add("id", child.get("id"));
                item.add("sector", child.get("sector"));
                flatList.add(item);
                JsonObject childSector = item.deepCopy();
                childSector.add("parent_id", parent.get("id"));
                childSector.addProperty("is_active", 1);
                JsonObject map = new JsonObject();
                map.addProperty("id", mapping.size() + 1 + 100 * num(parent, "id", 0));
                map.add("parent_sector_id", parent.get("id"));
                map.add("child_sector_id", child.get("id"));
                map.addProperty("is_active", 1);
                map.addProperty("created_at", "2024-01-01 00:00:00");
                map.addProperty("created_by", 1);
                map.add("child_sector", childSector);
                mapping.add(map);
            }
            if (mapping.size() == 0) continue;
            JsonObject group = new JsonObject();
            group.add("id", parent.get("id"));
            group.add("sector", parent.get("sector"));
            group.add("sector_child_mapping", mapping);
            groupedList.add(group);
        }
        if (flat) data.add("sectorWithChild", flatList);
        if (grouped) data.add("sectorWithParent", groupedList);
        if (data.size() == 0) return fail(400, "No master data list was asked for");
        return ok("Master data fetched", data);
    }

    // ---- login and passwords

    private JsonObject verifyLogin(JsonObject b) {
        JsonObject u = userByName(b);
        if (u == null) return fail(404, "No account found for this username");
        if (!str(u, "password").equals(str(b, "password"))) return fail(401, "Incorrect password");
        JsonObject data = new JsonObject();
        data.add("userCode", u.get("user_code"));
        return ok("Welcome, " + str(u, "first_name"), data);
    }

    private JsonObject sendForgotCode(JsonObject b, String message) {
        JsonObject u = userByName(b);
        if (u == null) return fail(404, "No account found for this username");
        resetAllowed.remove(str(u, "user_code"));
        newCode("forgot:" + str(u, "user_name"), u, "");
        return ok(message, null);
    }

    private JsonObject verifyForgotCode(JsonObject b) {
        JsonObject u = userByName(b);
        if (u == null) return fail(404, "No account found for this username");
        String sent = codes.get("forgot:" + str(u, "user_name"));
        if (sent == null) return fail(400, "Request a verification code first");
        if (!sent.equals(str(b, "otp"))) return fail(400, "Invalid verification code");
        codes.remove("forgot:" + str(u, "user_name"));
        resetAllowed.add(str(u, "user_code"));
        JsonObject data = new JsonObject();
        data.add("userCode", u.get("user_code"));
        return ok("Code verified. Set your new password", data);
    }

    private static JsonObject checkNewPassword(JsonObject b) {
        String password = str(b, "newPassword");
        if (password == null || password.isEmpty()) return fail(400, "Enter a new password");
        if (!password.equals(str(b, "confirmPassword"))) return fail(400, "Passwords do not match");
        return null;
    }

    private JsonObject resetPassword(JsonObject b) {
        JsonObject u = userByName(b);
        if (u == null) return fail(404, "No account found for this username");
        if (!resetAllowed.contains(str(u, "user_code"))) return fail(403, "Verify the code sent to you first");
        JsonObject bad = checkNewPassword(b);
        if (bad != null) return bad;
        u.add("password", b.get("newPassword"));
        resetAllowed.remove(str(u, "user_code"));
        return ok("Your password has been changed", null);
    }

    private JsonObject changePassword(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        if (!str(u, "password").equals(str(b, "currentPassword"))) return fail(401, "Current password is incorrect");
        JsonObject bad = checkNewPassword(b);
        if (bad != null) return bad;
        u.add("password", b.get("newPassword"));
        return ok("Your password has been changed", null);
    }

    // ---- users

    private JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("password");
        p.addProperty("name", str(u, "first_name") + " " + str(u, "last_name"));
        JsonObject title = find("contactTitles", "id", num(u, "title_id", 0));
        p.addProperty("title", title == null ? "" : str(title, "title"));
        JsonObject city = city(num(u, "city_id", 0));
        p.add("city", city == null ? JsonNull.INSTANCE : city);
        p.add("interested_sectors", sectors(u.getAsJsonArray("interested_sectors"), "name"));
        return p;
    }

    private JsonObject getUserProfile(JsonObject b) {
        JsonObject u = userByCode(b);
        return u == null ? fail(404, "User not found") : ok("Profile fetched", profile(u));
    }

    private JsonObject saveProfile(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        String first = str(b, "firstName"), last = str(b, "lastName"), status = str(b, "status"), mobile = str(b, "mobile");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) return fail(400, "First and last name are required");
        if (find("contactTitles", "id", num(b, "titleId", 0)) == null) return fail(400, "Select a title");
        if (city(num(b, "cityId", 0)) == null) return fail(400, "Select a city from the list");
        if (!List.of("nochange", "remove", "modify").contains(String.valueOf(status))) return fail(400, "Unknown picture status: " + status);
        byte[] picture = fileParts.get("profile");
        if ("modify".equals(status) && picture == null) return fail(400, "The profile picture is missing");
        if ("modify".equals(status)) {
            String name = "profile_" + str(u, "user_code") + "_" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, picture);
            u.addProperty("profile_url", base + "files/" + name);
        } else if ("remove".equals(status)) {
            u.add("profile_url", JsonNull.INSTANCE);
        }
        if (mobile != null && !mobile.equals(str(u, "mobile"))) {
            u.addProperty("mobile", mobile);
            u.addProperty("mobile_verify", 0);
        }
        u.addProperty("title_id", num(b, "titleId", 0));
        u.addProperty("city_id", num(b, "cityId", 0));
        u.addProperty("first_name", first.trim());
        u.addProperty("last_name", last.trim());
        String[][] fields = {{"aboutCompany", "about_company"}, {"website", "website"}, {"officeAddress", "address"}, {"pinCode", "pin"}};
        for (String[] f : fields) if (b.has(f[0])) u.add(f[1], b.get(f[0]));
        return ok("Your profile has been updated", profile(u));
    }

    private JsonObject getUsers(JsonObject b) {
        JsonObject me = userByCode(b);
        if (me == null) return fail(404, "User not found");
        String search = search(b, "search");
        List<Integer> sectors = ids(b, "sectors"), cities = ids(b, "cities");
        JsonArray match = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u == me) continue;
            String text = (str(u, "first_name") + " " + str(u, "last_name") + " " + str(u, "company_name") + " " + str(u, "designation")).toLowerCase(Locale.ROOT);
            if (search != null && !text.contains(search)) continue;
            if (!sectors.isEmpty() && Collections.disjoint(sectors, ids(u, "interested_sectors"))) continue;
            if (!cities.isEmpty() && !cities.contains(num(u, "city_id", 0))) continue;
            match.add(profile(u));
        }
        return page(match, num(b, "page", 0), "data", "Members fetched");
    }

    private JsonObject saveInterests(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        List<Integer> chosen = ids(b, "sectors");
        if (chosen.isEmpty()) return fail(400, "Select at least one sector");
        JsonArray list = new JsonArray();
        for (int id : chosen) {
            if (sectorName(id) == null) return fail(400, "Unknown sector: " + id);
            list.add(id);
        }
        u.add("interested_sectors", list);
        JsonObject data = new JsonObject();
        data.add("interested_sectors", sectors(list, "name"));
        return ok("Your interests have been saved", data);
    }

    private JsonObject sendMobileCode(JsonObject b, boolean resend) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        String mobile = str(b, "mobile");
        if (mobile == null || !mobile.matches("\\d{10}")) return fail(400, "Enter a valid 10 digit mobile number");
        if (resend && !mobile.equals(pendingMobile.get(str(u, "user_code")))) return fail(400, "Request a code for this number first");
        pendingMobile.put(str(u, "user_code"), mobile);
        newCode("mobile:" + str(u, "user_code"), u, " (mobile " + mobile + ")");
        return ok((resend ? "A new verification code has been sent to " : "A verification code has been sent to ") + mobile, null);
    }

    private JsonObject verifyMobileCode(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        String key = "mobile:" + str(u, "user_code"), sent = codes.get(key);
        if (sent == null) return fail(400, "Request a verification code first");
        if (!sent.equals(str(b, "otp"))) return fail(400, "Invalid verification code");
        codes.remove(key);
        u.addProperty("mobile", pendingMobile.remove(str(u, "user_code")));
        u.addProperty("mobile_verify", 1);
        return ok("Your mobile number has been verified", null);
    }

    private JsonObject updateToken(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        String token = str(b, "firebaseToken");
        if (token == null || token.isEmpty()) return fail(400, "The push token is missing");
        JsonObject tokens = state.getAsJsonObject("tokens");
        if (!tokens.has(str(u, "user_code"))) tokens.add(str(u, "user_code"), new JsonObject());
        tokens.getAsJsonObject(str(u, "user_code")).addProperty(String.valueOf(str(b, "deviceId")), token);
        return ok("Token updated", null);
    }

    // ---- home feed, comments, engagement

    private long commentCount(String postId) {
        long n = 0;
        for (JsonElement c : state.getAsJsonArray("comments")) if (postId.equals(str(c.getAsJsonObject(), "postId"))) n++;
        return n;
    }

    private JsonObject engagement(JsonObject feed, String userCode) {
        JsonArray likes = feed.getAsJsonArray("likes");
        JsonObject e = new JsonObject();
        e.addProperty("is_liked", userCode != null && likes.contains(new JsonPrimitive(userCode)) ? 1 : 0);
        e.addProperty("like_count", String.valueOf(likes.size()));
        e.addProperty("share_count", String.valueOf(num(feed, "share_count", 0)));
        e.addProperty("comment_count", String.valueOf(commentCount(str(feed, "id"))));
        return e;
    }

    private JsonObject feed(JsonObject f, String userCode) {
        JsonObject o = new JsonObject();
        long time = f.get("publish_time").getAsLong();
        String attachment = str(f, "content_attachment");
        o.add("id", f.get("id"));
        o.add("title", f.get("title"));
        o.add("feed_description", f.get("feed_description"));
        o.addProperty("storeId", num(state.getAsJsonObject("config"), "storeId", 0));
        o.addProperty("publish_time", time);
        o.addProperty("publish_date", date("dd-MM-yyyy", time));
        o.addProperty("created_time", time);
        o.addProperty("created_at", date("dd-MM-yyyy HH:mm:ss", time));
        o.addProperty("webview_url", base + "files/article.html?post=" + str(f, "id"));
        o.addProperty("is_content_attachment", attachment == null ? 0 : 1);
        if (attachment != null) o.addProperty("content_attachment", attachment);
        o.add("sectors", sectors(f.getAsJsonArray("sectors"), "name"));
        JsonObject entities = new JsonObject();
        entities.add("media", f.get("media").deepCopy());
        o.add("entities", entities);
        o.add("engagement", engagement(f, userCode));
        return o;
    }

    private JsonObject getFeeds(JsonObject b) {
        JsonObject me = userByCode(b);
        if (me == null) return fail(404, "User not found");
        String search = search(b, "search");
        List<Integer> sectors = ids(b, "sectors");
        // Without a search or a sector, the home feed follows the user's interests (all posts when there are none).
        if (search == null && !b.has("sectors")) sectors = ids(me, "interested_sectors");
        List<JsonObject> match = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("feeds")) {
            JsonObject f = e.getAsJsonObject();
            String text = (str(f, "title") + " " + str(f, "feed_description")).toLowerCase(Locale.ROOT);
            if (search != null && !text.contains(search)) continue;
            if (!sectors.isEmpty() && Collections.disjoint(sectors, ids(f, "sectors"))) continue;
            match.add(feed(f, str(me, "user_code")));
        }
        if (match.isEmpty()) return fail(603, search != null ? "No posts match \"" + str(b, "search").trim() + "\"" : "No posts for these sectors yet");
        return page(sorted(match, "publish_time"), num(b, "page", 0), "feeds", "Feeds fetched");
    }

    private JsonObject comment(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("postId");
        o.remove("reported_by");
        long time = c.get("created_time").getAsLong();
        o.addProperty("created_at", date("dd MMM yyyy, hh:mm a", time));
        JsonObject author = find("users", "user_code", str(c, "user_code")), user = new JsonObject();
        user.add("user_code", c.get("user_code"));
        user.addProperty("name", author == null ? "Former member" : str(author, "first_name") + " " + str(author, "last_name"));
        user.add("profile_pic_url", author == null ? JsonNull.INSTANCE : author.get("profile_url"));
        o.add("user", user);
        return o;
    }

    private JsonObject getComments(JsonObject b) {
        if (find("feeds", "id", str(b, "postId")) == null) return fail(404, "Post not found");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("comments")) {
            if (str(b, "postId").equals(str(e.getAsJsonObject(), "postId"))) list.add(comment(e.getAsJsonObject()));
        }
        return page(sorted(list, "created_time"), num(b, "page", 0), "comments", "Comments fetched");
    }

    private JsonObject engagementAnswer(String message, JsonObject feed, String userCode) {
        JsonObject data = new JsonObject();
        data.add("id", feed.get("id"));
        data.add("engagement", engagement(feed, userCode));
        return ok(message, data);
    }

    private JsonObject saveEngagement(JsonObject b) {
        JsonObject me = userByCode(b), feed = find("feeds", "id", str(b, "postId"));
        if (me == null) return fail(404, "User not found");
        if (feed == null) return fail(404, "Post not found");
        String type = String.valueOf(str(b, "engagementType")), userCode = str(me, "user_code");
        String message;
        if (type.equals("like")) {
            JsonArray likes = feed.getAsJsonArray("likes");
            boolean liked = likes.remove(new JsonPrimitive(userCode));
            if (!liked) likes.add(userCode);
            message = liked ? "Like removed" : "Post liked";
        } else if (type.equals("share")) {
            feed.addProperty("share_count", num(feed, "share_count", 0) + 1);
            message = "Post shared";
        } else if (type.equals("comment")) {
            String text = str(b, "comment");
            if (text == null || text.trim().isEmpty()) return fail(400, "Write a comment first");
            JsonObject c = new JsonObject();
            c.addProperty("id", nextCommentId++);
            c.add("postId", feed.get("id"));
            c.addProperty("user_code", userCode);
            c.addProperty("comment", text);
            c.addProperty("created_time", System.currentTimeMillis() / 1000);
            state.getAsJsonArray("comments").add(c);
            message = "Comment added";
        } else {
            return fail(400, "Unknown engagement type: " + type);
        }
        return engagementAnswer(message, feed, userCode);
    }

    /** Engagement/removeComment (the user's own comment only) and Engagement/abuseComment (someone else's). */
    private JsonObject commentAction(JsonObject b, boolean remove) {
        JsonObject me = userByCode(b), feed = find("feeds", "id", str(b, "postId"));
        if (me == null) return fail(404, "User not found");
        if (feed == null) return fail(404, "Post not found");
        JsonObject c = find("comments", "id", num(b, "commentId", -1));
        if (c == null || !str(feed, "id").equals(str(c, "postId"))) return fail(404, "Comment not found");
        boolean own = str(me, "user_code").equals(str(c, "user_code"));
        if (remove) {
            if (!own) return fail(403, "You can only remove your own comments");
            state.getAsJsonArray("comments").remove(c);
            return engagementAnswer("Comment removed", feed, str(me, "user_code"));
        }
        if (own) return fail(400, "You cannot report your own comment");
        if (!c.has("reported_by")) c.add("reported_by", new JsonArray());
        if (c.getAsJsonArray("reported_by").contains(me.get("user_code"))) return fail(409, "You have already reported this comment");
        c.getAsJsonArray("reported_by").add(me.get("user_code"));
        return engagementAnswer("Thank you, the comment has been reported for review", feed, str(me, "user_code"));
    }

    // ---- CII wall

    private JsonObject wallPost(JsonObject w) {
        JsonObject o = w.deepCopy();
        long time = w.get("created_time").getAsLong();
        JsonArray media = w.getAsJsonObject("entities").getAsJsonArray("media");
        o.add("_id", w.get("id"));
        o.addProperty("created_time", String.valueOf(time));
        o.addProperty("created_at", date("dd MMM yyyy, hh:mm a", time));
        o.addProperty("cover_image", media.size() > 0 ? str(media.get(0).getAsJsonObject(), "media_thumb_url") : "");
        JsonObject e = new JsonObject();
        for (String[] k : new String[][]{{"likes", "like_count"}, {"comments", "comment_count"}, {"shares", "share_count"}}) {
            o.addProperty(k[0], str(w, k[0]));
            e.addProperty(k[1], str(w, k[0]));
        }
        e.addProperty("view_count", "0");
        e.addProperty("is_liked", 0);
        o.add("engagement", e);
        for (String k : new String[]{"is_exclusive", "is_liked", "live_feed", "duration"}) o.addProperty(k, num(w, k, 0));
        return o;
    }

    private JsonObject wallFeed(JsonObject b) {
        String storeId = str(b, "storeId"), type = str(b, "feedType");
        if (storeId == null) return fail(400, "storeId is required");
        if (type == null) return fail(400, "feedType is required");
        List<JsonObject> match = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("wall")) {
            JsonObject w = e.getAsJsonObject();
            if (storeId.equals(str(w, "storeId")) && ("All".equalsIgnoreCase(type) || type.equalsIgnoreCase(str(w, "type")))) match.add(w);
        }
        JsonArray all = sorted(match, "created_time"), out = new JsonArray();
        int p = Math.max(num(b, "page", 1), 1), from = (p - 1) * pageSize;
        for (int i = from; i < Math.min(from + pageSize, all.size()); i++) out.add(wallPost(all.get(i).getAsJsonObject()));
        JsonObject data = new JsonObject();
        data.add("data", out);
        data.addProperty("next", from + pageSize < all.size() ? String.valueOf(p + 1) : "");
        // A test can set "wallLastNext" in the state to what the last page sends as next instead of "" (e.g. null).
        if (state.has("wallLastNext") && from + pageSize >= all.size()) data.add("next", state.get("wallLastNext"));
        data.addProperty("totalContentCount", String.valueOf(all.size()));
        return ok("Posts fetched", data);
    }

    // ---- feedback and messages

    private JsonObject saveFeedback(JsonObject b) {
        JsonObject u = userByCode(b);
        if (u == null) return fail(404, "User not found");
        if (find("feedbackTypes", "id", num(b, "feedbackType", 0)) == null) return fail(400, "Select a query type");
        String text = str(b, "feedback");
        if (text == null || text.trim().length() < 20) return fail(400, "Describe your query in at least 20 characters");
        JsonObject entry = b.deepCopy();
        entry.addProperty("created_time", System.currentTimeMillis() / 1000);
        state.getAsJsonArray("feedback").add(entry);
        JsonObject data = new JsonObject();
        data.addProperty("id", state.getAsJsonArray("feedback").size());
        return ok("Thank you, your query has been submitted", data);
    }

    private JsonObject sendMessage(JsonObject b) {
        JsonObject me = userByCode(b), to = find("users", "user_code", str(b, "toUserCode"));
        if (me == null) return fail(404, "User not found");
        if (to == null) return fail(404, "Member not found");
        String text = str(b, "message");
        if (text == null || text.trim().isEmpty()) return fail(400, "Write a message first");
        JsonObject inbox = state.getAsJsonObject("messages"), m = new JsonObject();
        if (!inbox.has(str(to, "user_code"))) inbox.add(str(to, "user_code"), new JsonArray());
        m.add("from", me.get("user_code"));
        m.addProperty("message", text);
        m.addProperty("created_time", System.currentTimeMillis() / 1000);
        inbox.getAsJsonArray(str(to, "user_code")).add(m);
        return ok("Your message has been sent to " + str(to, "first_name") + " " + str(to, "last_name"), null);
    }

    // ---- ip-to-location

    private static long ipv4(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) return -1;
        long value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return -1;
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private JsonObject ipLookup(JsonObject b) {
        JsonObject o = new JsonObject();
        long ip = ipv4(str(b, "ip"));
        if (ip < 0) {
            o.addProperty("statusCode", "400");
            o.addProperty("message", "Invalid IP address");
            return o;
        }
        for (JsonElement e : state.getAsJsonArray("ipTable")) {
            JsonObject row = e.getAsJsonObject();
            if (ipv4(str(row, "from")) <= ip && ip <= ipv4(str(row, "to"))) {
                JsonObject versions = row.deepCopy();
                versions.remove("from");
                versions.remove("to");
                versions.addProperty("ip", str(b, "ip").trim());
                o.addProperty("statusCode", "200");
                o.addProperty("message", "OK");
                o.add("versions", versions);
                return o;
            }
        }
        o.addProperty("statusCode", "404");
        o.addProperty("message", "IP address not found");
        return o;
    }
}
