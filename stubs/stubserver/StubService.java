// Stand-in for the app's REST web service, which is not here: a small in-memory server on
// 127.0.0.1 (JDK com.sun.net.httpserver, Gson), seeded from /stubserver/seed.json on the class path.
// Replies are {"data": ...}; failures are bare status codes with body {}. Paths and field names
// follow the app's tasks (util/api/tasks) and parsers (Report, User, Badge, Station, Journey).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubService {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;
    private static final List<String> STATUSES = Arrays.asList("scheduled", "assigned", "fixed", "good_job", "customer_support", "terms_of_service");

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject seed;
    private final JsonArray users;
    private final JsonArray reports;
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Map<Integer, String> imageTypes = new HashMap<>();

    private StubService(int port) throws IOException {
        try (InputStream in = StubService.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
        reports = seed.getAsJsonArray("reports");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static StubService start(int port) {
        try {
            StubService s = new StubService(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String translationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translation";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object result;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/translation"))
                result = seed.get("translation");
            else if (path.startsWith("/api/images/")) {
                int id = toInt(path.substring(12));
                if (!images.containsKey(id)) {
                    result = 404;
                } else {
                    ex.getResponseHeaders().set("Content-Type", imageTypes.get(id));
                    ex.sendResponseHeaders(200, images.get(id).length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(images.get(id));
                    }
                    return;
                }
            } else if (path.startsWith("/api/"))
                result = route(ex, path.substring(5).split("/"), body);
            else
                result = 404;
        } catch (Exception e) {
            e.printStackTrace();
            result = 500;
        }
        int code = 200;
        String text;
        if (result instanceof Integer) {
            code = (Integer) result;
            text = "{}";
        } else {
            JsonObject o = new JsonObject();
            o.add("data", (JsonElement) result);
            text = o.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the reply's data, or an Integer status code for a failure. */
    private Object route(HttpExchange ex, String[] p, byte[] body) throws Exception {
        String m = ex.getRequestMethod();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject me = null;
        for (JsonElement u : users)
            if (auth != null && auth.trim().equals(str(u.getAsJsonObject(), "token")))
                me = u.getAsJsonObject();
        boolean noToken = auth == null || auth.trim().isEmpty();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int n = p.length;
        String a = p[0];

        if (m.equals("GET") && n == 1 && a.equals("stations"))
            return seed.get("stations");
        if (m.equals("GET") && n == 1 && a.equals("categories"))
            return seed.get("categories");
        if (m.equals("GET") && n == 1 && a.equals("badges")) {
            if (me == null && !noToken)
                return 401;
            return badges(me);
        }
        if (a.equals("user")) {
            if (m.equals("POST") && n == 2 && p[1].equals("login")) {
                Map<String, String> f = fields(body);
                JsonObject u = userByEmail(f.get("email"));
                if (u == null || !str(u, "password").equals(f.get("password")))
                    return 401;
                return userJson(u, true);
            }
            if (m.equals("POST") && n == 2 && p[1].equals("create")) {
                Map<String, String> f = fields(body);
                String[] keys = {"first_name", "sur_name", "address", "city", "post_code", "country_code", "email", "password"};
                JsonObject u = new JsonObject();
                for (String k : keys) {
                    if (blank(f.get(k)))
                        return 412;
                    u.addProperty(k, f.get(k).trim());
                }
                if (userByEmail(f.get("email")) != null)
                    return 440;
                u.addProperty("id", nextId(users));
                u.addProperty("token", "token-" + UUID.randomUUID());
                u.addProperty("volunteer", false);
                u.addProperty("lorsalin", false);
                users.add(u);
                return userJson(u, true);
            }
            if (m.equals("POST") && n == 3 && p[1].equals("reset") && p[2].equals("token")) {
                Map<String, String> f = fields(body);
                return userByEmail(f.get("email")) == null ? (Object) 404 : new JsonObject();
            }
            if (m.equals("GET") && n == 2 && p[1].equals("me"))
                return me == null ? (Object) 401 : userJson(me, true);
            if (m.equals("DELETE") && n == 1) {
                if (me == null)
                    return 401;
                int id = toInt(me.get("id").getAsString());
                users.remove(me);
                for (int i = reports.size() - 1; i >= 0; i--) {
                    JsonObject r = reports.get(i).getAsJsonObject();
                    if (r.get("user_id").getAsInt() == id)
                        reports.remove(i);
                    else
                        r.getAsJsonArray("liked_by").remove(new JsonPrimitive(id));
                }
                return new JsonObject();
            }
            if (m.equals("GET") && n == 3 && p[2].equals("feed")) {
                JsonObject owner = userById(toInt(p[1]));
                if (owner == null)
                    return 404;
                return feed(q, me, null, owner.get("id").getAsInt());
            }
        }
        if (m.equals("GET") && n == 3 && a.equals("station") && p[2].equals("feed")) {
            JsonObject st = station(p[1]);
            return st == null ? (Object) 404 : feed(q, me, st, 0);
        }
        if (m.equals("GET") && n == 3 && a.equals("stations") && p[2].equals("journeys"))
            return journeys(p[1], q.get("destination"));
        if (a.equals("report") && n == 1 && m.equals("POST")) {
            if (me == null)
                return 401;
            return createReport(ex, body, me);
        }
        if (a.equals("report") && n >= 2) {
            JsonObject r = reportById(toInt(p[1]));
            if (n == 2 && m.equals("GET"))
                return r == null ? (Object) 404 : reportJson(r, me);
            if (n == 3 && m.equals("POST") && (p[2].equals("like") || p[2].equals("unlike"))) {
                if (noToken)
                    return 420;
                if (me == null)
                    return 401;
                if (r == null)
                    return 404;
                JsonArray liked = r.getAsJsonArray("liked_by");
                JsonPrimitive myId = new JsonPrimitive(me.get("id").getAsInt());
                liked.remove(myId);
                if (p[2].equals("like"))
                    liked.add(myId);
                return reportJson(r, me);
            }
            boolean admin = me != null && (me.get("lorsalin").getAsBoolean() || me.get("volunteer").getAsBoolean());
            if (n == 3 && m.equals("POST") && p[2].equals("status")) {
                if (me == null)
                    return 401;
                if (r == null)
                    return 404;
                if (!admin)
                    return 445;
                String status = fields(body).get("status");
                if (!STATUSES.contains(status))
                    return 412;
                r.addProperty("status", status);
                return reportJson(r, me);
            }
            if (n == 2 && m.equals("DELETE")) {
                if (me == null)
                    return 401;
                if (r == null)
                    return 404;
                if (!admin && r.get("user_id").getAsInt() != me.get("id").getAsInt())
                    return 445;
                JsonObject gone = reportJson(r, me);
                reports.remove(r);
                return gone;
            }
        }
        return 404;
    }

    private JsonArray feed(Map<String, String> q, JsonObject me, JsonObject st, int ownerId) {
        Set<String> wanted = new HashSet<>();
        for (Map.Entry<String, String> e : q.entrySet())
            if (e.getKey().startsWith("status"))
                wanted.add(e.getValue());
        boolean trains = "true".equals(q.get("trains"));
        int lastId = q.containsKey("last_id") ? toInt(q.get("last_id")) : Integer.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : reports) {
            JsonObject r = e.getAsJsonObject();
            boolean train = "train".equals(str(r, "type"));
            boolean here = st == null ? r.get("user_id").getAsInt() == ownerId
                    : train ? str(st, "name").equals(str(r, "from_station")) || str(st, "name").equals(str(r, "to_station"))
                    : str(st, "code").equals(str(r, "type_id"));
            if (here && (trains || !train) && wanted.contains(str(r, "status")) && r.get("id").getAsInt() < lastId)
                list.add(r);
        }
        list.sort((x, y) -> y.get("id").getAsInt() - x.get("id").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < PAGE; i++)
            out.add(reportJson(list.get(i), me));
        return out;
    }

    private JsonArray journeys(String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : seed.getAsJsonArray("trains")) {
            JsonObject train = t.getAsJsonObject();
            JsonArray stops = train.getAsJsonArray("stops");
            int delay = train.get("delay").getAsInt();
            int i = -1;
            for (int k = 0; k < stops.size(); k++) {
                String code = stops.get(k).getAsJsonArray().get(0).getAsString();
                if (i < 0 && code.equals(from))
                    i = k;
                else if (i >= 0 && code.equals(to)) {
                    // A train arrives at the stop's time and leaves one minute later.
                    ZonedDateTime arr = today(stops.get(i).getAsJsonArray().get(1).getAsString());
                    ZonedDateTime destArr = today(stops.get(k).getAsJsonArray().get(1).getAsString());
                    JsonObject j = new JsonObject();
                    j.addProperty("train_id", str(train, "id"));
                    j.addProperty("origin", from);
                    j.addProperty("destination", to);
                    j.addProperty("planned_departure_time", ISO.format(arr.plusMinutes(1)));
                    j.addProperty("departure_time", ISO.format(arr.plusMinutes(1 + delay)));
                    j.addProperty("arrival_time", ISO.format(arr.plusMinutes(delay)));
                    j.addProperty("destination_arrival_time", ISO.format(destArr.plusMinutes(delay)));
                    list.add(j);
                }
            }
        }
        list.sort((x, y) -> str(x, "planned_departure_time").compareTo(str(y, "planned_departure_time")));
        JsonArray out = new JsonArray();
        for (JsonObject j : list)
            out.add(j);
        return out;
    }

    private Object createReport(HttpExchange ex, byte[] body, JsonObject me) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> f;
        List<String[]> files = new ArrayList<>();
        List<byte[]> fileData = new ArrayList<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            f = new HashMap<>();
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), f, files, fileData);
        } else {
            f = fields(body);
        }
        String kind = f.get("type");
        String typeId = f.get("type_id");
        JsonObject st = "station".equals(kind) ? station(typeId) : null;
        if (!("train".equals(kind) || st != null) || blank(typeId) || blank(f.get("category_id")))
            return 412;
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(reports));
        r.addProperty("user_id", me.get("id").getAsInt());
        r.addProperty("type", kind);
        r.addProperty("type_id", typeId);
        String reportType = "good-deed".equals(f.get("report_type")) ? "good-deed" : "problem";
        r.addProperty("report_type", reportType);
        r.addProperty("category_id", toInt(f.get("category_id")));
        r.addProperty("status", reportType.equals("good-deed") ? "good_job" : "scheduled");
        r.addProperty("description", f.get("description") == null ? "" : f.get("description"));
        r.addProperty("created_at", ISO.format(ZonedDateTime.now()));
        for (String k : new String[]{"from_station", "to_station", "coach_number"})
            if (!blank(f.get(k)))
                r.addProperty(k, f.get(k));
        String dep = f.get("departure");
        if (!blank(dep)) {
            try {
                r.addProperty("departure", ISO.format(LocalDateTime.parse(dep, PLAIN).atZone(ZoneId.systemDefault())));
            } catch (Exception e) {
                r.addProperty("departure", dep);
            }
        }
        JsonArray ids = new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            int id = images.size() + 1;
            images.put(id, fileData.get(i));
            String ct = files.get(i)[1], name = files.get(i)[0].toLowerCase();
            imageTypes.put(id, ct != null && ct.startsWith("image/") ? ct : name.endsWith(".png") ? "image/png" : "image/jpeg");
            ids.add(id);
        }
        r.add("images", ids);
        r.add("liked_by", new JsonArray());
        reports.add(r);
        return reportJson(r, me);
    }

    /** Splits a multipart body at its boundary: text parts go into f, file parts into files (name, type) and data. */
    private static void multipart(byte[] body, String boundary, Map<String, String> f, List<String[]> files, List<byte[]> data) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\""), ctype = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0)
                continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher nm = name.matcher(head), fm = file.matcher(head), cm = ctype.matcher(head);
            if (!nm.find())
                continue;
            if (fm.find()) {
                files.add(new String[]{fm.group(1), cm.find() ? cm.group(1).trim() : null});
                data.add(bytes);
            } else {
                f.put(nm.group(1), text(bytes));
            }
        }
    }

    /** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1. */
    private static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (Exception e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private JsonObject reportJson(JsonObject r, JsonObject me) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "status", "type", "type_id", "report_type", "description", "created_at", "departure", "from_station", "to_station", "coach_number"})
            if (r.has(k))
                o.add(k, r.get(k));
        JsonObject st = "station".equals(str(r, "type")) ? station(str(r, "type_id")) : null;
        o.addProperty("station", st != null ? str(st, "name") : str(r, "from_station"));
        int cat = r.get("category_id").getAsInt();
        JsonObject category = new JsonObject();
        category.addProperty("id", cat);
        for (JsonElement c : seed.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == cat)
                category = c.getAsJsonObject();
        o.add("category", category);
        JsonArray liked = r.getAsJsonArray("liked_by");
        o.addProperty("likes", liked.size());
        o.addProperty("has_liked", me != null && liked.contains(new JsonPrimitive(me.get("id").getAsInt())));
        JsonObject owner = userById(r.get("user_id").getAsInt());
        int earned = 0;
        for (JsonElement b : badges(owner))
            if (b.getAsJsonObject().get("has_earned").getAsBoolean())
                earned++;
        o.addProperty("badges", earned);
        o.add("user", owner == null ? new JsonObject() : userJson(owner, false));
        JsonArray imgs = new JsonArray();
        if (r.has("images"))
            for (JsonElement id : r.getAsJsonArray("images")) {
                JsonObject img = new JsonObject();
                img.addProperty("url", baseUrl() + "images/" + id.getAsInt());
                imgs.add(img);
            }
        o.add("images", imgs);
        return o;
    }

    /** Every badge, has_earned computed from what the user did (null user: none earned). */
    private JsonArray badges(JsonObject user) {
        int id = user == null ? -1 : user.get("id").getAsInt();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement e : reports) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsInt() == id) {
                counts.merge("reports", 1, Integer::sum);
                if ("good-deed".equals(str(r, "report_type")))
                    counts.merge("good_deeds", 1, Integer::sum);
            }
            if (r.getAsJsonArray("liked_by").contains(new JsonPrimitive(id)))
                counts.merge("supports", 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "sub_title", "body"})
                o.add(k, b.get(k));
            o.addProperty("has_earned", counts.getOrDefault(str(b, "counts"), 0) >= b.get("min").getAsInt());
            out.add(o);
        }
        return out;
    }

    private static JsonObject userJson(JsonObject u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.addProperty("name", str(u, "first_name") + " " + str(u, "sur_name"));
        o.add("volunteer", u.get("volunteer"));
        o.add("lorsalin", u.get("lorsalin"));
        if (withToken) {
            o.add("email", u.get("email"));
            o.add("token", u.get("token"));
        }
        return o;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement u : users)
            if (email != null && email.trim().equalsIgnoreCase(str(u.getAsJsonObject(), "email")))
                return u.getAsJsonObject();
        return null;
    }

    private JsonObject userById(int id) {
        return byId(users, id);
    }

    private JsonObject reportById(int id) {
        return byId(reports, id);
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonElement e : a)
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject station(String code) {
        for (JsonElement s : seed.getAsJsonArray("stations"))
            if (str(s.getAsJsonObject(), "code").equalsIgnoreCase(code))
                return s.getAsJsonObject();
        return null;
    }

    private static int nextId(JsonArray a) {
        int max = 0;
        for (JsonElement e : a)
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private static ZonedDateTime today(String hhmm) {
        return LocalDate.now().atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault());
    }

    /** The body's JSON fields as strings (empty map for no or bad JSON). */
    private static Map<String, String> fields(byte[] body) {
        Map<String, String> f = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive())
                    f.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception ignored) {
        }
        return f;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; (k = in.read(buf)) > 0; )
            out.write(buf, 0, k);
        return out.toByteArray();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
