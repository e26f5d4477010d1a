package stubs.server;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okhttp3.MultipartReader;
import okio.Buffer;
import okio.Okio;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Stand-in for the vendor's Marine Logger server (not available here): a small HTTP server on
 * 127.0.0.1 serving the paths of IMarineLoggerWebApi, pairing and the time API from state seeded by
 * stubs/server/seed.json. It keeps what it is sent; every answer is computed from its state.
 * See stubs/server/README.md.
 */
public final class ServerStub {
    /**
     * Every served path must start with this prefix; route keys are the method, a space and the
     * rest of the path, so GET /api/mobile/settings becomes "GET settings".
     */
    private static final String API = "/api/mobile/";
    /**
     * Set only by shared(); start() alone builds independent servers and leaves it untouched.
     */
    private static ServerStub shared;

    /**
     * registerAll adds the Joda-Time adapters, so the DateTime values put into port calls, planned
     * logs and icon versions become ISO-8601 text and can be parsed back; characters such as < or
     * & are written literally.
     */
    private final Gson gson = Converters.registerAll(new GsonBuilder()).disableHtmlEscaping().create();
    private final Path seedFile;
    /**
     * http and executor are set by start and shut down together by stop.
     */
    private HttpServer http;
    private ExecutorService executor;

    // state
    private String appName;
    /**
     * The one code pair() accepts.
     */
    private String authCode;
    /**
     * Tokens handed out by pair; reset empties the set, so an app must pair again after a reset.
     */
    private final Set<String> tokens = new HashSet<>();
    /**
     * Seeded settings with their "version" key removed; the version lives in settingsVersion and
     * is added back only to answers.
     */
    private JsonObject settings;
    private long settingsVersion;
    /**
     * All maps are keyed by id and keep seed or arrival order, so answers list entries in that
     * order.
     */
    private final Map<String, JsonObject> clusters = new LinkedHashMap<>();
    /**
     * Milestone copies whose cluster entries carry the name and isDeleted flag of the matching
     * cluster.
     */
    private final Map<String, JsonObject> milestones = new LinkedHashMap<>();
    /**
     * PNG bytes by image identifier.
     */
    private final Map<String, byte[]> icons = new LinkedHashMap<>();
    /**
     * Port calls with absolute arrival and departure times and the clusterIds list used to filter
     * milestones.
     */
    private final Map<String, JsonObject> portCalls = new LinkedHashMap<>();
    private final Map<String, JsonObject> plannedLogs = new LinkedHashMap<>();
    /**
     * Last version number given to a planned log; creations and deletions share this counter.
     */
    private long plannedVersion;
    /**
     * A log posted again under the same id replaces the stored one but keeps its first position in
     * the order.
     */
    private final Map<String, JsonObject> receivedLogs = new LinkedHashMap<>();
    /**
     * A list, so repeated uploads with the same id are all kept.
     */
    private final List<ReceivedPhoto> receivedPhotos = new ArrayList<>();

    /** A photo upload: its "meta" part and the file bytes. */
    public static final class ReceivedPhoto {
        /**
         * Parsed from the "meta" part; storePhoto only accepts it when it has an id.
         */
        public final JsonObject meta;
        public final byte[] bytes;

        ReceivedPhoto(JsonObject meta, byte[] bytes) {
            this.meta = meta;
            this.bytes = bytes;
        }
    }

    /**
     * Only start creates instances, and it calls reset before serving.
     */
    private ServerStub(Path seedFile) {
        this.seedFile = seedFile;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed file of property "stubs.server.seed" or stubs/server/seed.json. */
    public static ServerStub start(int port) throws IOException {
        // The property overrides the default path, which is relative to the working directory.
        return start(port, Paths.get(System.getProperty("stubs.server.seed", "stubs/server/seed.json")));
    }

    public static ServerStub start(int port, Path seedFile) throws IOException {
        ServerStub stub = new ServerStub(seedFile);
        // The seed is loaded before the socket opens, so a missing or malformed seed makes start
        // throw before any request can arrive.
        stub.reset();
        // Backlog 0 lets the system choose the queue length.
        stub.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool runs each exchange on a pooled thread; the lock in handle keeps state
        // access to one request at a time.
        stub.executor = Executors.newCachedThreadPool();
        stub.http.setExecutor(stub.executor);
        // One context catches every path; handle answers 404 for those outside the API prefix.
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        return stub;
    }

    /**
     * One server for the whole JVM run (FlavorSettings reads the root once): started on the port of
     * the system property "marinelogger.server" when it names 127.0.0.1, else on a free port, and
     * the property is then set to its root.
     */
    public static synchronized ServerStub shared() throws IOException {
        if (shared == null) {
            String root = System.getProperty("marinelogger.server");
            int port = 0;
            if (root != null && URI.create(root).getHost().equals("127.0.0.1")) {
                port = URI.create(root).getPort();
            }
            shared = start(port);
            // Later readers of the property get the real port, which differs from the requested
            // one when 0 was asked.
            System.setProperty("marinelogger.server", shared.root());
        }
        return shared;
    }

    public void stop() {
        // Delay 0 stops without waiting for exchanges in progress; shutdownNow then interrupts any
        // handler threads still running.
        http.stop(0);
        executor.shutdownNow();
    }

    public String root() {
        // The port is read from the bound address, so it is the actual one even after asking for
        // 0.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        // Default port 8080; a second argument names the seed file in place of the property or
        // default path.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServerStub stub = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Marine Logger server stand-in at " + stub.root() + " (auth code " + stub.authCode() + ")");
    }

    // ---------- accessors and changes for tests ----------

    public synchronized String authCode() {
        return authCode;
    }

    /** Received milestone logs (the JSON the app sent), by log id, in arrival order. */
    public synchronized Map<String, JsonObject> receivedLogs() {
        // A new map, but the JsonObjects in it are the stored ones.
        return new LinkedHashMap<>(receivedLogs);
    }

    public synchronized List<ReceivedPhoto> receivedPhotos() {
        return new ArrayList<>(receivedPhotos);
    }

    /** Back to the seeded state: no tokens, nothing received. */
    public synchronized void reset() throws IOException {
        // The seed is read as UTF-8, and all timed entries below are offsets from this single now,
        // so they stay consistent with each other.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        DateTime now = DateTime.now(DateTimeZone.UTC);
        tokens.clear();
        receivedLogs.clear();
        receivedPhotos.clear();
        appName = seed.get("appName").getAsString();
        authCode = seed.get("authCode").getAsString();
        // The version is read from the seed settings and then removed, so the stored settings hold
        // only setting values.
        settings = seed.getAsJsonObject("settings").deepCopy();
        settingsVersion = settings.get("version").getAsLong();
        settings.remove("version");

        clusters.clear();
        for (JsonElement e : seed.getAsJsonArray("clusters")) {
            clusters.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        milestones.clear();
        for (JsonElement e : seed.getAsJsonArray("milestones")) {
            JsonObject milestone = e.getAsJsonObject().deepCopy();
            // Cluster references are filled from the cluster map, so clusters must load first and
            // every referenced id must exist there; a cluster without an isDeleted flag counts as
            // not deleted.
            for (JsonElement c : milestone.getAsJsonArray("clusters")) {
                JsonObject cluster = c.getAsJsonObject();
                JsonObject known = clusters.get(cluster.get("id").getAsString());
                cluster.addProperty("name", known.get("name").getAsString());
                cluster.addProperty("isDeleted", known.has("isDeleted") && known.get("isDeleted").getAsBoolean());
            }
            milestones.put(milestone.get("id").getAsString(), milestone);
        }
        icons.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("icons").entrySet()) {
            // Each value is a colour such as "#336699", drawn as a 16x16 PNG of that colour.
            icons.put(e.getKey(), png(e.getValue().getAsString()));
        }
        portCalls.clear();
        for (JsonElement e : seed.getAsJsonArray("portCalls")) {
            JsonObject seeded = e.getAsJsonObject();
            JsonObject portCall = seeded.deepCopy();
            portCall.remove("arrivalInHours");
            portCall.remove("departureInHours");
            // With arrivalInHours -2 and now 10:00 UTC, arrival becomes 08:00 UTC the same day;
            // the offset keys are removed so answers carry only absolute times.
            portCall.add("arrival", gson.toJsonTree(now.plusHours(seeded.get("arrivalInHours").getAsInt())));
            portCall.add("departure", gson.toJsonTree(now.plusHours(seeded.get("departureInHours").getAsInt())));
            portCalls.put(portCall.get("id").getAsString(), portCall);
        }
        plannedLogs.clear();
        // Restarting the counter gives the seeded logs versions 0000000001, 0000000002 and so on,
        // in seed order.
        plannedVersion = 0;
        for (JsonElement e : seed.getAsJsonArray("plannedLogs")) {
            JsonObject seeded = e.getAsJsonObject();
            JsonObject log = seeded.deepCopy();
            log.remove("plannedInHours");
            log.add("plannedTime", gson.toJsonTree(now.plusHours(seeded.get("plannedInHours").getAsInt())));
            log.addProperty("isDeleted", false);
            log.addProperty("version", nextPlannedVersion());
            plannedLogs.put(log.get("id").getAsString(), log);
        }
    }

    /** Changes one setting; the settings version moves on. */
    public synchronized void updateSetting(String name, JsonElement value) {
        // add replaces a setting of the same name; the bumped version no longer matches what the
        // app holds, so its next settings request gets the full set.
        settings.add(name, value);
        settingsVersion++;
    }

    /** Marks a planned log deleted with a new version, so the app drops it at its next sync. */
    public synchronized void deletePlannedLog(String id) {
        // The log stays in the map, marked deleted with a newer version, so the next sync from an
        // older version receives it; the id must already be a planned log.
        JsonObject log = plannedLogs.get(id);
        log.addProperty("isDeleted", true);
        log.addProperty("version", nextPlannedVersion());
    }

    /**
     * Text order matches number order only at equal length: "10" sorts before "9", but
     * "0000000010" sorts after "0000000009".
     */
    private String nextPlannedVersion() {
        // versions of planned logs are compared as text, so they are zero-padded
        return String.format(Locale.ROOT, "%010d", ++plannedVersion);
    }

    // ---------- HTTP ----------

    private static final class HttpError extends Exception {
        /**
         * HTTP status to send; handle wraps the message as {"error": message}.
         */
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API)) {
                throw new HttpError(404, "Not found: " + path);
            }
            // For GET /api/mobile/portCalls/abc/milestones the route is "GET
            // portCalls/abc/milestones".
            String route = exchange.getRequestMethod() + " " + path.substring(API.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonElement answer;
            // Routing, including the reading of request bodies, runs under this lock, so requests
            // touch the state one at a time.
            synchronized (this) {
                answer = route(route, exchange, query);
            }
            if (answer == null) {
                // A null answer means nothing new: 204 with length -1, which sends no body.
                exchange.sendResponseHeaders(204, -1);
            } else {
                send(exchange, 200, gson.toJson(answer));
            }
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            send(exchange, e.code, gson.toJson(error));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            send(exchange, 400, gson.toJson(error));
        } finally {
            // Closing ends the exchange whether or not a response was sent.
            exchange.close();
        }
    }

    private JsonElement route(String route, HttpExchange exchange, Map<String, String> query) throws HttpError, IOException {
        // Time and pairing are the two routes answered without a token.
        if (route.equals("GET time/")) {
            JsonObject time = new JsonObject();
            time.addProperty("utc", DateTime.now(DateTimeZone.UTC).toString());
            return time;
        }
        if (route.equals("POST pair")) {
            return pair(JsonParser.parseString(body(exchange)).getAsJsonObject());
        }
        // The header must hold the token exactly as pair returned it, with no scheme in front.
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !tokens.contains(token)) {
            throw new HttpError(401, "Unauthorized");
        }
        if (route.equals("GET settings")) {
            return settings(query.get("version"));
        } else if (route.equals("GET milestones")) {
            // Only the milestone and planned-log routes check the app name.
            checkApp(query);
            return milestonesFor(null);
        } else if (route.startsWith("GET portCalls/") && route.endsWith("/milestones")) {
            checkApp(query);
            // For "GET portCalls/abc/milestones" the id is "abc".
            String portCallId = route.substring("GET portCalls/".length(), route.length() - "/milestones".length());
            JsonObject portCall = portCalls.get(portCallId);
            if (portCall == null) {
                throw new HttpError(404, "Unknown port call " + portCallId);
            }
            return milestonesFor(portCall);
        } else if (route.equals("GET portCalls")) {
            return portCallSet();
        } else if (route.equals("GET plannedMilestoneLogs")) {
            checkApp(query);
            return plannedLogsFor(query.get("portCallId"), query.get("version"));
        } else if (route.equals("POST milestones/icons")) {
            return icons(JsonParser.parseString(body(exchange)).getAsJsonArray());
        } else if (route.equals("POST milestoneLogs")) {
            return storeLogs(JsonParser.parseString(body(exchange)).getAsJsonArray());
        } else if (route.equals("GET milestoneLogs")) {
            JsonArray logs = new JsonArray();
            receivedLogs.values().forEach(logs::add);
            return logs;
        } else if (route.equals("POST photos")) {
            return storePhoto(exchange);
        }
        throw new HttpError(404, "Not found: " + route);
    }

    private JsonObject pair(JsonObject request) throws HttpError {
        JsonElement code = request.get("authCode");
        // A missing or JSON null code fails like a wrong one.
        if (code == null || code.isJsonNull() || !code.getAsString().equals(authCode)) {
            throw new HttpError(401, "Wrong auth code");
        }
        // Each successful pairing adds a fresh random token; earlier tokens stay valid until
        // reset.
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    /** Null (no content) when the app already has this version. */
    private JsonObject settings(String version) {
        // With settingsVersion 3, a request with version=3 gets 204; any other value, or none,
        // gets every setting plus "version":"3" as a string.
        if (String.valueOf(settingsVersion).equals(version)) {
            return null;
        }
        JsonObject answer = settings.deepCopy();
        answer.addProperty("version", String.valueOf(settingsVersion));
        return answer;
    }

    private void checkApp(Map<String, String> query) throws HttpError {
        // A missing appName also fails here, since equals(null) is false.
        if (!appName.equals(query.get("appName"))) {
            throw new HttpError(404, "Unknown app " + query.get("appName"));
        }
    }

    /** All milestones, or those with a cluster of the port call (with only those clusters). */
    private JsonArray milestonesFor(JsonObject portCall) {
        JsonArray answer = new JsonArray();
        for (JsonObject milestone : milestones.values()) {
            // Filtering works on a deep copy, so the stored milestone keeps all its clusters.
            JsonObject copy = milestone.deepCopy();
            if (portCall != null) {
                JsonArray portCallClusters = portCall.getAsJsonArray("clusterIds");
                JsonArray kept = new JsonArray();
                for (JsonElement cluster : copy.getAsJsonArray("clusters")) {
                    // contains compares JSON values, so clusterIds must hold the ids in the same
                    // JSON type as the cluster ids. Example: with clusterIds ["a"], a milestone
                    // with clusters a and b keeps only a.
                    if (portCallClusters.contains(cluster.getAsJsonObject().get("id"))) {
                        kept.add(cluster);
                    }
                }
                // A milestone with no cluster of this port call is left out of the answer.
                if (kept.isEmpty()) {
                    continue;
                }
                copy.add("clusters", kept);
            }
            answer.add(copy);
        }
        return answer;
    }

    private JsonObject portCallSet() {
        JsonArray list = new JsonArray();
        for (JsonObject portCall : portCalls.values()) {
            JsonObject copy = portCall.deepCopy();
            // clusterIds is kept for filtering only and is not sent.
            copy.remove("clusterIds");
            list.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.add("portCalls", list);
        return answer;
    }

    /** Planned logs of the port call with a version after the given one (all for an empty version). */
    private JsonArray plannedLogsFor(String portCallId, String version) throws HttpError {
        if (portCallId == null || !portCalls.containsKey(portCallId)) {
            throw new HttpError(404, "Unknown port call " + portCallId);
        }
        JsonArray answer = new JsonArray();
        for (JsonObject log : plannedLogs.values()) {
            // With version "0000000002", logs at 0000000003 and later are sent, including those
            // marked deleted; an absent or empty version sends all logs of the port call.
            boolean newer = version == null || version.isEmpty() || log.get("version").getAsString().compareTo(version) > 0;
            if (portCallId.equals(log.get("portCallId").getAsString()) && newer) {
                answer.add(log);
            }
        }
        return answer;
    }

    private JsonArray icons(JsonArray identifiers) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : identifiers) {
            String identifier = e.getAsString();
            // Unknown identifiers are skipped, so the answer may be shorter than the request.
            if (!icons.containsKey(identifier)) {
                continue;
            }
            // an icon's version is the latest version of the milestones showing it
            DateTime version = null;
            // Every milestone must have an imageIdentifier and a version that parses as a
            // DateTime. If milestones showing the icon have versions T1 and a later T2, the icon
            // gets T2; an icon no milestone shows gets a JSON null version.
            for (JsonObject milestone : milestones.values()) {
                if (identifier.equals(milestone.get("imageIdentifier").getAsString())) {
                    DateTime v = gson.fromJson(milestone.get("version"), DateTime.class);
                    version = version == null || v.isAfter(version) ? v : version;
                }
            }
            JsonObject icon = new JsonObject();
            icon.addProperty("imageIdentifier", identifier);
            icon.addProperty("image", Base64.getEncoder().encodeToString(icons.get(identifier)));
            icon.add("version", gson.toJsonTree(version));
            answer.add(icon);
        }
        return answer;
    }

    /** Stores each log whose milestone, cluster and port call are known; answers the stored ids. */
    private JsonArray storeLogs(JsonArray logs) {
        JsonArray stored = new JsonArray();
        for (JsonElement e : logs) {
            JsonObject log = e.getAsJsonObject();
            JsonObject milestone = milestones.get(text(log, "milestoneId"));
            String clusterId = text(log, "milestoneClusterId");
            String portCallId = text(log, "portCallId");
            boolean clusterKnown = false;
            if (milestone != null) {
                for (JsonElement cluster : milestone.getAsJsonArray("clusters")) {
                    // A missing milestoneClusterId is null and matches no cluster, so such a log
                    // is not stored.
                    clusterKnown |= cluster.getAsJsonObject().get("id").getAsString().equals(clusterId);
                }
            }
            // A log needs an id and a cluster of its milestone, and its portCallId must be absent
            // or a known port call.
            if (text(log, "id") != null && clusterKnown && (portCallId == null || portCalls.containsKey(portCallId))) {
                receivedLogs.put(text(log, "id"), log);
                stored.add(text(log, "id"));
            }
        }
        return stored;
    }

    private JsonObject storePhoto(HttpExchange exchange) throws IOException, HttpError {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new HttpError(400, "Multipart body expected");
        }
        // From "multipart/form-data; boundary="abc"" the boundary is abc: everything after
        // "boundary=" with quotes removed.
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        JsonObject meta = null;
        byte[] photo = null;
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                Buffer content = new Buffer();
                // Each part is read whole into memory before its name is checked; unnamed or other
                // parts are read and ignored.
                part.body().readAll(content);
                if (disposition != null && disposition.contains("name=\"meta\"")) {
                    // A later part with the same name replaces an earlier one.
                    meta = JsonParser.parseString(content.readUtf8()).getAsJsonObject();
                } else if (disposition != null && disposition.contains("name=\"photo\"")) {
                    photo = content.readByteArray();
                }
            }
        }
        // Both parts are required, meta needs an id and the photo must not be empty; anything else
        // is a 400 and nothing is stored.
        if (meta == null || text(meta, "id") == null || photo == null || photo.length == 0) {
            throw new HttpError(400, "Parts \"meta\" (with an id) and \"photo\" expected");
        }
        receivedPhotos.add(new ReceivedPhoto(meta, photo));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", text(meta, "id"));
        return answer;
    }

    // ---------- helpers ----------

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        // Missing and JSON null both give null; an object value makes getAsString throw, which
        // handle turns into 400.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is read whole and decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        // "appName=My+App&version" gives appName "My App" and version ""; a key without "=" maps
        // to an empty string, and a repeated key keeps its last value.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The declared length counts encoded bytes, not characters, so non-ASCII text is not cut
        // short.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 16x16 PNG filled with the colour "#RRGGBB". */
    private static byte[] png(String colour) throws IOException {
        // "#336699" gives rgb 0x336699, whose bytes below are 0x33, 0x66 and 0x99.
        int rgb = Integer.parseInt(colour.substring(1), 16);
        int size = 16;
        // Each of the 16 rows is one filter byte then 16 RGB triples: 16 * (1 + 48) = 784 bytes.
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // Each deflate call fills at most one chunk and returns how many bytes it wrote; the loop
        // drains the output until the stream is finished.
        while (!deflater.finished()) {
            compressed.write(chunk, 0, deflater.deflate(chunk));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The eight-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR data: width and height as big-endian ints, then bit depth 8, colour type 2 (RGB)
        // and zero compression, filter and interlace methods.
        Buffer header = new Buffer().writeInt(size).writeInt(size).writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0);
        pngChunk(out, "IHDR", header.readByteArray());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Writes one chunk: 4-byte big-endian data length, type, data, then CRC-32 over type and data
     * but not the length.
     */
    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(new Buffer().writeInt(data.length).readByteArray());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        // The cast keeps the low 32 bits of the unsigned CRC value, which is what writeInt emits.
        out.write(new Buffer().writeInt((int) crc.getValue()).readByteArray());
    }
}
