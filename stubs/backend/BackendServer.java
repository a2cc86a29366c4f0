/*
 * Stand-in for the app's own backend API server, for tests and the start command on this
 * machine (plain JDK HTTP server on 127.0.0.1, no framework). It serves:
 *   /1.2/...            the old API (ButaimeguriApplication.getApiUrl() points here)
 *   /api/v2/..., /api/v2.1/...   coins and the item shop
 *   /files/...          uploads and placeholder downloads
 *   /portal/...         share pages;  /help.html and other pages;  /webhook  (QR codes; also
 *                       /japan/..., the hook's path on its own host when this server is the proxy)
 *   /{other}/{service}/{action}  the SNS sign-in and link pages
 * Every answer is computed from a Store seeded from backend/seed.json; the connect.sid cookie,
 * set on sign-up and sign-in, names the current user.
 *
 * Use: BackendServer server = BackendServer.start(0); ... server.port() ... server.stop();
 * or:  java -cp target/classes:<android-all jar> backend.BackendServer [port]
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final OldApi oldApi;
    private final CoinShopApi coinShopApi;
    private final WebFiles web;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        Views views = new Views(store);
        this.oldApi = new OldApi(store, views);
        this.coinShopApi = new CoinShopApi(store);
        this.web = new WebFiles(store, views, oldApi);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port), with a fresh store from the seed. */
    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http, Store.load());
            server.store.base = "http://127.0.0.1:" + server.port();
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a row, written as in seed.json, to a table of the store (a test's data beyond the seed). */
    public void addRow(String table, String seedRow) {
        synchronized (store) {
            try {
                store.insertSeedRow(table, new org.json.JSONObject(seedRow));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println(server.port());
        System.out.flush();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = request(ex);
            synchronized (store) {
                resp = route(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.html(500, "Error", "<p>" + Resp.esc(String.valueOf(e)) + "</p>");
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean empty = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Req request(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), String.join("; ", h.getValue()));
        }
        Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), headers, body);
        String cookie = req.header("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                // a version-1 cookie carries its value quoted: connect.sid="s%3A..."
                if (kv.length == 2 && kv[0].equals("connect.sid")) req.sid = kv[1].replaceAll("^\"(.*)\"$", "$1");
            }
            req.user = store.sessions.get(req.sid);
        }
        return req;
    }

    private Resp route(Req req) {
        List<String> segments = Arrays.stream(req.path.split("/")).filter(x -> !x.isEmpty()).toList();
        if (segments.isEmpty()) return Resp.notFound();
        String first = segments.get(0);
        String last = segments.get(segments.size() - 1);
        switch (first) {
            case "1.2":
                if (segments.size() == 2 && (last.endsWith(".html") || store.pages.has(last))) return web.page(last);
                req.seg.addAll(segments.subList(1, segments.size()));
                return oldApi.handle(req);
            case "api":
                req.seg.addAll(segments.subList(1, segments.size()));
                return coinShopApi.handle(req);
            case "files":
                return web.file(req);
            case "portal":
                req.seg.addAll(segments.subList(1, segments.size()));
                return web.portal(req);
            case "webhook":
            case "japan": // the hook's address on its own host, which reaches this server as a proxy
                return web.webhook(req);
            default:
                if (segments.size() == 1 && first.endsWith(".html")) return web.page(first);
                if (segments.size() >= 3 && "GET".equals(req.method)) {
                    req.seg.addAll(segments);
                    return web.sns(req);
                }
                return Resp.notFound();
        }
    }
}
