/*
 * Stand-in for the app's content servers (not the real service): serves the endpoints the app
 * calls from the data files in stubs/data.
 *
 * Every *.example host is mapped to 127.0.0.1 (-Djdk.net.hosts.file=target/stub-hosts); this
 * server answers all of them on HTTPS (port 443, self-signed certificate from the keystore) and
 * HTTP (port 80), telling them apart by the Host header.
 *
 * Rules, in order, for a request to http(s)://HOST/PATH?QUERY:
 *  1. PATH ending in /RRGGBB.png (6 hex digits)  -> a generated 320x180 solid PNG of that colour.
 *  2. A data file stubs/data/HOST/PATH plus a suffix, the first that exists of
 *        .APP.LANG  .LANG  (LANG = lang param, then "en")   .APP   (none)
 *     each with extension .json, then .html; APP = appname param. A repeated query parameter
 *     keeps its last value (as PHP does; the app appends "&appname=..." to override). A PATH
 *     ending in "/" uses the name "index". Failing that, _default.json in the same folder.
 *       .json: if the document is an array of objects, the params filter it:
 *              id (the item whose "id" equals it, last after the others), category (item "category" equals, ignoring case),
 *              query (any string in the item contains it, ignoring case),
 *              page + num (1-based page of num items).
 *       .html: a template; {{path}}, {{params}} and {{NAME}} (a param's value) are filled in.
 *  3. PATH ending in .html/.htm without a data file -> a small page naming the path and params.
 *  4. Otherwise 404 with a JSON error.
 * POST form bodies (application/x-www-form-urlencoded) add their fields to the params. What each
 * POST got is recorded: lastPost(host + path) gives {"params":{...},"headers":{...}} as JSON.
 * Every request is logged to stdout in one line: method, host, path?query, status.
 *
 * Run: java contentserver.ContentServer (blocks). Tests: ContentServer.start() (once per JVM,
 * daemon threads, returns at once).
 *
 * System properties: stub.httpsPort (443), stub.httpPort (80) - a negative port disables that
 * listener; stub.keystore (target/stub-keystore.p12), stub.keystorePassword (changeit),
 * stub.data (stubs/data).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    private static final String STARTED = "contentserver.started";
    private static final String POSTED = "contentserver.posted ";
    private static final Pattern PNG = Pattern.compile(".*/([0-9a-fA-F]{6})\\.png");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)}}");

    private final Path data;

    private ContentServer(Path data) { this.data = data.toAbsolutePath().normalize(); }

    /** Starts the server and blocks. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM and returns. The guard is a System property, locked on the
     * (JVM-wide) system Properties object, so callers from several class loaders share it.
     */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            ContentServer server = new ContentServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
            int httpsPort = Integer.getInteger("stub.httpsPort", 443);
            int httpPort = Integer.getInteger("stub.httpPort", 80);
            // Listeners are created on a daemon thread: the HttpServer dispatcher threads inherit
            // that, so a running server never keeps a test JVM alive.
            RuntimeException[] failure = new RuntimeException[1];
            Thread t = new Thread(() -> {
                try {
                    if (httpsPort >= 0) server.listen(httpsPort, true);
                    if (httpPort >= 0) server.listen(httpPort, false);
                } catch (RuntimeException e) {
                    failure[0] = e;
                } catch (Exception e) {
                    failure[0] = new IllegalStateException("content server failed to start: " + e, e);
                }
            }, "contentserver-start");
            t.setDaemon(true);
            t.start();
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            if (failure[0] != null) throw failure[0];
            System.setProperty(STARTED, "true");
        }
    }

    private void listen(int port, boolean https) throws Exception {
        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", port);
        HttpServer s;
        try {
            s = https ? HttpsServer.create(addr, 50) : HttpServer.create(addr, 50);
        } catch (BindException e) {
            // Most likely another instance (e.g. one started with main) already listens there.
            System.out.println("[contentserver] port " + port + " already in use, not listening on it: " + e.getMessage());
            return;
        }
        if (https) ((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.createContext("/", this::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "contentserver"); t.setDaemon(true); return t; }));
        s.start();
        System.out.println("[contentserver] " + (https ? "https" : "http") + " on 127.0.0.1:" + port + ", data " + data);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("stub.keystore", "target/stub-keystore.p12");
        char[] pass = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        if (!Files.isRegularFile(Paths.get(file)))
            throw new IllegalStateException("content server: keystore " + file + " not found (set stub.keystore, or stub.httpsPort=-1)");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        int status = 500;
        try {
            Map<String, String> params = parseForm(raw);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.contains("x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8)).forEach(params::putIfAbsent);

            if (ex.getRequestMethod().equalsIgnoreCase("POST")) record(host + path, params, ex);

            String type = "application/json; charset=utf-8";
            byte[] out;
            Matcher png = PNG.matcher(path);
            Path file = png.matches() ? null : find(host, path, params);
            if (png.matches()) {
                type = "image/png";
                out = png(Integer.parseInt(png.group(1), 16));
                status = 200;
            } else if (file != null && file.toString().endsWith(".json")) {
                out = filter(Files.readString(file), params).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (file != null || path.matches(".*\\.html?")) {
                type = "text/html; charset=utf-8";
                String template = file != null ? Files.readString(file)
                        : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>{{path}}</title></head>"
                          + "<body><h1>{{path}}</h1><p>Stand-in page from the local content server.</p>{{params}}</body></html>";
                out = page(template, host + path, params).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else {
                status = 404;
                out = Json.write(Map.of("error", "not found", "host", host, "path", path)).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, status, type, out);
        } catch (Exception e) {
            status = 500;
            try { send(ex, 500, "application/json; charset=utf-8", Json.write(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8)); }
            catch (IOException ignored) { }
            e.printStackTrace();
        } finally {
            System.out.println("[contentserver] " + ex.getRequestMethod() + " " + host + " " + path
                    + (raw == null ? "" : "?" + raw) + " " + status);
            ex.close();
        }
    }

    /**
     * Keeps what a POST got in a system property, which every class loader of the JVM shares (tests
     * may reach this class through another loader than the one serving).
     */
    private static void record(String hostPath, Map<String, String> params, HttpExchange ex) {
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
        String got = Json.write(Map.of("params", params, "headers", headers));
        System.setProperty(POSTED + hostPath, got);
        System.out.println("[contentserver] POST " + hostPath + " got " + got);
    }

    /** What the last POST to host + path got, as JSON {"params":{...},"headers":{...}}; null if none. */
    public static String lastPost(String hostPath) {
        return System.getProperty(POSTED + hostPath);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : out.length);
        if (!head) ex.getResponseBody().write(out);
    }

    /** Query or form string to params; a repeated name keeps its last value. */
    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The data file for host + path (see the rules at the top), or null. */
    private Path find(String host, String path, Map<String, String> p) {
        String rel = host + (path.endsWith("/") ? path + "index" : path);
        if (rel.contains("..") || rel.contains("\\") || !host.matches("[a-z0-9.-]+")) return null;
        Path base = data.resolve(rel).normalize();
        if (!base.startsWith(data)) return null;
        String app = p.getOrDefault("appname", ""), lang = p.getOrDefault("lang", "");
        Set<String> suffixes = new LinkedHashSet<>();
        for (String l : new String[] {lang.isEmpty() ? "en" : lang, "en"}) {
            if (!app.isEmpty()) suffixes.add("." + app + "." + l);
            suffixes.add("." + l);
        }
        if (!app.isEmpty()) suffixes.add("." + app);
        suffixes.add("");
        String name = base.getFileName().toString();
        for (String sfx : suffixes)
            for (String ext : new String[] {".json", ".html"}) {
                Path f = base.resolveSibling(name + sfx + ext);
                if (Files.isRegularFile(f)) return f;
            }
        Path dflt = base.resolveSibling("_default.json");
        return Files.isRegularFile(dflt) ? dflt : null;
    }

    /** Applies id / category / query / page+num to an array of objects; other JSON is returned as is. */
    @SuppressWarnings("unchecked")
    private static String filter(String json, Map<String, String> p) {
        boolean any = p.keySet().stream().anyMatch(k -> List.of("id", "category", "query", "num").contains(k) && !p.get(k).isEmpty());
        if (!any || !json.trim().startsWith("[")) return json;
        List<Object> items = new ArrayList<>((List<Object>) Json.parse(json));
        String id = p.get("id"), category = p.get("category"), query = p.get("query");
        if (id != null && !id.isEmpty()) { // the item with that id goes last, after the rest (none if no item has it)
            List<Object> hit = new ArrayList<>(items);
            hit.removeIf(o -> !(o instanceof Map) || !id.equals(String.valueOf(((Map<String, Object>) o).get("id"))));
            items.removeAll(hit);
            if (hit.isEmpty()) items.clear(); else items.addAll(hit);
        }
        if (category != null && !category.isEmpty())
            items.removeIf(o -> !(o instanceof Map) || !category.equalsIgnoreCase(String.valueOf(((Map<String, Object>) o).get("category"))));
        if (query != null && !query.isEmpty())
            items.removeIf(o -> !containsText(o, query.toLowerCase(Locale.ROOT)));
        int num = toInt(p.get("num"), 0), page = Math.max(1, toInt(p.get("page"), 1));
        if (num > 0) {
            int from = Math.min(items.size(), (page - 1) * num);
            items = items.subList(from, Math.min(items.size(), from + num));
        }
        return Json.write(items);
    }

    @SuppressWarnings("unchecked")
    private static boolean containsText(Object o, String q) {
        if (o instanceof String) return ((String) o).toLowerCase(Locale.ROOT).contains(q);
        if (o instanceof Map) return ((Map<String, Object>) o).values().stream().anyMatch(v -> containsText(v, q));
        if (o instanceof List) return ((List<Object>) o).stream().anyMatch(v -> containsText(v, q));
        return false;
    }

    private static int toInt(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** Fills {{path}}, {{params}} and {{NAME}} (param values) in an HTML template. */
    private static String page(String template, String path, Map<String, String> p) {
        StringBuilder list = new StringBuilder("<ul>");
        p.forEach((k, v) -> list.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
        list.append("</ul>");
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String key = m.group(1);
            String v = key.equals("path") ? esc(path) : key.equals("params") ? list.toString() : esc(p.getOrDefault(key, ""));
            m.appendReplacement(b, Matcher.quoteReplacement(v));
        }
        return m.appendTail(b).toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 320x180 PNG filled with one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
