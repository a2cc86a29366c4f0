/*
 * Stand-in for the app's own backend API server: the data store. Tables of JSON records built
 * once from seed.json; handlers read and change them, so every answer derives from what is held
 * here. Relative times in the seed (days_ago, expires_in_days, start_days_ago, end_in_days) are
 * turned into epoch seconds at load.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    static final long DAY = 86400L;

    /** A file posted by the app (user icon, post photo), served back under /files/upload/. */
    static final class Upload {
        final String type;
        final byte[] bytes;
        final long time;

        Upload(String type, byte[] bytes, long time) {
            this.type = type;
            this.bytes = bytes;
            this.time = time;
        }
    }

    final long started = now();
    final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    JSONObject settings;
    JSONObject pages;
    /** http://127.0.0.1:PORT, set once the server is bound. */
    String base = "";

    Store(JSONObject seed) {
        settings = seed.optJSONObject("settings");
        pages = seed.optJSONObject("pages");
        if (settings == null) settings = new JSONObject();
        if (pages == null) pages = new JSONObject();
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seed.optJSONArray(name);
            if (rows == null) continue;
            List<JSONObject> list = table(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null) list.add(normalize(name, row));
            }
        }
        // a check-in belongs to the title of its spot
        for (JSONObject a : table("actions")) {
            JSONObject spot = byId("spots", optInt(a, "Spot_id"));
            if (!a.has("Title_Tag_id") && spot != null) put(a, "Title_Tag_id", optInt(spot, "Tag_id"));
            if (!a.has("time")) put(a, "time", a.optLong("created"));
        }
    }

    /** Reads seed.json from the class path (backend/seed.json), else from stubs/backend/seed.json under the working directory. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            String text;
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                Path path = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
                text = Files.readString(path, StandardCharsets.UTF_8);
            }
            return new Store(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed data (backend/seed.json)", e);
        }
    }

    // ---- relative seed times to epoch seconds, seed file names to /files/ paths ----

    private JSONObject normalize(String table, JSONObject row) {
        try {
            List<String> nulls = new ArrayList<>();
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String key = it.next();
                if (row.isNull(key)) nulls.add(key);
            }
            for (String key : nulls) row.remove(key);
            if (row.has("days_ago")) {
                long t = started - row.getLong("days_ago") * DAY;
                row.remove("days_ago");
                row.put("created", t);
                if (!row.has("updated")) row.put("updated", t);
            } else if (!row.has("created")) {
                row.put("created", started - 30 * DAY);
                row.put("updated", started - 30 * DAY);
            }
            if (row.has("last_used_days_ago")) row.put("last_used", started - row.getLong("last_used_days_ago") * DAY);
            if (row.has("expires_in_days")) row.put("expires", started + row.getLong("expires_in_days") * DAY);
            if (row.has("start_days_ago")) row.put("start", started - row.getLong("start_days_ago") * DAY);
            if (row.has("end_in_days")) row.put("end", started + row.getLong("end_in_days") * DAY);
            String image = row.optString("image", null);
            if (image != null && !image.startsWith("/")) {
                row.put("image", "/files/" + (table.equals("users") ? "user" : table.equals("spots") ? "spot" : "img") + "/" + image);
            }
            if ((table.equals("users") || table.equals("actions")) && !row.has("uuid")) {
                row.put("uuid", UUID.randomUUID().toString());
            }
            if (table.equals("users") && !row.has("usertoken")) {
                row.put("usertoken", UUID.randomUUID().toString().replace("-", ""));
            }
            if (row.has("id")) {
                int id = row.getInt("id");
                sequences.merge(table, id, Math::max);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    // ---- tables ----

    List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    int nextId(String table) {
        return sequences.merge(table, 1, (a, b) -> a + b);
    }

    JSONObject byId(String table, Integer id) {
        return first(table, "id", id);
    }

    JSONObject first(String table, String key, Object value) {
        if (value == null) return null;
        for (JSONObject row : table(table)) {
            if (same(row.opt(key), value)) return row;
        }
        return null;
    }

    List<JSONObject> where(String table, Object... keyValues) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            boolean ok = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!same(row.opt((String) keyValues[i]), keyValues[i + 1])) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(row);
        }
        return out;
    }

    JSONObject insert(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    /** Adds a row written as a seed row (relative times, file names), for data beyond the seed's. */
    JSONObject insertSeedRow(String table, JSONObject row) {
        return insert(table, normalize(table, row));
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null || a == JSONObject.NULL || b == JSONObject.NULL) return false;
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.toString().equals(b.toString());
    }

    static List<Integer> ints(JSONArray array) {
        List<Integer> out = new ArrayList<>();
        if (array == null) return out;
        for (int i = 0; i < array.length(); i++) {
            Object v = array.opt(i);
            if (v instanceof JSONObject) v = ((JSONObject) v).opt("id");
            if (v instanceof Number) out.add(((Number) v).intValue());
            else if (v != null && v.toString().matches("-?\\d+")) out.add(Integer.valueOf(v.toString()));
        }
        return out;
    }

    // ---- small JSON builders (org.json's checked exceptions kept out of the handlers) ----

    /** An object from key/value pairs; null values are left out. */
    static JSONObject o(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value instanceof Collection ? arr((Collection<?>) value) : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static JSONArray arr(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object v : values) array.put(v);
        return array;
    }

    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String str(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        return json.opt(key).toString();
    }

    static Integer optInt(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        Object v = json.opt(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return (int) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Long optLong(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        Object v = json.opt(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- time ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long epochSeconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern)
                .format(LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()));
    }

    static long parseLocal(String text, long fallback) {
        if (text == null) return fallback;
        try {
            return LocalDateTime.parse(text.trim().replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))
                    .atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** yyyy-MM, yyyy-MM-dd or yyyy/MM/dd to a month; the current month when absent or malformed. */
    static YearMonth month(String text) {
        try {
            if (text != null && text.length() >= 7) return YearMonth.parse(text.substring(0, 7).replace('/', '-'));
        } catch (RuntimeException e) {
            // the current month below
        }
        return YearMonth.now();
    }

    static YearMonth monthOf(long epochSeconds) {
        return YearMonth.from(LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()));
    }

    // ---- URLs ----

    String url(String path) {
        if (path == null) return null;
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return base + path;
    }

    // ---- sessions ----

    String startSession(int userId) {
        String sid = "s%3A" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, userId);
        return sid;
    }

    // ---- domain helpers shared by the handlers and the views ----

    JSONObject user(Integer id) {
        return byId("users", id);
    }

    JSONObject title(Integer tagId) {
        return first("titles", "Tag_id", tagId);
    }

    boolean ownsItem(Integer userId, int itemId) {
        return !where("user_items", "User_id", userId, "Item_id", itemId).isEmpty();
    }

    /** Gives an item to a user; false when the user already has it. */
    boolean giveItem(int userId, int itemId) {
        if (byId("items", itemId) == null || ownsItem(userId, itemId)) return false;
        long t = now();
        insert("user_items", o("User_id", userId, "Item_id", itemId, "created", t, "updated", t));
        return true;
    }

    void addPoints(int userId, Integer tagId, int points, long time) {
        if (points <= 0) return;
        insert("points", o("User_id", userId, "Tag_id", tagId, "meguri_point", points, "created", time));
    }

    int points(Integer userId, Integer tagId, YearMonth month) {
        int sum = 0;
        for (JSONObject p : table("points")) {
            if (userId != null && !same(p.opt("User_id"), userId)) continue;
            if (tagId != null && !same(p.opt("Tag_id"), tagId)) continue;
            if (month != null && !monthOf(p.optLong("created")).equals(month)) continue;
            sum += p.optInt("meguri_point");
        }
        return sum;
    }

    List<JSONObject> checkins(Integer userId, Integer spotId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : table("actions")) {
            if ((a.optInt("type") & 256) == 0) continue;
            if (userId != null && !same(a.opt("User_id"), userId)) continue;
            if (spotId != null && !same(a.opt("Spot_id"), spotId)) continue;
            out.add(a);
        }
        return out;
    }

    boolean checkedIn(Integer userId, int spotId, long since) {
        if (userId == null) return false;
        for (JSONObject a : checkins(userId, spotId)) {
            if (a.optLong("time") >= since) return true;
        }
        return false;
    }

    /** True when the action is a leaf of some diary. */
    boolean inDiary(int actionId) {
        for (JSONObject a : table("actions")) {
            if (a.optInt("type") == 4 && ints(a.optJSONArray("leaves")).contains(actionId)) return true;
        }
        return false;
    }

    boolean eventActive(JSONObject event, long at) {
        return (!event.has("start") || event.optLong("start") <= at) && (!event.has("end") || at <= event.optLong("end"));
    }

    List<JSONObject> eventsOfSpot(int spotId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : table("events")) {
            if (ints(e.optJSONArray("spot_ids")).contains(spotId)) out.add(e);
        }
        return out;
    }

    /** Authors a user has muted and actions a user has reported: both are kept out of that user's lists. */
    boolean hiddenFor(Integer viewer, JSONObject action) {
        if (viewer == null) return false;
        if (!where("mutes", "User_id", viewer, "Muted_User_id", action.opt("User_id")).isEmpty()) return true;
        return !where("reports", "User_id", viewer, "Action_id", action.opt("id")).isEmpty();
    }

    /** Language groups: which content languages a locale group reads (1 ja, 2 other, 3/4 Chinese). */
    static List<Integer> groupOf(Integer lngType) {
        if (lngType == null) return null;
        switch (lngType) {
            case 1: return List.of(1);
            case 2: return List.of(1, 2);
            case 3:
            case 4: return List.of(1, 4, 3);
            default: return null;
        }
    }

    static boolean inGroup(JSONObject row, List<Integer> group) {
        if (group == null || !row.has("lng_types")) return true;
        for (Integer l : ints(row.optJSONArray("lng_types"))) {
            if (group.contains(l)) return true;
        }
        return false;
    }
}
