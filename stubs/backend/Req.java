/*
 * Stand-in for the app's own backend API server: one request as the handlers see it (method,
 * path segments, raw query parsed as sent, the JSON body or the multipart parts, and the user of
 * the connect.sid session).
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Req {
    final String method;
    final String path;
    /** Path segments after the API prefix, empty ones dropped ("user/" gives [user]). */
    final List<String> seg = new ArrayList<>();
    final Map<String, String> q = new LinkedHashMap<>();
    final Map<String, String> headers;
    final byte[] raw;
    final Map<String, Multipart.Part> parts;
    JSONObject body;
    /** The session id sent in the connect.sid cookie, and the user it belongs to. */
    String sid;
    Integer user;

    Req(String method, String path, String rawQuery, Map<String, String> headers, byte[] raw) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.raw = raw;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(decode(key), decode(value));
            }
        }
        String boundary = Multipart.boundary(header("content-type"));
        parts = boundary == null ? Map.of() : Multipart.parse(raw, boundary);
        try {
            if (parts.containsKey("record")) {
                body = new JSONObject(parts.get("record").text());
            } else if (raw.length > 0 && boundary == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) body = new JSONObject(text);
            }
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) body = new JSONObject();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    String header(String name) {
        return headers.get(name.toLowerCase());
    }

    String seg(int i) {
        return i < seg.size() ? seg.get(i) : null;
    }

    Integer segInt(int i) {
        return toInt(seg(i));
    }

    String s(String key) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    Integer i(String key) {
        return toInt(q.get(key));
    }

    int i(String key, int def) {
        Integer v = i(key);
        return v == null ? def : v;
    }

    Double d(String key) {
        try {
            return q.get(key) == null ? null : Double.valueOf(q.get(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The language group asked for: lng_group[i] values, else the group of lng_type, else all. */
    List<Integer> lngGroup() {
        List<Integer> group = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().startsWith("lng_group[")) {
                Integer v = toInt(e.getValue());
                if (v != null) group.add(v);
            }
        }
        return group.isEmpty() ? Store.groupOf(i("lng_type")) : group;
    }

    /** The body value, read as an int (numbers may come as strings). */
    Integer b(String key) {
        return Store.optInt(body, key);
    }

    String bs(String key) {
        return Store.str(body, key);
    }

    static Integer toInt(String s) {
        if (s == null) return null;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
