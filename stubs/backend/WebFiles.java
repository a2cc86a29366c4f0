/*
 * Stand-in for the app's own backend API server: what is not JSON API. Files under /files/
 * (uploads served back; small placeholders made on the fly for the images, wallpapers, AR frames,
 * banners, voices (HLS playlist and segment) and ticket pages the store names), share pages under
 * /portal/, help, licence and terms pages, the webhook a QR code points at, and the web pages of the SNS
 * sign-in and link flow (the API base with its version segment swapped for another name).
 */
package backend;

import static backend.Store.o;
import static backend.Store.put;
import static backend.Store.str;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class WebFiles {
    private static final Set<String> FILE_DIRS = Set.of("user", "spot", "img", "title", "map", "event", "topic", "news",
            "item", "ar", "wallpaper", "voice", "ticket", "pin", "banner", "shop", "coin");

    private final Store s;
    private final Views v;
    private final OldApi api;
    private final Map<String, byte[]> made = new HashMap<>();

    WebFiles(Store store, Views views, OldApi api) {
        this.s = store;
        this.v = views;
        this.api = api;
    }

    // ---------------------------------------------------------------- /files/

    Resp file(Req r) {
        Store.Upload upload = s.uploads.get(r.path);
        if (upload != null) return cached(r, Resp.bytes(upload.type, upload.bytes), upload.time);
        String[] parts = r.path.split("/");
        if (parts.length != 4 || !FILE_DIRS.contains(parts[2])) return Resp.notFound();
        String dir = parts[2];
        String name = parts[3];
        int dot = name.lastIndexOf('.');
        if (dot <= 0) return Resp.notFound();
        String stem = name.substring(0, dot);
        String ext = name.substring(dot + 1).toLowerCase();
        Integer id = Req.toInt(stem.contains("_") ? stem.substring(0, stem.indexOf('_')) : stem);
        // item files exist only for items the store holds, with the kind the store gives them
        if (Set.of("item", "ar", "wallpaper", "voice", "ticket").contains(dir)) {
            JSONObject item = s.byId("items", id);
            if (item == null) return Resp.notFound();
            if (!dir.equals("item") && !r.path.equals(Views.itemPath(item)) && !isSegmentOf(item, r.path)) return Resp.notFound();
            if (ext.equals("html")) {
                return cached(r, Resp.html(200, str(item, "name"), "<h1>" + Resp.esc(str(item, "name")) + "</h1><p>"
                        + Resp.esc(str(item, "description")) + "</p>"), s.started);
            }
        }
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
                return cached(r, Resp.bytes(ext.equals("png") ? "image/png" : "image/jpeg", image(r.path, ext.equals("png") ? "png" : "jpg")), s.started);
            case "m3u8":
                String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:1.0,\n" + stem + ".ts\n#EXT-X-ENDLIST\n";
                return cached(r, Resp.bytes("application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8)), s.started);
            case "ts":
                return cached(r, Resp.bytes("video/mp2t", transportStream()), s.started);
            default:
                return Resp.notFound();
        }
    }

    private static boolean isSegmentOf(JSONObject item, String path) {
        String own = Views.itemPath(item);
        return own.endsWith(".m3u8") && path.equals(own.substring(0, own.length() - 5) + ".ts");
    }

    /** Last-Modified and If-Modified-Since (the download service sends it for files it already has). */
    private static Resp cached(Req r, Resp resp, long modified) {
        DateTimeFormatter http = DateTimeFormatter.RFC_1123_DATE_TIME;
        String since = r.header("if-modified-since");
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since, http).toEpochSecond() >= modified) return new Resp(304, resp.type, new byte[0]);
            } catch (RuntimeException e) {
                // an unreadable date: send the file
            }
        }
        resp.header("Last-Modified", http.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(modified), java.time.ZoneOffset.UTC)));
        return resp;
    }

    /** A small flat image, its colour taken from the path so different files differ. */
    private byte[] image(String path, String format) {
        return made.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (p.hashCode() & 0xbfbfbf)));
            g.fillRect(0, 0, 32, 32);
            g.setColor(Color.WHITE);
            g.drawRect(4, 4, 23, 23);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, format, out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** One MPEG transport stream packet of padding: a valid, silent segment. */
    private static byte[] transportStream() {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xff);
        packet[0] = 0x47;
        packet[1] = 0x1f;
        packet[2] = (byte) 0xff;
        packet[3] = 0x10;
        return packet;
    }

    // ---------------------------------------------------------------- pages

    /** help.html, license.html ... from the seed's pages, at the root or under the API base. */
    Resp page(String name) {
        String body = s.pages.optString(name, null);
        if (body == null) return Resp.notFound();
        return Resp.html(200, name, body);
    }

    Resp portal(Req r) {
        List<String> seg = r.seg;
        if (seg.isEmpty()) {
            StringBuilder html = new StringBuilder("<h1>Share</h1><ul>");
            for (JSONObject a : s.table("actions")) {
                if (a.optInt("shared", 0) != 1 || (a.optInt("type") & (2 | 4)) == 0) continue;
                String anchor = a.optInt("type") == 4 ? "#diary/" + str(a, "uuid") : "seichinow/" + str(a, "uuid");
                html.append("<li><a href=\"").append(Resp.esc(anchor)).append("\">")
                        .append(Resp.esc(str(a, "title") != null ? str(a, "title") : str(a, "comment"))).append("</a></li>");
            }
            return Resp.html(200, "Share", html.append("</ul>").toString());
        }
        String kind = seg.get(0);
        String key = seg.size() > 1 ? seg.get(1) : null;
        JSONObject row;
        switch (kind) {
            case "seichinow":
            case "diary":
                row = s.first("actions", "uuid", key);
                if (row == null || row.optInt("shared", 0) != 1) return Resp.notFound();
                JSONObject d = v.diary(row, null, true);
                String img = str(d, "thumbnail_uri");
                return Resp.html(200, String.valueOf(str(d, "title_name")), "<h1>" + Resp.esc(str(d, "title") != null ? str(d, "title") : str(d, "title_name"))
                        + "</h1><p>" + Resp.esc(str(d, "user_name")) + "</p><p>" + Resp.esc(str(d, "comment")) + "</p>"
                        + (img == null ? "" : "<img src=\"" + Resp.esc(img) + "\">"));
            case "news":
                return rowPage(s.byId("news", Req.toInt(key)), "title", "description");
            case "event":
                return rowPage(s.byId("events", Req.toInt(key)), "title", "description");
            case "topic":
                return rowPage(s.byId("topics", Req.toInt(key)), "title", "description");
            case "spot":
                return rowPage(s.byId("spots", Req.toInt(key)), "name", "description");
            case "title":
                return rowPage(s.title(Req.toInt(key)), "name", "description");
            case "item":
                return rowPage(s.byId("items", Req.toInt(key)), "name", "description");
            default:
                return Resp.notFound();
        }
    }

    private static Resp rowPage(JSONObject row, String titleKey, String textKey) {
        if (row == null) return Resp.notFound();
        return Resp.html(200, str(row, titleKey), "<h1>" + Resp.esc(str(row, titleKey)) + "</h1><p>" + Resp.esc(str(row, textKey)) + "</p>");
    }

    // ---------------------------------------------------------------- webhook

    /** The URL a QR code carries: with jsonrequest=1 it answers the behaviour, code and site id of a serial code. */
    Resp webhook(Req r) {
        JSONObject code = null;
        for (JSONObject c : s.where("serialcodes", "id", r.i("id"))) {
            if (c.optString("serial_code").equalsIgnoreCase(String.valueOf(r.s("code")))) code = c;
        }
        if (!"1".equals(r.q.get("jsonrequest"))) {
            if (code == null) return Resp.notFound();
            return Resp.html(200, "Code", "<p>Open this code in the app.</p>");
        }
        if (code == null) return OldApi.err(OldApi.SERIAL_INVALID);
        return OldApi.ok(o("behavior", str(code, "behavior"), "code", str(code, "serial_code"), "id", code.optInt("id")));
    }

    // ---------------------------------------------------------------- SNS sign-in and link pages

    /**
     * GET /{prefix}/{service}/{action}: signs in (action names sign-in or login) with the account
     * given as ?account= or the first user who has linked one, or links the account to the session
     * user (a new user when there is no session), signing up also making it the login account; then
     * redirects to .../result?result=&User_id=&usertoken=.
     */
    Resp sns(Req r) {
        List<String> seg = r.seg;
        if (seg.get(seg.size() - 1).equals("result")) {
            return Resp.html(200, "Result", "<p>result " + Resp.esc(r.q.get("result")) + "</p>");
        }
        String action = String.join("/", seg.subList(2, seg.size())).toLowerCase();
        String back = s.base + r.path + "/result?";
        String account = r.s("account");
        JSONObject user = null;
        boolean created = false;
        boolean signIn = action.contains("signin") || action.contains("login");
        if (signIn) {
            for (JSONObject u : s.table("users")) {
                if (str(u, "twitter_account") == null) continue;
                if (account != null ? account.equals(str(u, "twitter_account")) : u.optInt("hasLoginAccount", 0) == 1) {
                    user = u;
                    break;
                }
            }
            if (user == null) return Resp.redirect(back + "result=" + OldApi.AUTH);
        } else {
            user = s.user(r.user);
            if (user == null) {
                user = s.insert("users", o("id", s.nextId("users"), "uuid", UUID.randomUUID().toString(),
                        "usertoken", UUID.randomUUID().toString().replace("-", ""), "name", "user", "isConvert", 2,
                        "hasLoginAccount", 0, "created", Store.now(), "updated", Store.now()));
                created = true;
            }
            String linked = account != null ? account : str(user, "twitter_account") != null ? str(user, "twitter_account") : "@user" + user.optInt("id");
            for (JSONObject other : s.where("users", "twitter_account", linked)) {
                if (other != user) return Resp.redirect(back + "result=" + OldApi.ACCOUNT_USED);
            }
            put(user, "twitter_account", linked);
            if (action.contains("signup")) {
                // signing up makes the account the one to sign in with, where the sign-in page finds it
                put(user, "login_account", linked);
                put(user, "hasLoginAccount", 1);
                put(user, "login_service_type", 2);
            }
            put(user, "updated", Math.max(Store.now(), user.optLong("updated") + 1));
        }
        String target = back + "result=1&User_id=" + user.optInt("id") + "&usertoken="
                + URLEncoder.encode(String.valueOf(str(user, "usertoken")), StandardCharsets.UTF_8);
        Resp resp = Resp.redirect(target);
        boolean hasSession = r.sid != null && Integer.valueOf(user.optInt("id")).equals(s.sessions.get(r.sid));
        return signIn || created || !hasSession ? api.withSession(resp, user.optInt("id")) : resp;
    }
}
