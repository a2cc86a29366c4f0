/*
 * Stand-in for the app's own backend API server: one answer (status, type, bytes, headers).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class Resp {
    int status;
    String type;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Resp(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Resp json(int status, JSONObject json) {
        return new Resp(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(int status, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + bodyHtml + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Resp bytes(String type, byte[] body) {
        return new Resp(200, type, body);
    }

    static Resp redirect(String location) {
        Resp r = new Resp(302, "text/plain; charset=utf-8", new byte[0]);
        r.headers.put("Location", location);
        return r;
    }

    static Resp notFound() {
        return html(404, "Not Found", "<p>Not Found</p>");
    }

    Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
