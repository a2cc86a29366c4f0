/*
 * Stand-in for the app's own backend API server: the JSON shapes. Each method turns a stored
 * record into the object the app's models read (UserProfile, Place, Spot, Event, Badge, NewsItem,
 * Topic, Diary, Tag), computing counts, flags and the viewer's own state from the Store.
 */
package backend;

import static backend.Store.o;
import static backend.Store.put;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Views {
    private final Store s;

    Views(Store store) {
        this.s = store;
    }

    // ---- users ----

    /** UserProfile; the token goes only to the user it belongs to. */
    JSONObject user(JSONObject u, boolean self) {
        if (u == null) return null;
        Integer id = Store.optInt(u, "id");
        String image = str(u, "image");
        Integer service = Store.optInt(u, "login_service_type");
        return o("id", id, "uuid", str(u, "uuid"), "usertoken", self ? str(u, "usertoken") : null,
                "name", str(u, "name"), "profile", str(u, "profile"),
                "image_uri", s.url(image), "image_small_uri", s.url(image), "image_original_uri", s.url(image),
                "AreaCode_id", Store.optInt(u, "AreaCode_id"), "gender", Store.optInt(u, "gender"),
                "birthday", str(u, "birthday"), "isConvert", Store.optInt(u, "isConvert"),
                "hasLoginAccount", u.optInt("hasLoginAccount", 0), "login_service_type", service,
                "login_account", str(u, "login_account"),
                "login_service_icon", service == null ? null : s.url("/files/img/service" + service + ".png"),
                "twitter_account", str(u, "twitter_account"),
                "meguri_point", s.points(id, null, Store.monthOf(Store.now())),
                "total_meguri_point", s.points(id, null, null),
                "updated_at", Store.optLong(u, "updated"));
    }

    // ---- titles and tags ----

    JSONObject imageResource(int id, int type, String name, String path, long updated) {
        return o("id", id, "type", type, "device", 16, "name", name, "icon_uri", s.url(path),
                "resource_uri", s.url(path), "updated_at", updated);
    }

    /** Place: a title with its banners, counts and the viewer's favourite flag. */
    JSONObject place(JSONObject t, Integer viewer) {
        int tagId = t.optInt("Tag_id");
        long updated = t.optLong("updated");
        int spotCount = 0;
        int checkinCount = 0;
        for (JSONObject spot : s.where("spots", "Tag_id", tagId)) {
            spotCount++;
            if (viewer != null && !s.checkins(viewer, spot.optInt("id")).isEmpty()) checkinCount++;
        }
        int posts = 0;
        int courses = 0;
        for (JSONObject a : s.where("actions", "Title_Tag_id", tagId, "shared", 1)) {
            if ((a.optInt("type") & 2) != 0) posts++;
            if (a.optInt("type") == 4) courses++;
        }
        String dir = "/files/title/" + tagId;
        JSONArray links = new JSONArray();
        JSONArray seedLinks = t.optJSONArray("links");
        for (int i = 0; seedLinks != null && i < seedLinks.length(); i++) {
            JSONObject l = seedLinks.optJSONObject(i);
            links.put(imageResource(tagId * 100 + 50 + i, 9, str(l, "name"), str(l, "path"), updated));
        }
        JSONObject resource = o(
                "titlelist_banner", imageResource(tagId * 100 + 1, 1, "titlelist_banner", dir + "_list.png", updated),
                "logo", imageResource(tagId * 100 + 2, 2, "logo", dir + "_logo.png", updated),
                "titletop_banner", imageResource(tagId * 100 + 3, 3, "titletop_banner", dir + "_top.png", updated),
                "top_banner", imageResource(tagId * 100 + 4, 4, "top_banner", dir + "_banner.png", updated),
                "ar_thumbnail", imageResource(tagId * 100 + 5, 5, "ar_thumbnail", dir + "_ar.png", updated),
                "link", links);
        // A title may come without a top banner, as the server leaves out a resource a title lacks.
        if (t.optBoolean("no_top_banner")) resource.remove("titletop_banner");
        boolean favourite = viewer != null && !s.where("favorites", "User_id", viewer, "Title_Tag_id", tagId).isEmpty();
        return o("Tag_id", tagId, "name", str(t, "name"), "description", str(t, "description"), "area", str(t, "area"),
                "map_uri", s.url("/files/map/title" + tagId + ".png"), "latlng", t.optJSONObject("latlng"),
                "scale", t.opt("scale"), "priority", Store.optInt(t, "priority"),
                "shared_course_num", courses, "shared_post_num", posts,
                "total_checkin_num", checkinCount, "total_spot_num", spotCount,
                "disable_map", t.optInt("disable_map", 0), "updated_at", updated, "resource", resource,
                "isfavorite", favourite ? 1 : 0, "kana", str(t, "kana"), "kana_group", str(t, "kana_group"),
                "AreaCode_id", Store.optInt(t, "AreaCode_id"), "area_group", str(t, "area_group"));
    }

    /** A title as a Tag (id is the title's Tag_id). */
    JSONObject titleTag(Integer tagId) {
        JSONObject t = s.title(tagId);
        if (t == null) return null;
        return o("id", tagId, "name", str(t, "name"), "hashtag", "#" + str(t, "name"), "type", 1,
                "Tag_id", tagId, "updated_at", t.optLong("updated"));
    }

    JSONObject tag(JSONObject tag, Integer score) {
        return o("id", Store.optInt(tag, "id"), "name", str(tag, "name"), "hashtag", str(tag, "hashtag"),
                "type", Store.optInt(tag, "type"), "updated_at", Store.optLong(tag, "updated"), "score", score);
    }

    // ---- spots and events ----

    JSONObject spot(JSONObject sp, Integer viewer) {
        int id = sp.optInt("id");
        String image = str(sp, "image");
        JSONArray events = new JSONArray();
        long now = Store.now();
        for (JSONObject e : s.eventsOfSpot(id)) {
            if (s.eventActive(e, now)) events.put(event(e, viewer, id));
        }
        JSONArray ar = new JSONArray();
        for (Integer itemId : Store.ints(sp.optJSONArray("ar_item_ids"))) ar.put(badge(itemId, viewer));
        JSONArray guides = new JSONArray();
        for (Integer itemId : Store.ints(sp.optJSONArray("guide_voice_ids"))) guides.put(badge(itemId, viewer));
        JSONArray notices = new JSONArray();
        for (Integer itemId : Store.ints(sp.optJSONArray("notification_voice_ids"))) {
            JSONObject voice = badge(itemId, viewer);
            if (voice == null) continue;
            put(voice, "notification_radius", Store.optInt(sp, "notification_radius"));
            put(voice, "view_type", s.byId("items", itemId).optInt("view_type", 0));
            notices.put(voice);
        }
        JSONArray links = new JSONArray();
        JSONArray seedLinks = sp.optJSONArray("links");
        for (int i = 0; seedLinks != null && i < seedLinks.length(); i++) {
            JSONObject l = seedLinks.optJSONObject(i);
            links.put(o("name", str(l, "name"), "resource_uri", s.url(str(l, "path"))));
        }
        List<JSONObject> mine = viewer == null ? List.of() : s.checkins(viewer, id);
        long last = 0;
        for (JSONObject a : mine) last = Math.max(last, a.optLong("time"));
        return o("id", id, "tag", titleTag(Store.optInt(sp, "Tag_id")), "flag", 0, "Place_id", Store.optInt(sp, "Tag_id"),
                "type", Store.optInt(sp, "type"), "with_gps", sp.optInt("with_gps", 0), "name", str(sp, "name"),
                "description", str(sp, "description"), "area", str(sp, "area"),
                "image_uri", s.url(image), "image_small_uri", s.url(image),
                "spot_uri", s.url("/portal/spot/" + id), "priority", Store.optInt(sp, "priority"),
                "hot", s.checkins(null, id).size(), "latlng", sp.optJSONObject("latlng"),
                "gf_radius", Store.optInt(sp, "gf_radius"), "notification_radius", Store.optInt(sp, "notification_radius"),
                "updated_at", sp.optLong("updated"), "checkin", mine.isEmpty() ? 0 : 1,
                "autocheckin", sp.optInt("autocheckin", 0), "events", events, "arItems", ar,
                "elapsedTime", mine.isEmpty() ? null : Store.now() - last,
                "pin", o("checkin_uri", s.url("/files/pin/checkin.png"), "normal_uri", s.url("/files/pin/normal.png"),
                        "checkin_small_uri", s.url("/files/pin/checkin_small.png"),
                        "normal_small_uri", s.url("/files/pin/normal_small.png")),
                "notcheckable", sp.optInt("notcheckable", 0), "guide_voices", guides, "notification_voices", notices,
                "link", links, "take_picture_only", sp.optInt("take_picture_only", 0),
                "checkin_only", sp.optInt("checkin_only", 0), "iscatalog", sp.optInt("iscatalog", 0));
    }

    /**
     * Event with the viewer's progress. Seen from a spot (spotId set), checkin says whether the
     * viewer has checked in at that spot during the event; in lists it says the event is complete.
     */
    JSONObject event(JSONObject e, Integer viewer, Integer spotId) {
        int id = e.optInt("id");
        List<Integer> spots = Store.ints(e.optJSONArray("spot_ids"));
        long since = e.optLong("start", 0);
        int done = 0;
        for (Integer spot : spots) {
            if (s.checkedIn(viewer, spot, since)) done++;
        }
        int checkin = spotId != null ? (s.checkedIn(viewer, spotId, since) ? 1 : 0)
                : (done == spots.size() && !spots.isEmpty() ? 1 : 0);
        JSONArray tags = new JSONArray();
        JSONObject tag = titleTag(Store.optInt(e, "Tag_id"));
        if (tag != null) tags.put(tag);
        String dir = "/files/event/" + id;
        return o("id", id, "type", Store.optInt(e, "type"), "title", str(e, "title"), "description", str(e, "description"),
                "hasPresent", Store.ints(e.optJSONArray("present_item_ids")).isEmpty() ? 0 : 1, "present", str(e, "present"),
                "banner_uri", s.url(dir + "_banner.png"), "event_uri", s.url("/portal/event/" + id),
                "updated_at", e.optLong("updated"), "icon_uri", s.url(dir + "_icon.png"),
                "spot_pin_uri", s.url(dir + "_pin.png"), "spot_pin_small_uri", s.url(dir + "_pin_small.png"),
                "checkin_pin_uri", s.url(dir + "_pin_checkin.png"), "checkin_pin_small_uri", s.url(dir + "_pin_checkin_small.png"),
                "event_spot_num", spots.size(), "checkin_spot_num", done, "isTitle", e.optInt("isTitle", 0),
                "titleDescription", str(e, "titleDescription"), "tags", tags, "checkin", checkin,
                "top_banner_uri", s.url(dir + "_top.png"));
    }

    // ---- items ----

    static String itemPath(JSONObject item) {
        int id = item.optInt("id");
        switch (item.optInt("type")) {
            case 1: return "/files/voice/" + id + ".m3u8";
            case 2: return "/files/wallpaper/" + id + ".png";
            case 3: return "/files/ar/" + id + ".png";
            case 6: return "/files/ticket/" + id + ".html";
            default: return "/portal/item/" + id;
        }
    }

    /** Badge: an item, with the viewer's acquiring and last-used times when the viewer has it. */
    JSONObject badge(Integer itemId, Integer viewer) {
        JSONObject item = s.byId("items", itemId);
        if (item == null) return null;
        List<JSONObject> owned = viewer == null ? List.of() : s.where("user_items", "User_id", viewer, "Item_id", itemId);
        JSONObject ui = owned.isEmpty() ? null : owned.get(0);
        Integer tagId = Store.optInt(item, "Tag_id");
        JSONObject t = s.title(tagId);
        String path = itemPath(item);
        Long end = Store.optLong(item, "end");
        return o("id", itemId, "type", Store.optInt(item, "type"), "name", str(item, "name"),
                "description", str(item, "description"), "icon_uri", s.url("/files/item/" + itemId + "_icon.png"),
                "item_uri", s.url(path), "updated_at", item.optLong("updated"),
                "filename", path.substring(path.lastIndexOf('/') + 1), "title", t == null ? null : str(t, "name"),
                "Tag_id", tagId, "start_period", Store.optLong(item, "start"), "end_period", end,
                "last_used_at", ui == null ? null : Store.optLong(ui, "last_used"),
                "remaining_time", end == null ? null : Math.max(0, end - Store.now()),
                "acquiring_time", ui == null ? null : Store.optLong(ui, "created"),
                "logo_updated_at", t == null ? null : t.optLong("updated"),
                "logo_square_uri", s.url("/files/title/" + tagId + "_logo.png"),
                "logo_landscape_uri", s.url("/files/title/" + tagId + "_logo_wide.png"),
                "meguri_point", item.optInt("meguri_point", 0));
    }

    // ---- news and topics ----

    JSONObject news(JSONObject n, Integer viewer) {
        int id = n.optInt("id");
        List<JSONObject> reads = viewer == null ? List.of() : s.where("news_reads", "User_id", viewer, "News_id", id);
        JSONObject read = reads.isEmpty() ? null : reads.get(0);
        return o("id", id, "type", Store.optInt(n, "type"), "check_flag", n.optInt("check_flag", 0),
                "link_text", str(n, "link_text"), "image_uri", s.url(str(n, "image")),
                "title", str(n, "title"), "description", str(n, "description"), "news_uri", s.url("/portal/news/" + id),
                "already_read", read == null ? 0 : 1, "checked", viewer == null ? null : (read == null ? 0 : read.optInt("checked", 0)),
                "updated_at", n.optLong("updated"));
    }

    JSONObject topic(JSONObject t) {
        int id = t.optInt("id");
        JSONArray tags = new JSONArray();
        JSONObject tag = titleTag(Store.optInt(t, "Tag_id"));
        if (tag != null) tags.put(tag);
        return o("id", id, "type", Store.optInt(t, "type"), "title", str(t, "title"), "description", str(t, "description"),
                "banner_uri", s.url("/files/topic/" + id + "_banner.png"), "top_banner_uri", s.url("/files/topic/" + id + "_top.png"),
                "topic_uri", s.url("/portal/topic/" + id), "updated_at", t.optLong("updated"), "tags", tags);
    }

    // ---- posts, check-ins and diaries ----

    /** The photo of an action: its own, else (diary) the first leaf's. */
    String imageOf(JSONObject a) {
        String image = str(a, "image");
        if (image != null) return image;
        for (Integer leaf : Store.ints(a.optJSONArray("leaves"))) {
            JSONObject l = s.byId("actions", leaf);
            if (l != null && str(l, "image") != null) return str(l, "image");
        }
        return null;
    }

    /** Diary (the shape of every action: check-in 256, photo post 2, diary 4); leaves only on request. */
    JSONObject diary(JSONObject a, Integer viewer, boolean withLeaves) {
        int id = a.optInt("id");
        JSONObject spot = s.byId("spots", Store.optInt(a, "Spot_id"));
        Integer titleId = Store.optInt(a, "Title_Tag_id");
        if (titleId == null && spot != null) titleId = Store.optInt(spot, "Tag_id");
        JSONObject title = s.title(titleId);
        JSONObject author = s.user(Store.optInt(a, "User_id"));
        String image = imageOf(a);
        long time = a.optLong("time", a.optLong("created"));
        JSONArray tags = new JSONArray();
        for (Integer tagId : Store.ints(a.optJSONArray("tags"))) {
            JSONObject tag = s.byId("tags", tagId);
            if (tag != null) tags.put(tag(tag, null));
        }
        JSONArray items = new JSONArray();
        for (Integer itemId : Store.ints(a.optJSONArray("Item_id"))) items.put(itemId);
        String start = null;
        String end = null;
        // The way walked, in metres: leaf to leaf in the diary's order, each at its own position
        // or else its spot's.
        double distance = 0;
        JSONObject last = null;
        JSONArray leaves = new JSONArray();
        for (Integer leafId : Store.ints(a.optJSONArray("leaves"))) {
            JSONObject leaf = s.byId("actions", leafId);
            if (leaf == null) continue;
            String lt = localTime(leaf);
            if (start == null || lt.compareTo(start) < 0) start = lt;
            if (end == null || lt.compareTo(end) > 0) end = lt;
            JSONObject leafSpot = s.byId("spots", Store.optInt(leaf, "Spot_id"));
            JSONObject at = leaf.has("latlng") ? leaf.optJSONObject("latlng") : leafSpot == null ? null : leafSpot.optJSONObject("latlng");
            if (at != null) {
                if (last != null) distance += OldApi.distance(last.optDouble("x"), last.optDouble("y"), at.optDouble("x"), at.optDouble("y"));
                last = at;
            }
            if (withLeaves) leaves.put(diary(leaf, viewer, false));
        }
        String spotImage = spot == null ? null : str(spot, "image");
        String map = spot != null ? "/files/map/spot" + spot.optInt("id") + ".png"
                : titleId != null ? "/files/map/title" + titleId + ".png" : null;
        JSONObject json = o("id", id, "uuid", str(a, "uuid"), "state", 0, "shared", a.optInt("shared", 0),
                "diary_check", s.inDiary(id) ? 1 : 0, "type", Store.optInt(a, "type"), "social", a.optInt("social", 0),
                "hot", Store.ints(a.optJSONArray("readers")).size(), "lng_type", a.optInt("lng_type", 1),
                "address", spot != null ? str(spot, "area") : title != null ? str(title, "area") : null,
                "comment", str(a, "comment"),
                "thumbnail_uri", s.url(image), "thumbnail_big_uri", s.url(image), "thumbnail_small_uri", s.url(image),
                "thumbnail_banner_uri", s.url(image), "thumbnail_square_uri", s.url(image), "image_original_uri", s.url(image),
                "time", time, "local_date", localTime(a).substring(0, 10), "local_time", localTime(a),
                "latlng", a.optJSONObject("latlng"), "created_at", a.optLong("created"), "updated_at", a.optLong("updated"),
                "Spot_id", Store.optInt(a, "Spot_id"), "Title_Tag_id", titleId, "User_id", Store.optInt(a, "User_id"),
                "Item_id", items, "title_name", title == null ? null : str(title, "name"),
                "resource_logo_uri", titleId == null ? null : s.url("/files/title/" + titleId + "_logo.png"),
                "user_name", author == null ? null : str(author, "name"),
                "user_image_uri", author == null ? null : s.url(str(author, "image")),
                "user_image_small_uri", author == null ? null : s.url(str(author, "image")),
                "tags", tags.length() == 0 ? null : tags, "title", str(a, "title"),
                "distance", a.optInt("type") == 4 ? Math.round(distance) : null,
                "start_time", start, "end_time", end,
                "spot_name", spot == null ? null : str(spot, "name"),
                "spot_description", spot == null ? null : str(spot, "description"),
                "spot_image_uri", s.url(spotImage), "spot_image_small_uri", s.url(spotImage),
                "map_uri", s.url(map), "map_square_uri", s.url(map), "elapsed_time", Store.now() - time);
        if (withLeaves) put(json, "leaves", leaves);
        return json;
    }

    static String localTime(JSONObject a) {
        String local = str(a, "local_time");
        if (local != null && local.length() >= 10) return local;
        return Store.fmt(a.optLong("time", a.optLong("created")), "yyyy/MM/dd HH:mm:ss");
    }

    static List<JSONObject> page(List<JSONObject> rows, Integer offset, Integer limit) {
        int from = Math.max(0, offset == null ? 0 : offset);
        int to = limit == null || limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, to));
    }
}
