/*
 * Stand-in for the app's own backend API server: the coin API (.../api/v2/) and the item shop
 * (.../api/v2.1/premiums). Answers use the envelope {request_id, result, data[], total, message,
 * errors[]}; a missing session or an unknown id is an HTTP error, which the app reads as a network
 * error. Coins are held as lots (paid ones never expire, free ones do); purchases go through
 * open -> close with the store receipt checked against the coin's product id; exchanges spend
 * free coins first (soonest expiry first), then paid ones.
 */
package backend;

import static backend.Store.o;
import static backend.Store.put;
import static backend.Store.str;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CoinShopApi {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final Store s;

    CoinShopApi(Store store) {
        this.s = store;
    }

    /** r.seg holds the path after /api/: [v2, coin, ...] or [v2.1, premiums, ...]. */
    Resp handle(Req r) {
        String version = r.seg(0);
        String area = r.seg(1);
        if (version == null || area == null) return error(404, "not found");
        if (r.user == null || s.user(r.user) == null) return error(401, "no session");
        String route = r.method + " " + version + "/" + area;
        switch (route) {
            case "GET v2/coin":
                if (r.seg(2) == null) return coins(r);
                break;
            case "PUT v2/coin":
                if ("purchase".equals(r.seg(3)) && r.seg(4) != null) return purchase(r, r.segInt(2), r.seg(4));
                break;
            case "GET v2/my":
                if ("coin".equals(r.seg(2))) return myCoin(r, r.seg(3));
                break;
            case "PUT v2/my":
                if ("coin".equals(r.seg(2)) && "agegroup".equals(r.seg(3))) return ageGroup(r);
                break;
            case "GET v2.1/premiums":
                if (r.seg(2) == null) return premiums(r);
                if ("banner".equals(r.seg(2))) return banners(r);
                if ("titlelist".equals(r.seg(2))) return titleList(r);
                return premium(r, r.segInt(2));
            case "PUT v2.1/premiums":
                return exchange(r, r.segInt(2));
            default:
                break;
        }
        return error(404, "not found");
    }

    private static Resp envelope(List<JSONObject> data, int total) {
        JSONArray array = new JSONArray();
        for (JSONObject d : data) array.put(d);
        return Resp.json(200, o("request_id", UUID.randomUUID().toString(), "result", 1, "data", array, "total", total,
                "message", "", "errors", new JSONArray()));
    }

    private static Resp envelope(JSONObject one) {
        return envelope(one == null ? List.of() : List.of(one), one == null ? 0 : 1);
    }

    private static Resp error(int status, String message) {
        return Resp.json(status, o("request_id", UUID.randomUUID().toString(), "result", 0, "data", new JSONArray(), "total", 0,
                "message", message, "errors", new JSONArray().put(message)));
    }

    private static Resp paged(Req r, List<JSONObject> rows) {
        return envelope(Views.page(rows, r.i("offset"), r.i("limit")), rows.size());
    }

    // ---------------------------------------------------------------- coins

    private JSONObject coinJson(JSONObject c) {
        return o("id", c.optInt("id"), "identifier_android", str(c, "identifier_android"), "identifier_ios", str(c, "identifier_ios"),
                "icon_uri", s.url("/files/coin/" + c.optInt("id") + ".png"), "purchase_coin", c.optInt("purchase_coin"),
                "free_coin", c.optInt("free_coin"), "description", c.optString("description", ""));
    }

    private Resp coins(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : s.table("coins")) rows.add(coinJson(c));
        return envelope(rows, rows.size());
    }

    /** Coin lots of the user that still count: not used up and not expired. */
    private List<JSONObject> liveLots(int user, Boolean paid) {
        long now = Store.now();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject lot : s.where("coin_lots", "User_id", user)) {
            if (lot.optInt("num") <= 0) continue;
            if (lot.has("expires") && lot.optLong("expires") <= now) continue;
            if (paid != null && lot.optBoolean("paid") != paid) continue;
            out.add(lot);
        }
        out.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("expires", Long.MAX_VALUE)).thenComparingLong(l -> l.optLong("created")));
        return out;
    }

    private int balance(int user, Boolean paid) {
        int sum = 0;
        for (JSONObject lot : liveLots(user, paid)) sum += lot.optInt("num");
        return sum;
    }

    private Resp myCoin(Req r, String what) {
        int user = r.user;
        if (what == null) {
            String near = "";
            long limit = Store.now() + s.settings.optLong("near_expiration_days", 30) * Store.DAY;
            for (JSONObject lot : liveLots(user, false)) {
                if (lot.has("expires") && lot.optLong("expires") <= limit) {
                    near = Store.fmt(lot.optLong("expires"), DATE);
                    break;
                }
            }
            return envelope(o("purchase_coin", balance(user, true), "free_coin", balance(user, false), "near_expiration", near));
        }
        List<JSONObject> rows = new ArrayList<>();
        switch (what) {
            case "expirations":
                for (JSONObject lot : liveLots(user, null)) {
                    if (lot.has("expires")) rows.add(o("num", lot.optInt("num"), "expiration", Store.fmt(lot.optLong("expires"), DATE)));
                }
                return paged(r, rows);
            case "historys":
                for (JSONObject h : newestFirst(s.where("coin_history", "User_id", user))) {
                    rows.add(o("id", h.optInt("id"), "name", str(h, "name"), "coin_num", h.optInt("coin_num"),
                            "used_at", Store.fmt(h.optLong("created"), DATE)));
                }
                return paged(r, rows);
            case "purchases":
                for (JSONObject p : newestFirst(s.where("coin_purchases", "User_id", user))) {
                    rows.add(o("id", p.optInt("id"), "type", str(p, "type"), "coin_num", p.optInt("coin_num"),
                            "created_at", Store.fmt(p.optLong("created"), DATE)));
                }
                return paged(r, rows);
            default:
                return error(404, "not found");
        }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject x) -> x.optLong("created")).thenComparingInt(x -> x.optInt("id")).reversed());
        return rows;
    }

    private Resp ageGroup(Req r) {
        Integer group = r.b("agegroup");
        if (group == null || group < 1 || group > 3) return envelope(List.of(), 0);
        put(s.user(r.user), "agegroup", group);
        return envelope(o("agegroup", group));
    }

    /** Yen the user has paid for coins this month. */
    private double spentThisMonth(int user) {
        double sum = 0;
        for (JSONObject p : s.where("coin_purchases", "User_id", user, "type", "PURCHASE")) {
            if (Store.monthOf(p.optLong("created")).equals(Store.monthOf(Store.now()))) sum += p.optDouble("price", 0);
        }
        return sum;
    }

    private Resp purchase(Req r, Integer coinId, String step) {
        JSONObject coin = s.byId("coins", coinId);
        JSONObject user = s.user(r.user);
        switch (step) {
            case "open": {
                if (coin == null) return error(404, "no such coin");
                Integer group = Store.optInt(user, "agegroup");
                if (group == null) return envelope(o("tracking_id", "", "reason_code", "CHECK_AGE_GROUP"));
                double price = r.body.optDouble("price", coin.optDouble("price", 0));
                double limit = s.settings.optJSONObject("monthly_purchase_limit_yen") == null ? 0
                        : s.settings.optJSONObject("monthly_purchase_limit_yen").optDouble(String.valueOf(group), 0);
                if (limit > 0 && spentThisMonth(r.user) + price > limit) {
                    return envelope(o("tracking_id", "", "reason_code", "OVER_LIMIT"));
                }
                String tracking = UUID.randomUUID().toString();
                s.insert("coin_transactions", o("tracking_id", tracking, "Coin_id", coinId, "User_id", r.user, "state", "open",
                        "price", price, "price_unit", r.bs("price_unit"), "created", Store.now()));
                return envelope(o("tracking_id", tracking, "reason_code", "OK"));
            }
            case "close":
                if (coin == null) return error(404, "no such coin");
                return close(r, coin);
            case "cancel":
            case "failed": {
                JSONObject tx = s.first("coin_transactions", "tracking_id", r.bs("tracking_id"));
                if (tx != null && Store.same(tx.opt("User_id"), r.user) && "open".equals(tx.optString("state"))) {
                    put(tx, "state", step.equals("cancel") ? "cancelled" : "failed");
                    put(tx, "reason", r.bs("reason"));
                    put(tx, "updated", Store.now());
                }
                return envelope(List.of(), 0);
            }
            default:
                return error(404, "not found");
        }
    }

    /** close: the receipt (Base64 of the store's purchase JSON) must name this coin's product and not be used before. */
    private Resp close(Req r, JSONObject coin) {
        JSONObject tx = s.first("coin_transactions", "tracking_id", r.bs("tracking_id"));
        String receiptText = null;
        JSONObject receipt = null;
        try {
            receiptText = new String(Base64.getMimeDecoder().decode(String.valueOf(r.bs("receipt"))), StandardCharsets.UTF_8);
            receipt = new JSONObject(receiptText);
        } catch (IllegalArgumentException | JSONException e) {
            receipt = null;
        }
        String token = receipt == null ? null : receipt.optString("purchaseToken", receipt.optString("orderId", ""));
        boolean ok = tx != null && Store.same(tx.opt("User_id"), r.user) && Store.same(tx.opt("Coin_id"), coin.opt("id"))
                && receipt != null && coin.optString("identifier_android").equals(receipt.optString("productId"))
                && token != null && !token.isEmpty() && r.bs("signature") != null && !r.bs("signature").isEmpty();
        if (ok && "closed".equals(tx.optString("state"))) {
            // the same receipt sent again: already granted
            ok = token.equals(tx.optString("token"));
            if (ok) return envelope(closeResult(r.user, "OK", tx.optInt("got_paid"), tx.optInt("got_free")));
        }
        if (ok && !"open".equals(tx.optString("state"))) ok = false;
        if (ok && s.first("coin_transactions", "token", token) != null) ok = false;
        if (!ok) return envelope(closeResult(r.user, "VERIFY_FAILED", 0, 0));
        long now = Store.now();
        int paid = coin.optInt("purchase_coin");
        int free = coin.optInt("free_coin");
        put(tx, "state", "closed");
        put(tx, "token", token);
        put(tx, "got_paid", paid);
        put(tx, "got_free", free);
        put(tx, "updated", now);
        s.insert("coin_lots", o("id", s.nextId("coin_lots"), "User_id", r.user, "paid", true, "num", paid, "created", now));
        if (free > 0) {
            s.insert("coin_lots", o("id", s.nextId("coin_lots"), "User_id", r.user, "paid", false, "num", free, "created", now,
                    "expires", now + s.settings.optLong("free_coin_valid_days", 180) * Store.DAY));
        }
        s.insert("coin_purchases", o("id", s.nextId("coin_purchases"), "User_id", r.user, "type", "PURCHASE", "coin_num", paid,
                "price", tx.optDouble("price", coin.optDouble("price", 0)), "created", now));
        if (free > 0) {
            s.insert("coin_purchases", o("id", s.nextId("coin_purchases"), "User_id", r.user, "type", "BONUS", "coin_num", free, "created", now));
        }
        return envelope(closeResult(r.user, "OK", paid, free));
    }

    /** The reason, what this purchase granted, and the user's balances after it. */
    private JSONObject closeResult(int user, String reason, int gotPaid, int gotFree) {
        return o("reason_code", reason, "get_purchase_coin", gotPaid, "get_free_coin", gotFree,
                "purchase_coin", balance(user, true), "free_coin", balance(user, false));
    }

    // ---------------------------------------------------------------- shop

    private boolean having(JSONObject p, int user) {
        if (!s.where("premium_owners", "User_id", user, "Premium_id", p.optInt("id")).isEmpty()) return true;
        List<Integer> items = Store.ints(p.optJSONArray("item_ids"));
        if (items.isEmpty()) return false;
        for (Integer item : items) {
            if (!s.ownsItem(user, item)) return false;
        }
        return true;
    }

    private JSONObject premiumJson(JSONObject p, int user) {
        int id = p.optInt("id");
        JSONArray contents = new JSONArray();
        for (Integer itemId : Store.ints(p.optJSONArray("item_ids"))) {
            JSONObject item = s.byId("items", itemId);
            if (item == null) continue;
            contents.put(o("id", itemId, "type", item.optInt("type"), "icon_uri", s.url("/files/item/" + itemId + "_icon.png"),
                    "description", item.optString("description", "")));
        }
        return o("id", id, "Title_id", p.optInt("Title_id"), "name", p.optString("name", ""), "cost", p.optInt("cost"),
                "icon_uri", s.url("/files/shop/" + id + "_icon.png"), "image_uri", s.url("/files/shop/" + id + ".png"),
                "description", p.optString("description", ""), "precaution", p.optString("precaution", ""),
                "copyright", p.optString("copyright", ""), "notes", p.optString("notes", ""),
                "meguri_point", p.optInt("meguri_point", 0), "is_having", having(p, user),
                "is_new", Store.now() - p.optLong("created") <= 14 * Store.DAY, "stack_type", p.optInt("stack_type", 0),
                "soldout", p.optInt("stock", -1) == 0, "items", contents);
    }

    /** premiums, or premiums?q=Title_id=N (q holds key=value filters joined by ','). */
    private Resp premiums(Req r) {
        Map<String, String> filter = new LinkedHashMap<>();
        String q = r.q.get("q");
        if (q != null) {
            for (String part : q.split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) filter.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : newestFirst(new ArrayList<>(s.table("premiums")))) {
            boolean match = true;
            for (Map.Entry<String, String> f : filter.entrySet()) {
                if (!Store.same(p.opt(f.getKey()), Req.toInt(f.getValue()) != null ? Req.toInt(f.getValue()) : f.getValue())) match = false;
            }
            if (match) rows.add(premiumJson(p, r.user));
        }
        return paged(r, rows);
    }

    private Resp premium(Req r, Integer id) {
        JSONObject p = s.byId("premiums", id);
        if (p == null) return error(404, "no such item");
        return envelope(premiumJson(p, r.user));
    }

    private Resp banners(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : newestFirst(new ArrayList<>(s.table("premiums")))) {
            if (!p.optBoolean("banner")) continue;
            // navigation names the banner's target: the title's list, or the item when it has no title
            JSONObject t = s.title(p.optInt("Title_id"));
            rows.add(o("Title_id", p.optInt("Title_id"), "Premium_id", p.optInt("id"),
                    "banner_uri", s.url("/files/banner/shop" + p.optInt("id") + ".png"),
                    "navigation", t != null ? t.optString("name", "") : p.optString("name", "")));
        }
        return envelope(rows, rows.size());
    }

    private Resp titleList(Req r) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject p : s.table("premiums")) counts.merge(p.optInt("Title_id"), 1, Integer::sum);
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JSONObject t = s.title(e.getKey());
            rows.add(o("Title_id", e.getKey(), "Title_name", t == null ? "" : t.optString("name", ""), "premium_num", e.getValue(),
                    "thumbnail_uri", s.url("/files/title/" + e.getKey() + "_logo.png")));
        }
        return envelope(rows, rows.size());
    }

    /** PUT premiums/{id}: exchange coins for the item. */
    private Resp exchange(Req r, Integer id) {
        JSONObject p = s.byId("premiums", id);
        if (p == null) return error(404, "no such item");
        int user = r.user;
        int cost = p.optInt("cost");
        String reason;
        if (p.optInt("stack_type", 0) == 0 && having(p, user)) {
            reason = "HAVING";
        } else if (p.optInt("stock", -1) == 0) {
            reason = "SOLDOUT";
        } else if (balance(user, null) < cost) {
            reason = "LACK_COIN";
        } else {
            int left = cost;
            for (JSONObject lot : liveLots(user, false)) left = take(lot, left);
            for (JSONObject lot : liveLots(user, true)) left = take(lot, left);
            if (p.optInt("stock", -1) > 0) put(p, "stock", p.optInt("stock") - 1);
            for (Integer itemId : Store.ints(p.optJSONArray("item_ids"))) s.giveItem(user, itemId);
            long now = Store.now();
            s.insert("premium_owners", o("User_id", user, "Premium_id", p.optInt("id"), "created", now));
            s.insert("coin_history", o("id", s.nextId("coin_history"), "User_id", user, "name", p.optString("name", ""),
                    "coin_num", cost, "created", now));
            s.addPoints(user, Store.optInt(p, "Title_id"), p.optInt("meguri_point", 0), now);
            reason = "OK";
        }
        return envelope(o("reason_code", reason));
    }

    private static int take(JSONObject lot, int wanted) {
        int used = Math.min(wanted, lot.optInt("num"));
        put(lot, "num", lot.optInt("num") - used);
        return wanted - used;
    }
}
