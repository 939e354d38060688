// Backend replacement: a stand-in for the app's REST backend, which can't be had. An HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that routes on the path alone, whatever the host:
//   /Prod/api/<Endpoint>/<param>...  -> the handler registered for (method, Endpoint)
//   /Help/<file>.json                -> stubs/data/help/<file>.json as is
//   GET /sms/...                     -> {"status":true}, logged in the store (server-supplied SMS urls)
//   PUT/GET/HEAD/DELETE /<bucket>/<key> -> the app's S3 uploads (path-style), kept in memory (see object())
// Data lives in memory (Store), seeded from stubs/data/seed.json.
package backendstub;

import backendstub.endpoints.AccountEndpoints;
import backendstub.endpoints.AttendanceEndpoints;
import backendstub.endpoints.AuthEndpoints;
import backendstub.endpoints.BillingEndpoints;
import backendstub.endpoints.ChildrenEndpoints;
import backendstub.endpoints.CommunicationEndpoints;
import backendstub.endpoints.DailyReportEndpoints;
import backendstub.endpoints.DiaryEndpoints;
import backendstub.endpoints.EnquiryEndpoints;
import backendstub.endpoints.GalleryEndpoints;
import backendstub.endpoints.HomeEndpoints;
import backendstub.endpoints.InventoryEndpoints;
import backendstub.endpoints.SignUpEndpoints;
import backendstub.endpoints.StaffEndpoints;
import backendstub.endpoints.TransportEndpoints;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private static final String API = "/Prod/api/";

    private static final class Route {
        final Handler handler;
        final boolean isPublic;

        Route(Handler handler, boolean isPublic) {
            this.handler = handler;
            this.isPublic = isPublic;
        }
    }

    private final HttpServer server;
    private final Store store;
    private final Path helpDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();

    private Backend(HttpServer server, Store store, Path helpDir) {
        this.server = server;
        this.store = store;
        this.helpDir = helpDir;
    }

    /** Starts on the port (0 = any free one) with stubs/data/seed.json, looked for from the working directory up. */
    public static Backend start(int port) throws IOException {
        return start(port, findSeed());
    }

    /** Starts on the port (0 = any free one) with the given seed file; help files are in its folder's help/. */
    public static Backend start(int port, Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        Store store = new Store(JsonParser.parseString(text).getAsJsonObject());
        Path dataDir = seedFile.toAbsolutePath().getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend b = new Backend(server, store, dataDir.resolve("help"));
        // the files the seed links to (e.g. a child's attachment), by their "<bucket>/<key>" path under files/
        Path files = dataDir.resolve("files");
        if (Files.isDirectory(files)) {
            try (java.util.stream.Stream<Path> walk = Files.walk(files)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    b.objects.put(files.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                }
            }
        }
        for (Endpoints e : Arrays.asList(
                new AuthEndpoints(), new ChildrenEndpoints(), new AttendanceEndpoints(), new DailyReportEndpoints(),
                new DiaryEndpoints(), new CommunicationEndpoints(), new BillingEndpoints(), new InventoryEndpoints(),
                new EnquiryEndpoints(), new StaffEndpoints(), new TransportEndpoints(), new GalleryEndpoints(),
                new AccountEndpoints(), new HomeEndpoints(), new SignUpEndpoints())) {
            e.register(b);
        }
        server.createContext("/", b::serve);
        server.start();
        return b;
    }

    private static Path findSeed() {
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/data/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("stubs/data/seed.json not found from " + dir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a handler that needs a known token (else 498). Method: "GET", "POST", "PUT" or "DELETE". */
    public void on(String method, String endpoint, Handler h) {
        add(method, endpoint, h, false);
    }

    /** Registers a handler that runs without a token. */
    public void onPublic(String method, String endpoint, Handler h) {
        add(method, endpoint, h, true);
    }

    private void add(String method, String endpoint, Handler h, boolean isPublic) {
        String key = method + " " + endpoint;
        // Several areas read the same endpoint (e.g. a staff member's programs): the first registration serves it.
        routes.putIfAbsent(key, new Route(h, isPublic));
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith(API)) {
                send(ex, api(ex, path.substring(API.length()), uri.getRawQuery(), in));
            } else if (path.startsWith("/Help/") && path.endsWith(".json") && path.indexOf('/', 6) < 0) {
                Path file = helpDir.resolve(decode(path.substring(6)));
                if (Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file));
                } else {
                    send(ex, Reply.fail(404, "No help file " + path.substring(6)));
                }
            } else if (path.startsWith("/sms/") && ex.getRequestMethod().equals("GET")) {
                store.logSms(uri.toString());
                JsonObject o = new JsonObject();
                o.addProperty("status", true);
                send(ex, new Reply(200, o));
            } else {
                s3(ex, decode(path.substring(1)), in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, Reply.fail(400, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Reply api(HttpExchange ex, String rest, String rawQuery, byte[] in) throws Exception {
        List<String> segments = new ArrayList<>(Arrays.asList(rest.split("/", -1)));
        if (segments.size() > 1 && segments.get(segments.size() - 1).isEmpty()) {
            segments.remove(segments.size() - 1); // a trailing "/"
        }
        String endpoint = decode(segments.get(0));
        List<String> params = new ArrayList<>();
        for (String s : segments.subList(1, segments.size())) params.add(decode(s));

        Route route = routes.get(ex.getRequestMethod() + " " + endpoint);
        if (route == null) return Reply.fail(404, "Unknown endpoint " + endpoint);

        String token = token(ex);
        JsonObject staff = store.staffForToken(token);
        if (!route.isPublic && staff == null) return Reply.fail(498, "Session expired");

        JsonObject body = null;
        String text = new String(in, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                return Reply.fail(400, "Invalid JSON body");
            }
        }
        Request r = new Request(ex.getRequestMethod(), endpoint, params, query(rawQuery), body, token, staff,
                ex.getRequestHeaders().getFirst("Host"));
        return route.handler.handle(r, store);
    }

    /** The token from the Authorization header ("Bearer " prefix allowed), or the token / x-access-token header. */
    private static String token(HttpExchange ex) {
        for (String name : new String[] {"Authorization", "token", "x-access-token"}) {
            String v = ex.getRequestHeaders().getFirst(name);
            if (v == null || v.trim().isEmpty()) continue;
            v = v.trim();
            if (v.regionMatches(true, 0, "Bearer ", 0, 7)) v = v.substring(7).trim();
            return v;
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Percent-decodes a path segment; "+" stays "+" (it is a plain character in paths, e.g. "+91"). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        send(ex, reply.code, reply.body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- S3 object store ----

    /** An object the app uploaded, by its "<bucket>/<key>" path (e.g. "lssplprod/<school>/Activities/Images/and_1.jpg"). */
    public byte[] object(String path) {
        return objects.get(path);
    }

    /** The paths of the stored objects under the prefix. */
    public List<String> objectPaths(String prefix) {
        List<String> out = new ArrayList<>();
        for (String k : objects.keySet()) if (k.startsWith(prefix)) out.add(k);
        return out;
    }

    /** A path-style S3 request: PUT stores the body (ETag = its MD5, as S3 answers), GET/HEAD serve it, DELETE drops it. */
    private void s3(HttpExchange ex, String key, byte[] in) throws Exception {
        // Request signatures and auth headers are never checked here, unlike S3, which rejects a
        // signed request whose signature does not match with 403.
        String method = ex.getRequestMethod();
        byte[] stored = objects.get(key);
        if (method.equals("PUT")) {
            objects.put(key, in);
            StringBuilder md5 = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(in)) md5.append(String.format("%02x", x));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            ex.sendResponseHeaders(204, -1);
        } else if ((method.equals("GET") || method.equals("HEAD")) && stored != null) {
            // The Content-Type sent with the PUT is not kept: every object comes back as
            // application/octet-stream, while S3 returns the type stored at upload. No ETag is
            // sent on GET or HEAD either, though S3 sends one.
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : (stored.length == 0 ? -1 : stored.length));
            if (method.equals("GET")) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(stored);
                }
            }
        } else {
            // A missing key gets a JSON error body here, while S3 answers 404 with an XML error
            // document (NoSuchKey).
            send(ex, Reply.fail(404, "Not found: /" + key));
        }
    }

    /** Starts on the port given as the first argument (default 0 = any free one), prints the base URL and waits. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend b = start(port);
        System.out.println(b.baseUrl());
        Thread.currentThread().join();
    }
}
