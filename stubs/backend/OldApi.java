/*
 * Stand-in for the app's own backend API server: the old API (base .../1.2/). Every path the app
 * calls, with the parameters it sends; answers are {result, data}, result 1 on success and a
 * negative code otherwise (always HTTP 200, as the app reads only 2xx bodies). Lists filter by
 * their query, page by offset and limit, and are computed from the Store; POST, PUT and DELETE
 * change the Store.
 */
package backend;

import static backend.Store.o;
import static backend.Store.put;
import static backend.Store.str;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class OldApi {
    // result codes the app knows (ApiResultCodeConverter)
    static final int FAIL = -1;
    static final int SESSION = -2;
    static final int INVALID = -4;
    static final int ACCOUNT_USED = -41;
    static final int TW_TOKEN = -52;
    static final int AUTH = -71;
    static final int SUSPENDED = -72;
    static final int SERIAL_INVALID = -201;
    static final int SERIAL_USED = -202;
    static final int SERIAL_OUT_OF_DATE = -203;

    private final Store s;
    private final Views v;

    OldApi(Store store, Views views) {
        this.s = store;
        this.v = views;
    }

    Resp handle(Req r) {
        String ep = r.seg(0);
        if (ep == null) return Resp.notFound();
        boolean hasId = r.seg(1) != null;
        switch (r.method + " " + ep) {
            case "GET eula": return eula(r);
            case "POST readnews": return readNews(r);
            case "GET user": return getUser(r);
            case "POST user": return hasId ? Resp.notFound() : saveUser(r, null);
            case "PUT user": return saveUser(r, r.segInt(1));
            case "GET areacode": return areas();
            case "GET titlesurvey": return titleSurvey(r);
            case "PUT favoritetitle": return replaceFavourites(r);
            case "POST favoritetitle": return addFavourite(r);
            case "DELETE favoritetitle": return removeFavourite(r);
            case "GET userauthentication": return authCode(r);
            case "POST userauthentication": return signIn(r);
            case "GET top": return top(r);
            case "GET news": return news(r);
            case "GET news.counts": return newsCounts(r);
            case "GET information": return information(r);
            case "GET action.counts": return actionCounts(r);
            case "GET topic": return topics(r);
            case "GET title": return titles(r);
            case "GET titletop": return titleTop(r);
            case "GET spotnow": return spotNow(r);
            case "GET event": return events(r);
            case "POST checkin": return hasId ? Resp.notFound() : checkin(r, null);
            case "PUT checkin": return checkin(r, r.segInt(1));
            case "GET sharedaction": return sharedActions(r);
            case "GET action": return hasId ? oneAction(r, false) : userActions(r);
            case "GET diary": return oneAction(r, true);
            case "POST action":
            case "POST diary": return hasId ? Resp.notFound() : post(r, ep.equals("diary") ? 4 : 2);
            case "PUT action":
            case "PUT diary": return updateAction(r);
            case "DELETE action":
            case "DELETE diary": return deleteAction(r);
            case "POST muteaction": return mute(r);
            case "POST reportaction": return report(r);
            case "POST readaction": return readAction(r);
            case "GET actionlist": return actionList(r);
            case "GET userhistory": return userHistory(r);
            case "GET tag": return tags(r);
            case "GET searchtag": return searchTag(r);
            case "GET meguripointtitleranking": return ok(titleRanking(Store.month(r.s("date")), r.user, r.i("limit")));
            case "GET meguripointtitleuserranking": return ok(userRanking(Store.month(r.s("date")), r.i("Tag_id"), r.i("limit")));
            case "GET meguripointuserranking": return ok(userRanking(Store.month(r.s("date")), null, r.i("limit")));
            case "GET usertitlemeguripoint": return userTitlePoints(r);
            case "GET myitem": return myItems(r, false);
            case "GET lastuseditem": return myItems(r, true);
            case "GET item": return item(r);
            case "POST serialcode": return serialCode(r);
            case "GET serviceaccount": return serviceAccount(r);
            case "GET loginaccount": return loginAccount(r);
            case "POST copyservicetologin": return copyServiceToLogin(r);
            case "POST copylogintoservice": return copyLoginToService(r);
            default: return Resp.notFound();
        }
    }

    static Resp ok(Object data) {
        return Resp.json(200, o("result", 1, "data", data));
    }

    static Resp err(int code) {
        return Resp.json(200, o("result", code));
    }

    Resp withSession(Resp resp, int userId) {
        String sid = s.startSession(userId);
        return resp.header("Set-Cookie", "connect.sid=" + sid + "; Path=/; HttpOnly");
    }

    private static JSONArray list(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            if (row != null) array.put(row);
        }
        return array;
    }

    /** The user a request speaks for: User_id in the query or body, else the session's. */
    private Integer actingUser(Req r) {
        Integer id = r.i("User_id");
        if (id == null) id = r.b("User_id");
        return id != null ? id : r.user;
    }

    // ---------------------------------------------------------------- first boot, users, auth

    private List<JSONObject> newsFor(Req r, Set<Integer> types, boolean excludeTypes) {
        Integer device = r.i("device");
        Integer alreadyRead = r.i("already_read");
        List<Integer> group = r.lngGroup();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : s.table("news")) {
            boolean listed = types.contains(n.optInt("type"));
            if (listed == excludeTypes) continue;
            if (device != null && (n.optInt("device", 0xffff) & device) == 0) continue;
            if (!Store.inGroup(n, group)) continue;
            if (alreadyRead != null && (isRead(r.user, n) ? 1 : 0) != alreadyRead) continue;
            out.add(n);
        }
        out.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("updated")).reversed());
        return out;
    }

    private boolean isRead(Integer user, JSONObject news) {
        return user != null && !s.where("news_reads", "User_id", user, "News_id", news.optInt("id")).isEmpty();
    }

    private Resp eula(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : newsFor(r, Set.of(8), false)) out.add(v.news(n, r.user));
        return ok(list(out));
    }

    private Resp readNews(Req r) {
        Integer userId = actingUser(r);
        if (userId == null) return err(SESSION);
        if (s.user(userId) == null) return err(INVALID);
        if (r.b("readall") != null && r.b("readall") == 1) {
            for (JSONObject n : s.table("news")) markRead(userId, n.optInt("id"), false);
        } else {
            JSONObject n = s.byId("news", r.b("News_id"));
            if (n == null) return err(INVALID);
            markRead(userId, n.optInt("id"), r.b("checked") != null && r.b("checked") == 1);
        }
        int unread = 0;
        for (JSONObject n : s.table("news")) {
            if (n.optInt("type") != 8 && !isRead(userId, n)) unread++;
        }
        return ok(o("counts", unread));
    }

    private void markRead(int userId, int newsId, boolean checked) {
        List<JSONObject> reads = s.where("news_reads", "User_id", userId, "News_id", newsId);
        JSONObject read = reads.isEmpty() ? s.insert("news_reads", o("User_id", userId, "News_id", newsId, "checked", 0)) : reads.get(0);
        if (checked) put(read, "checked", 1);
    }

    private Resp getUser(Req r) {
        Integer id = r.i("id");
        if (id == null) id = r.user;
        if (id == null) return err(SESSION);
        JSONObject u = s.user(id);
        if (u == null) return err(INVALID);
        return ok(new JSONArray().put(v.user(u, id.equals(r.user))));
    }

    private static final String[] USER_KEYS = {"name", "profile", "AreaCode_id", "gender", "birthday", "isConvert", "agerange"};

    /** POST user/ (new, or existing when the multipart record carries id), PUT user/{id}. */
    private Resp saveUser(Req r, Integer pathId) {
        JSONObject b = r.body;
        Integer id = pathId != null ? pathId : r.b("id");
        JSONObject u;
        boolean created = false;
        if (id != null) {
            u = s.user(id);
            if (u == null) return err(INVALID);
        } else {
            String name = r.bs("name");
            if (name == null || name.trim().isEmpty()) return err(INVALID);
            u = s.insert("users", o("id", s.nextId("users"), "uuid", UUID.randomUUID().toString(),
                    "usertoken", UUID.randomUUID().toString().replace("-", ""), "hasLoginAccount", 0, "created", Store.now()));
            created = true;
        }
        for (String key : USER_KEYS) {
            if (!b.has(key)) continue;
            if (b.isNull(key)) u.remove(key);
            else put(u, key, b.opt(key));
        }
        Multipart.Part image = r.parts.get("image");
        if (image != null) put(u, "image", storeUpload("user" + u.optInt("id"), image));
        put(u, "updated", Math.max(Store.now(), u.optLong("updated") + 1));
        Resp resp = ok(v.user(u, true));
        return created ? withSession(resp, u.optInt("id")) : resp;
    }

    private String storeUpload(String prefix, Multipart.Part part) {
        String name = part.filename == null ? "upload" : part.filename;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/files/upload/" + prefix + "_" + s.nextId("uploads") + ext;
        String type = part.contentType != null ? part.contentType : ext.endsWith("png") ? "image/png" : "image/jpeg";
        s.uploads.put(path, new Store.Upload(type, part.data, Store.now()));
        return path;
    }

    private Resp areas() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.table("areas")) out.add(o("id", a.optInt("id"), "area", str(a, "area")));
        return ok(list(out));
    }

    private List<JSONObject> titlesIn(List<Integer> group) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.table("titles")) {
            if (Store.inGroup(t, group)) out.add(t);
        }
        out.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("priority", 999)).thenComparingInt(t -> t.optInt("Tag_id")));
        return out;
    }

    private Resp titleSurvey(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : titlesIn(r.lngGroup())) {
            if (t.optBoolean("survey")) out.add(v.place(t, r.user));
        }
        return ok(o("titles", list(out)));
    }

    private Resp replaceFavourites(Req r) {
        JSONArray records = r.body.optJSONArray("record");
        if (records == null) return err(INVALID);
        Set<Integer> users = new LinkedHashSet<>();
        List<int[]> pairs = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.optJSONObject(i);
            Integer user = Store.optInt(rec, "User_id");
            Integer title = Store.optInt(rec, "Title_Tag_id");
            if (user == null) user = r.user;
            if (user == null || s.user(user) == null || s.title(title) == null) return err(INVALID);
            users.add(user);
            pairs.add(new int[] {user, title});
        }
        if (users.isEmpty()) {
            if (r.user == null) return err(SESSION);
            users.add(r.user);
        }
        s.table("favorites").removeIf(f -> users.contains(f.optInt("User_id")));
        for (int[] p : pairs) {
            if (s.where("favorites", "User_id", p[0], "Title_Tag_id", p[1]).isEmpty()) {
                s.insert("favorites", o("User_id", p[0], "Title_Tag_id", p[1], "created", Store.now()));
            }
        }
        List<JSONObject> places = new ArrayList<>();
        for (JSONObject f : s.where("favorites", "User_id", users.iterator().next())) {
            places.add(v.place(s.title(f.optInt("Title_Tag_id")), users.iterator().next()));
        }
        return ok(list(places));
    }

    private Resp addFavourite(Req r) {
        Integer user = actingUser(r);
        Integer title = r.b("Title_Tag_id");
        if (user == null || s.user(user) == null || s.title(title) == null) return err(INVALID);
        if (s.where("favorites", "User_id", user, "Title_Tag_id", title).isEmpty()) {
            s.insert("favorites", o("User_id", user, "Title_Tag_id", title, "created", Store.now()));
        }
        return ok(v.place(s.title(title), user));
    }

    private Resp removeFavourite(Req r) {
        Integer user = actingUser(r);
        Integer title = r.i("Title_Tag_id");
        if (user == null || s.title(title) == null) return err(INVALID);
        s.table("favorites").removeIf(f -> Store.same(f.opt("User_id"), user) && Store.same(f.opt("Title_Tag_id"), title));
        return ok(v.place(s.title(title), user));
    }

    /** GET userauthentication: the session user's auth id and code (made on first ask), the code AES-encrypted when encrypt=1. */
    private Resp authCode(Req r) {
        if (r.user == null) return err(SESSION);
        JSONObject u = s.user(r.user);
        if (u == null) return err(SESSION);
        if (str(u, "meguri_id") == null) {
            put(u, "meguri_id", String.format("M%08d", 10000000 + u.optInt("id")));
            put(u, "meguri_code", String.format("%08d", new java.security.SecureRandom().nextInt(100000000)));
        }
        String code = str(u, "meguri_code");
        if (r.i("encrypt", 0) == 1) {
            String[] sealed = Aes.encrypt(Aes.RECEIVE_KEY, code);
            return ok(o("meguri_id", str(u, "meguri_id"), "meguri_pw", sealed[0], "iv", sealed[1]));
        }
        return ok(o("meguri_id", str(u, "meguri_id"), "meguri_pw", code));
    }

    /** POST userauthentication: sign in with auth id and code (the code AES-encrypted with the send key when encrypt=1). */
    private Resp signIn(Req r) {
        String id = r.bs("meguri_id");
        String pw = r.bs("meguri_pw");
        Integer encrypt = r.b("encrypt");
        String code = encrypt != null && encrypt == 1 ? Aes.decrypt(Aes.SEND_KEY, pw, r.bs("iv")) : pw;
        JSONObject u = s.first("users", "meguri_id", id);
        if (u == null || code == null || !code.equals(str(u, "meguri_code"))) return err(AUTH);
        if (u.optBoolean("suspended")) return err(SUSPENDED);
        return withSession(ok(v.user(u, true)), u.optInt("id"));
    }

    // ---------------------------------------------------------------- top, news, topics

    private List<JSONObject> visibleActions(Integer viewer, int typeMask, boolean sharedOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.table("actions")) {
            if ((a.optInt("type") & typeMask) == 0) continue;
            boolean mine = viewer != null && Store.same(a.opt("User_id"), viewer);
            if (sharedOnly || !mine) {
                if (a.optInt("shared", 0) != 1) continue;
            }
            if (!mine && s.hiddenFor(viewer, a)) continue;
            out.add(a);
        }
        out.sort(byTimeDesc());
        return out;
    }

    private static Comparator<JSONObject> byTimeDesc() {
        return Comparator.comparingLong((JSONObject a) -> a.optLong("time", a.optLong("created")))
                .thenComparingInt(a -> a.optInt("id")).reversed();
    }

    private static Comparator<JSONObject> byHot() {
        return Comparator.comparingInt((JSONObject a) -> Store.ints(a.optJSONArray("readers")).size()).reversed()
                .thenComparing(byTimeDesc());
    }

    private List<JSONObject> diaries(List<JSONObject> actions, Integer viewer, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : Views.page(actions, 0, limit)) out.add(v.diary(a, viewer, false));
        return out;
    }

    private static JSONObject segment(int type, Integer datatype, List<JSONObject> data) {
        return o("type", type, "datatype", datatype, "data", list(data));
    }

    private Resp top(Req r) {
        List<Integer> group = r.lngGroup();
        Integer viewer = r.user;
        JSONArray segments = new JSONArray();
        List<JSONObject> header = new ArrayList<>();
        for (JSONObject t : titlesIn(group)) header.add(v.place(t, viewer));
        segments.put(segment(1, 1, header));
        segments.put(segment(3, null, activeEvents(null, group, viewer, 5)));
        segments.put(segment(4, null, topicRows(null, group, 0, 5)));
        List<JSONObject> posts = inGroup(visibleActions(viewer, 2, true), group);
        segments.put(segment(101, null, diaries(posts, viewer, 10)));
        posts.sort(byHot());
        segments.put(segment(102, null, diaries(posts, viewer, 10)));
        List<JSONObject> diaries = inGroup(visibleActions(viewer, 4, true), group);
        segments.put(segment(201, null, diaries(diaries, viewer, 10)));
        diaries.sort(byHot());
        segments.put(segment(202, null, diaries(diaries, viewer, 10)));
        segments.put(segment(301, null, titleRanking(YearMonth.now(), viewer, 10)));
        return ok(o("segments", segments));
    }

    private Resp titleTop(Req r) {
        Integer tagId = r.segInt(1);
        JSONObject t = s.title(tagId);
        if (t == null) return err(INVALID);
        List<Integer> group = r.lngGroup();
        Integer viewer = r.user;
        JSONArray segments = new JSONArray();
        segments.put(segment(1, 1, List.of(v.place(t, viewer))));
        segments.put(segment(3, null, activeEvents(tagId, group, viewer, 0)));
        segments.put(segment(4, null, topicRows(tagId, group, 0, 5)));
        List<JSONObject> posts = byTitle(inGroup(visibleActions(viewer, 2, true), group), tagId);
        segments.put(segment(101, null, diaries(posts, viewer, 10)));
        posts.sort(byHot());
        segments.put(segment(102, null, diaries(posts, viewer, 10)));
        List<JSONObject> diaries = byTitle(inGroup(visibleActions(viewer, 4, true), group), tagId);
        segments.put(segment(201, null, diaries(diaries, viewer, 10)));
        return ok(o("segments", segments));
    }

    private List<JSONObject> inGroup(List<JSONObject> actions, List<Integer> group) {
        if (group == null) return actions;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : actions) {
            if (group.contains(a.optInt("lng_type", 1))) out.add(a);
        }
        return out;
    }

    private List<JSONObject> byTitle(List<JSONObject> actions, Integer tagId) {
        if (tagId == null) return actions;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : actions) {
            Integer t = Store.optInt(a, "Title_Tag_id");
            if (t == null) {
                JSONObject spot = s.byId("spots", Store.optInt(a, "Spot_id"));
                t = spot == null ? null : Store.optInt(spot, "Tag_id");
            }
            if (tagId.equals(t)) out.add(a);
        }
        return out;
    }

    private List<JSONObject> activeEvents(Integer tagId, List<Integer> group, Integer viewer, int limit) {
        List<JSONObject> rows = new ArrayList<>();
        long now = Store.now();
        for (JSONObject e : s.table("events")) {
            if (tagId != null && !Store.same(e.opt("Tag_id"), tagId)) continue;
            if (!s.eventActive(e, now) || !Store.inGroup(e, group)) continue;
            rows.add(e);
        }
        rows.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("start")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : Views.page(rows, 0, limit > 0 ? limit : null)) out.add(v.event(e, viewer, null));
        return out;
    }

    private List<JSONObject> topicRows(Integer tagId, List<Integer> group, Integer offset, Integer limit) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.table("topics")) {
            if (tagId != null && !Store.same(t.opt("Tag_id"), tagId)) continue;
            if (Store.inGroup(t, group)) rows.add(t);
        }
        rows.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("updated")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : Views.page(rows, offset, limit)) out.add(v.topic(t));
        return out;
    }

    private Resp news(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : Views.page(newsFor(r, Set.of(8), true), r.i("offset"), r.i("limit"))) out.add(v.news(n, r.user));
        return ok(list(out));
    }

    private Resp newsCounts(Req r) {
        return ok(o("counts", newsFor(r, Set.of(8), true).size()));
    }

    private Resp information(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : newsFor(r, Set.of(16, 32), false)) out.add(v.news(n, r.user));
        return ok(list(out));
    }

    /** Counts the user's actions of the type mask; diary_check=0 keeps those not yet in a diary. */
    private Resp actionCounts(Req r) {
        Integer user = actingUser(r);
        if (user == null) return err(SESSION);
        int mask = r.i("type", 0xffff);
        Integer diaryCheck = r.i("diary_check");
        int count = 0;
        for (JSONObject a : s.where("actions", "User_id", user)) {
            if ((a.optInt("type") & mask) == 0) continue;
            if (diaryCheck != null && (s.inDiary(a.optInt("id")) ? 1 : 0) != diaryCheck) continue;
            count++;
        }
        return ok(o("counts", count));
    }

    private Resp topics(Req r) {
        return ok(list(topicRows(r.i("Tag_id"), r.lngGroup(), r.i("offset"), r.i("limit"))));
    }

    // ---------------------------------------------------------------- titles, spots, events, check-in

    private Resp titles(Req r) {
        Integer tagId = r.i("Tag_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : titlesIn(r.lngGroup())) {
            if (tagId == null || tagId == t.optInt("Tag_id")) out.add(v.place(t, r.user));
        }
        return ok(list(out));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distanceTo(JSONObject spot, double lat, double lng) {
        JSONObject ll = spot.optJSONObject("latlng");
        if (ll == null) return Double.MAX_VALUE;
        return distance(lat, lng, ll.optDouble("x"), ll.optDouble("y"));
    }

    /** Spots by Tag_id, by TourPlan_id, near latitude/longitude within radius (nearest first), or all. */
    private List<JSONObject> spotRows(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        Integer tagId = r.i("Tag_id");
        Integer plan = r.i("TourPlan_id");
        Double lat = r.d("latitude");
        Double lng = r.d("longitude");
        List<Integer> planSpots = null;
        if (plan != null) {
            JSONObject p = s.byId("tourplans", plan);
            planSpots = p == null ? List.of() : Store.ints(p.optJSONArray("spot_ids"));
        }
        for (JSONObject sp : s.table("spots")) {
            if (tagId != null && !Store.same(sp.opt("Tag_id"), tagId)) continue;
            if (planSpots != null && !planSpots.contains(sp.optInt("id"))) continue;
            if (lat != null && lng != null && distanceTo(sp, lat, lng) > r.i("radius", 1500)) continue;
            JSONObject title = s.title(Store.optInt(sp, "Tag_id"));
            if (title != null && !Store.inGroup(title, r.lngGroup())) continue;
            rows.add(sp);
        }
        if (lat != null && lng != null) {
            rows.sort(Comparator.comparingDouble(sp -> distanceTo(sp, lat, lng)));
        } else if (planSpots != null) {
            List<Integer> order = planSpots;
            rows.sort(Comparator.comparingInt(sp -> order.indexOf(sp.optInt("id"))));
        } else {
            rows.sort(Comparator.comparingInt((JSONObject sp) -> sp.optInt("priority", 999)).thenComparingInt(sp -> sp.optInt("id")));
        }
        return rows;
    }

    private Resp spotNow(Req r) {
        List<JSONObject> rows = spotRows(r);
        JSONArray spots = new JSONArray();
        Set<Integer> eventIds = new LinkedHashSet<>();
        long now = Store.now();
        for (JSONObject sp : rows) {
            spots.put(v.spot(sp, r.user));
            for (JSONObject e : s.eventsOfSpot(sp.optInt("id"))) {
                if (s.eventActive(e, now)) eventIds.add(e.optInt("id"));
            }
        }
        JSONArray events = new JSONArray();
        for (Integer id : eventIds) events.put(v.event(s.byId("events", id), r.user, null));
        return ok(o("spots", spots, "events", events));
    }

    /** Active events by Tag_id or TourPlan_id (on tourdate), shown for the asking screen (type), paged. */
    private Resp events(Req r) {
        Integer tagId = r.i("Tag_id");
        Integer plan = r.i("TourPlan_id");
        Integer screen = r.i("type");
        long at = Store.now();
        String tourDate = r.s("tourdate");
        if (tourDate != null) at = Store.parseLocal(tourDate.replace('-', '/') + " 12:00:00", at);
        Set<Integer> planSpots = null;
        if (plan != null) {
            JSONObject p = s.byId("tourplans", plan);
            planSpots = new LinkedHashSet<>(p == null ? List.of() : Store.ints(p.optJSONArray("spot_ids")));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : s.table("events")) {
            if (tagId != null && !Store.same(e.opt("Tag_id"), tagId)) continue;
            if (planSpots != null) {
                List<Integer> spots = new ArrayList<>(Store.ints(e.optJSONArray("spot_ids")));
                spots.retainAll(planSpots);
                if (spots.isEmpty()) continue;
            }
            if (screen != null && e.has("show_in") && !Store.ints(e.optJSONArray("show_in")).contains(screen)) continue;
            if (!s.eventActive(e, at) || !Store.inGroup(e, r.lngGroup())) continue;
            rows.add(e);
        }
        rows.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("start")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : Views.page(rows, r.i("offset"), r.i("limit"))) out.add(v.event(e, r.user, null));
        return ok(list(out));
    }

    /** POST checkin (new) or PUT checkin/{actionId} (the user's check-in or photo post, then a check-in): records the visit, gives the spot's presents, points and event completions. */
    private Resp checkin(Req r, Integer actionId) {
        Integer userId = actingUser(r);
        if (userId == null) return err(SESSION);
        JSONObject spot = s.byId("spots", r.b("Spot_id"));
        if (s.user(userId) == null || spot == null || spot.optInt("notcheckable", 0) == 1) return err(INVALID);
        long now = Store.now();
        Long sent = Store.optLong(r.body, "time");
        long time = sent != null ? sent : now;
        String localTime = r.bs("local_time") != null ? r.bs("local_time") : Store.fmt(time, "yyyy/MM/dd HH:mm:ss");
        String day = localTime.length() >= 10 ? localTime.substring(0, 10) : Store.fmt(time, "yyyy/MM/dd");
        int spotId = spot.optInt("id");
        JSONObject action;
        if (actionId == null) {
            action = o("id", s.nextId("actions"), "uuid", UUID.randomUUID().toString(), "type", 256, "User_id", userId,
                    "Spot_id", spotId, "Title_Tag_id", Store.optInt(spot, "Tag_id"), "shared", r.b("shared") != null ? r.b("shared") : 1,
                    "lng_type", r.b("lng_type"), "time", time, "local_time", localTime, "created", now, "updated", now);
        } else {
            action = s.byId("actions", actionId);
            if (action == null || (action.optInt("type") & (256 | 2)) == 0 || !Store.same(action.opt("User_id"), userId)) return err(INVALID);
        }
        boolean firstToday = true;
        for (JSONObject c : s.checkins(userId, spotId)) {
            if (c != action && Views.localTime(c).startsWith(day)) firstToday = false;
        }
        if (actionId == null) {
            s.insert("actions", action);
        } else {
            put(action, "type", action.optInt("type") | 256);
            put(action, "Spot_id", spotId);
            put(action, "Title_Tag_id", Store.optInt(spot, "Tag_id"));
            put(action, "local_time", localTime);
            put(action, "time", time);
            put(action, "updated", now);
        }
        JSONArray points = new JSONArray();
        int spotPoints = spot.optInt("meguri_point", 0);
        if (firstToday && spotPoints > 0) {
            s.addPoints(userId, Store.optInt(spot, "Tag_id"), spotPoints, now);
            points.put(o("meguri_point", spotPoints, "Tag_id", Store.optInt(spot, "Tag_id")));
        }
        JSONArray presents = new JSONArray();
        for (Integer itemId : Store.ints(spot.optJSONArray("present_item_ids"))) {
            if (s.giveItem(userId, itemId)) presents.put(v.badge(itemId, userId));
        }
        JSONArray results = new JSONArray();
        for (JSONObject e : s.eventsOfSpot(spotId)) {
            if (!s.eventActive(e, now)) continue;
            boolean complete = true;
            for (Integer other : Store.ints(e.optJSONArray("spot_ids"))) {
                if (!s.checkedIn(userId, other, e.optLong("start", 0))) complete = false;
            }
            if (!complete || !s.where("event_clears", "User_id", userId, "Event_id", e.optInt("id")).isEmpty()) continue;
            s.insert("event_clears", o("User_id", userId, "Event_id", e.optInt("id"), "created", now));
            JSONArray ids = new JSONArray();
            for (Integer itemId : Store.ints(e.optJSONArray("present_item_ids"))) {
                s.giveItem(userId, itemId);
                presents.put(v.badge(itemId, userId));
                ids.put(itemId);
            }
            String present = str(e, "present");
            results.put(o("description", str(e, "title") + (present != null ? "：" + present : ""), "Item_ids", ids));
        }
        return ok(new JSONArray().put(o("id", action.optInt("id"), "presents", presents, "eventresults", results, "points", points)));
    }

    // ---------------------------------------------------------------- posts and diaries

    private Resp sharedActions(Req r) {
        int mask = r.i("type", 2 | 4);
        List<JSONObject> rows = byTitle(inGroup(visibleActions(r.user, mask, true), r.lngGroup()), r.i("Tag_id"));
        Integer spotId = r.i("Spot_id");
        if (spotId != null) rows.removeIf(a -> !Store.same(a.opt("Spot_id"), spotId) && !postedAt(a, spotId));
        if ("hot".equals(r.q.get("orders[key]")) || r.i("isHot", 0) == 1) {
            rows.sort(byHot());
            if ("ASC".equalsIgnoreCase(r.q.get("orders[sort]"))) java.util.Collections.reverse(rows);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : Views.page(rows, r.i("offset"), r.i("limit"))) out.add(v.diary(a, r.user, false));
        return ok(list(out));
    }

    /** A photo post made at a spot: it carries the spot's position within the spot's radius. */
    private boolean postedAt(JSONObject action, int spotId) {
        JSONObject spot = s.byId("spots", spotId);
        JSONObject ll = action.optJSONObject("latlng");
        if (spot == null || ll == null) return false;
        return distanceTo(spot, ll.optDouble("x"), ll.optDouble("y")) <= Math.max(spot.optInt("gf_radius", 0), 50);
    }

    private Resp userActions(Req r) {
        Integer user = actingUser(r);
        if (user == null) return err(SESSION);
        int mask = r.i("type", 0xffff);
        Integer shared = r.i("shared");
        String localDate = r.s("local_date");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : visibleActions(r.user, mask, false)) {
            if (!Store.same(a.opt("User_id"), user)) continue;
            if (shared != null && a.optInt("shared", 0) != shared) continue;
            if (localDate != null && !Views.localTime(a).startsWith(localDate.replace('-', '/'))) continue;
            rows.add(a);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : Views.page(rows, r.i("offset"), r.i("limit"))) out.add(v.diary(a, r.user, false));
        return ok(list(out));
    }

    /** action/{id} and diary/{id}: one element, or an empty array when it is gone or not visible. */
    private Resp oneAction(Req r, boolean diary) {
        JSONObject a = s.byId("actions", r.segInt(1));
        JSONArray out = new JSONArray();
        if (a != null && (!diary || a.optInt("type") == 4)) {
            boolean mine = r.user != null && Store.same(a.opt("User_id"), r.user);
            if (mine || a.optInt("shared", 0) == 1) out.put(v.diary(a, r.user, diary));
        }
        return ok(out);
    }

    /** POST action (photo post, JSON or multipart with the photo) and POST diary. */
    private Resp post(Req r, int type) {
        Integer userId = actingUser(r);
        if (userId == null) return err(SESSION);
        if (s.user(userId) == null) return err(INVALID);
        long now = Store.now();
        Long sent = Store.optLong(r.body, "time");
        long time = sent != null ? sent : now;
        List<Integer> leaves = new ArrayList<>();
        for (Integer leaf : Store.ints(r.body.optJSONArray("leaves"))) {
            JSONObject l = s.byId("actions", leaf);
            if (l != null && Store.same(l.opt("User_id"), userId) && l.optInt("type") != 4) leaves.add(leaf);
        }
        Integer titleId = r.b("Title_Tag_id");
        if (titleId == null && !leaves.isEmpty()) titleId = Store.optInt(s.byId("actions", leaves.get(0)), "Title_Tag_id");
        List<Integer> tags = new ArrayList<>();
        for (Integer tag : Store.ints(r.body.optJSONArray("tags"))) {
            if (s.byId("tags", tag) != null) tags.add(tag);
        }
        List<Integer> items = Store.ints(r.body.optJSONArray("Item_id"));
        JSONObject action = o("id", s.nextId("actions"), "uuid", UUID.randomUUID().toString(), "type", type, "User_id", userId,
                "Title_Tag_id", titleId, "comment", r.bs("comment"), "title", r.bs("title"),
                "shared", r.b("shared") != null ? r.b("shared") : 1, "social", r.b("social"), "lng_type", r.b("lng_type"),
                "time", time, "local_time", r.bs("local_time"), "latlng", r.body.optJSONObject("latlng"),
                "tags", tags, "Item_id", items, "created", now, "updated", now);
        if (type == 4) put(action, "leaves", leaves);
        Multipart.Part image = r.parts.get("image");
        if (image != null) put(action, "image", storeUpload("post", image));
        s.insert("actions", action);
        for (Integer itemId : items) {
            for (JSONObject ui : s.where("user_items", "User_id", userId, "Item_id", itemId)) put(ui, "last_used", now);
        }
        JSONArray points = new JSONArray();
        int earned = s.settings.optInt(type == 4 ? "diary_point" : "post_point", 0);
        if (earned > 0) {
            s.addPoints(userId, titleId, earned, now);
            points.put(o("meguri_point", earned, "Tag_id", titleId));
        }
        return ok(new JSONArray().put(o("id", action.optInt("id"), "points", points)));
    }

    /** PUT action/{id}, diary/{id}: the owner changes shared (and comment or title when sent). */
    private Resp updateAction(Req r) {
        JSONObject a = s.byId("actions", r.segInt(1));
        Integer user = actingUser(r);
        if (a == null || user == null || !Store.same(a.opt("User_id"), user)) return err(INVALID);
        if ("diary".equals(r.seg(0)) && a.optInt("type") != 4) return err(INVALID);
        for (String key : new String[] {"shared", "comment", "title"}) {
            if (r.body.has(key) && !r.body.isNull(key)) put(a, key, r.body.opt(key));
        }
        put(a, "updated", Math.max(Store.now(), a.optLong("updated") + 1));
        return ok(new JSONArray().put(v.diary(a, user, false)));
    }

    private Resp deleteAction(Req r) {
        JSONObject a = s.byId("actions", r.segInt(1));
        Integer user = actingUser(r);
        if (a == null || user == null || !Store.same(a.opt("User_id"), user)) return err(INVALID);
        if ("diary".equals(r.seg(0)) && a.optInt("type") != 4) return err(INVALID);
        int id = a.optInt("id");
        s.table("actions").remove(a);
        for (JSONObject d : s.table("actions")) {
            List<Integer> leaves = Store.ints(d.optJSONArray("leaves"));
            if (leaves.remove(Integer.valueOf(id))) put(d, "leaves", leaves);
        }
        return ok(new JSONArray());
    }

    private Resp mute(Req r) {
        Integer user = actingUser(r);
        JSONObject a = s.byId("actions", r.b("Action_id"));
        if (user == null || a == null) return err(INVALID);
        Object author = a.opt("User_id");
        if (s.where("mutes", "User_id", user, "Muted_User_id", author).isEmpty()) {
            s.insert("mutes", o("User_id", user, "Muted_User_id", author, "created", Store.now()));
        }
        return ok(new JSONArray());
    }

    private Resp report(Req r) {
        Integer user = actingUser(r);
        JSONObject a = s.byId("actions", r.b("Action_id"));
        if (user == null || a == null) return err(INVALID);
        s.insert("reports", o("id", s.nextId("reports"), "User_id", user, "Action_id", a.optInt("id"), "type", r.b("type"),
                "created", Store.now()));
        return ok(new JSONArray());
    }

    /** readaction: the reader is counted once; the count is the action's "hot". */
    private Resp readAction(Req r) {
        Integer user = actingUser(r);
        JSONObject a = s.byId("actions", r.b("Action_id"));
        if (user == null || a == null) return err(INVALID);
        List<Integer> readers = Store.ints(a.optJSONArray("readers"));
        if (!readers.contains(user) && !Store.same(a.opt("User_id"), user)) {
            readers.add(user);
            put(a, "readers", readers);
        }
        return ok(o("hot", readers.size()));
    }

    /** actionlist: the user's actions on the day with actions nearest to nearest_date, with the days before and after. */
    private Resp actionList(Req r) {
        Integer user = actingUser(r);
        if (user == null) return err(SESSION);
        int mask = r.i("type", 0xffff);
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate target;
        try {
            target = r.s("nearest_date") == null ? LocalDate.now() : LocalDate.parse(r.s("nearest_date").replace('-', '/'), slash);
        } catch (RuntimeException e) {
            return err(INVALID);
        }
        TreeMap<LocalDate, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject a : visibleActions(r.user, mask, false)) {
            if (!Store.same(a.opt("User_id"), user)) continue;
            LocalDate day = LocalDate.parse(Views.localTime(a).substring(0, 10), slash);
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(a);
        }
        if (days.isEmpty()) return ok(o("actions", new JSONArray()));
        LocalDate before = days.floorKey(target);
        LocalDate after = days.ceilingKey(target);
        LocalDate current = before == null ? after : after == null ? before
                : (target.toEpochDay() - before.toEpochDay() <= after.toEpochDay() - target.toEpochDay() ? before : after);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : days.get(current)) out.add(v.diary(a, r.user, false));
        LocalDate prev = days.lowerKey(current);
        LocalDate next = days.higherKey(current);
        return ok(o("actions", list(out), "date", o("prev", prev == null ? null : prev.format(slash),
                "current", current.format(slash), "next", next == null ? null : next.format(slash))));
    }

    private Resp userHistory(Req r) {
        Integer user = actingUser(r);
        JSONObject u = s.user(user);
        if (u == null) return err(INVALID);
        int checkins = 0;
        int posts = 0;
        int diaries = 0;
        for (JSONObject a : visibleActions(r.user, 0xffff, false)) {
            if (!Store.same(a.opt("User_id"), user)) continue;
            int type = a.optInt("type");
            if ((type & 256) != 0) checkins++;
            if ((type & 2) != 0) posts++;
            if ((type & 4) != 0) diaries++;
        }
        return ok(o("user", v.user(u, user.equals(r.user)),
                "history", o("checkinNum", checkins, "seichinowNum", posts, "diaryNum", diaries)));
    }

    private int tagUse(int tagId) {
        int n = 0;
        for (JSONObject a : s.table("actions")) {
            if (Store.ints(a.optJSONArray("tags")).contains(tagId)) n++;
        }
        return n;
    }

    private Resp tags(Req r) {
        List<JSONObject> rows = new ArrayList<>(s.table("tags"));
        rows.sort(Comparator.comparingInt((JSONObject t) -> tagUse(t.optInt("id"))).reversed().thenComparingInt(t -> t.optInt("id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : rows) out.add(v.tag(t, tagUse(t.optInt("id"))));
        return ok(list(out));
    }

    /** searchtag: the title of the spot, AR item or nearest spot, and every tag scored (100+ for tags of that spot or title). */
    private Resp searchTag(Req r) {
        Integer spotId = r.i("spotId");
        Integer titleId = null;
        JSONObject spot = s.byId("spots", spotId);
        if (spot == null && r.d("latitude") != null && r.d("longitude") != null) {
            double best = 1000;
            for (JSONObject sp : s.table("spots")) {
                double d = distanceTo(sp, r.d("latitude"), r.d("longitude"));
                if (d <= best) {
                    best = d;
                    spot = sp;
                }
            }
            if (spot != null) spotId = spot.optInt("id");
        }
        if (spot != null) titleId = Store.optInt(spot, "Tag_id");
        JSONObject item = s.byId("items", r.i("arId"));
        if (titleId == null && item != null) titleId = Store.optInt(item, "Tag_id");
        List<JSONObject> tags = new ArrayList<>();
        for (JSONObject t : s.table("tags")) {
            boolean linked = (spotId != null && Store.ints(t.optJSONArray("spot_ids")).contains(spotId))
                    || (titleId != null && Store.ints(t.optJSONArray("title_ids")).contains(titleId));
            tags.add(v.tag(t, (linked ? 100 : 0) + tagUse(t.optInt("id"))));
        }
        tags.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("score")).reversed());
        return ok(o("titletag", v.titleTag(titleId), "tags", list(tags)));
    }

    // ---------------------------------------------------------------- rankings

    /** Rank numbers with ties sharing a rank (1, 2, 2, 4). */
    private static void rank(List<JSONObject> rows) {
        rows.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("meguri_point")).reversed()
                .thenComparingInt(x -> x.optInt("id")));
        for (int i = 0; i < rows.size(); i++) {
            int rank = i > 0 && rows.get(i).optInt("meguri_point") == rows.get(i - 1).optInt("meguri_point")
                    ? rows.get(i - 1).optInt("rank") : i + 1;
            put(rows.get(i), "rank", rank);
        }
    }

    private List<JSONObject> titleRanking(YearMonth month, Integer viewer, Integer limit) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.table("titles")) {
            int tagId = t.optInt("Tag_id");
            int points = s.points(null, tagId, month);
            if (points <= 0) continue;
            JSONObject top = userRanking(month, tagId, 1).get(0);
            rows.add(o("id", tagId, "Tag_id", tagId, "meguri_point", points, "date", month.toString(), "title", v.place(t, viewer),
                    "top", top.opt("user"), "top_meguri_point", top.optInt("meguri_point")));
        }
        rank(rows);
        return Views.page(rows, 0, limit);
    }

    private List<JSONObject> userRanking(YearMonth month, Integer tagId, Integer limit) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : s.table("users")) {
            int userId = u.optInt("id");
            int points = s.points(userId, tagId, month);
            if (points <= 0) continue;
            rows.add(o("id", userId, "User_id", userId, "Tag_id", tagId, "meguri_point", points, "date", month.toString(),
                    "user", v.user(u, false)));
        }
        rank(rows);
        return Views.page(rows, 0, limit);
    }

    private Resp userTitlePoints(Req r) {
        Integer user = actingUser(r);
        if (s.user(user) == null) return err(INVALID);
        YearMonth month = "month".equals(r.s("interval")) || r.s("interval") == null ? Store.month(r.s("date")) : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.table("titles")) {
            int points = s.points(user, t.optInt("Tag_id"), month);
            if (points > 0) rows.add(o("User_id", user, "meguri_point", points, "Tag_id", t.optInt("Tag_id"), "title", v.place(t, r.user)));
        }
        rows.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("meguri_point")).reversed());
        return ok(o("usermeguripoint", list(rows)));
    }

    // ---------------------------------------------------------------- items

    /** myitem / lastuseditem: the user's items by type, since an id, ordered, paged. */
    private Resp myItems(Req r, boolean usedOnly) {
        Integer user = actingUser(r);
        if (user == null) return err(SESSION);
        Integer type = r.i("type");
        Integer since = r.i("since");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ui : s.where("user_items", "User_id", user)) {
            JSONObject item = s.byId("items", ui.optInt("Item_id"));
            if (item == null) continue;
            if (type != null && item.optInt("type") != type) continue;
            if (since != null && item.optInt("id") <= since) continue;
            if (usedOnly && !ui.has("last_used")) continue;
            rows.add(ui);
        }
        String key = r.q.get("orders[key]");
        if ("last_used_at".equals(key) || usedOnly) {
            Comparator<JSONObject> c = Comparator.comparingLong((JSONObject ui) -> ui.optLong("last_used", 0));
            rows.sort("ASC".equalsIgnoreCase(r.q.get("orders[sort]")) ? c : c.reversed());
        } else {
            rows.sort(Comparator.comparingInt(ui -> ui.optInt("Item_id")));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ui : Views.page(rows, r.i("offset"), r.i("limit"))) out.add(v.badge(ui.optInt("Item_id"), user));
        return ok(list(out));
    }

    private Resp item(Req r) {
        JSONObject badge = v.badge(r.i("id"), r.user);
        return ok(badge == null ? new JSONArray() : new JSONArray().put(badge));
    }

    // ---------------------------------------------------------------- serial codes

    private Resp serialCode(Req r) {
        if (r.user == null) return err(SESSION);
        JSONObject code = null;
        for (JSONObject c : s.where("serialcodes", "id", r.b("id"))) {
            if (c.optString("serial_code").equalsIgnoreCase(String.valueOf(r.bs("serial_code")))) code = c;
        }
        if (code == null) return err(SERIAL_INVALID);
        if (code.has("expires") && code.optLong("expires") < Store.now()) return err(SERIAL_OUT_OF_DATE);
        List<Integer> usedBy = Store.ints(code.optJSONArray("used_by"));
        if (code.optBoolean("single_use") && !usedBy.isEmpty()) return err(SERIAL_USED);
        JSONObject data;
        switch (code.optString("behavior")) {
            case "present": {
                JSONArray items = new JSONArray();
                JSONArray inserted = new JSONArray();
                for (Integer itemId : Store.ints(code.optJSONArray("item_ids"))) {
                    boolean added = s.giveItem(r.user, itemId);
                    JSONObject badge = v.badge(itemId, r.user);
                    if (badge == null) continue;
                    items.put(badge);
                    if (added) inserted.put(badge);
                }
                data = o("items", items, "insertedItems", inserted);
                break;
            }
            case "checkin": {
                JSONObject spot = s.byId("spots", Store.optInt(code, "Spot_id"));
                if (spot == null) return err(SERIAL_INVALID);
                JSONArray events = new JSONArray();
                for (JSONObject e : s.eventsOfSpot(spot.optInt("id"))) {
                    if (s.eventActive(e, Store.now())) events.put(v.event(e, r.user, spot.optInt("id")));
                }
                data = o("spots", o("spots", new JSONArray().put(v.spot(spot, r.user)), "events", events));
                break;
            }
            case "internal-web":
            case "external-web":
                data = o("information", s.url(str(code, "path")));
                break;
            default:
                data = o("information", str(code, "information"));
                break;
        }
        if (!usedBy.contains(r.user)) usedBy.add(r.user);
        put(code, "used_by", usedBy);
        return ok(data);
    }

    // ---------------------------------------------------------------- SNS links

    private Resp serviceAccount(Req r) {
        JSONObject u = s.user(actingUser(r));
        if (u == null) return err(INVALID);
        if (r.i("service_id", 0) == 2 && str(u, "twitter_account") == null) put(u, "twitter_account", "@user" + u.optInt("id"));
        put(u, "updated", Math.max(Store.now(), u.optLong("updated") + 1));
        return ok(v.user(u, true));
    }

    private Resp loginAccount(Req r) {
        JSONObject u = s.user(actingUser(r));
        if (u == null) return err(INVALID);
        put(u, "hasLoginAccount", 1);
        if (str(u, "login_account") == null) put(u, "login_account", "user" + u.optInt("id"));
        put(u, "updated", Math.max(Store.now(), u.optLong("updated") + 1));
        return ok(v.user(u, true));
    }

    private Resp copyServiceToLogin(Req r) {
        JSONObject u = s.user(actingUser(r));
        if (u == null) return err(INVALID);
        String account = str(u, "twitter_account");
        if (account == null) return err(TW_TOKEN);
        for (JSONObject other : s.where("users", "login_account", account)) {
            if (other != u) return err(ACCOUNT_USED);
        }
        put(u, "login_account", account);
        put(u, "login_service_type", r.b("service_id") != null ? r.b("service_id") : 2);
        put(u, "hasLoginAccount", 1);
        put(u, "updated", Math.max(Store.now(), u.optLong("updated") + 1));
        return ok(v.user(u, true));
    }

    private Resp copyLoginToService(Req r) {
        JSONObject u = s.user(actingUser(r));
        if (u == null) return err(INVALID);
        String account = str(u, "login_account");
        if (account == null) return err(INVALID);
        put(u, "twitter_account", account);
        put(u, "updated", Math.max(Store.now(), u.optLong("updated") + 1));
        return ok(v.user(u, true));
    }
}
