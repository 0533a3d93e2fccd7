/*
 * Stand-in for the app's own API server, which can't be had (DESIGN.md "What can't be had").
 * Listens on the loopback port that src/main/assets/conf.xml names (18080) and answers each url_* call at
 * /<key without url_> from the data in catalog.json beside this file and from what the app sent before.
 * Requests: form POST (x-www-form-urlencoded, optionally gzip with Content-Encoding: gzip), GET for a manual look.
 * Replies: JSON, gzipped when the request accepts gzip; "data" fields XEncoded (Base64 of UTF-8) where the app
 * decodes them. It keeps what the app sends (votes, rates, setup, sign-ins, logs, every call) for tests to read,
 * and serves media: /media/<file> (Range, 206), /redirect/<file> (302), /hls/<id>/index.m3u8 (+ AES-128 key
 * and segments), /img/<name>.png, /apk/<name>.apk, /downloadso/<type>/<lib>.so, /cc/<video id>/<lc>.xml (CC
 * timedtext made from the video's title) and separate audio tracks (/media/<name>.m4a, catalog "files").
 */
package com.lanreza.eletube.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    static final String CATALOG = "stubs/server/com/lanreza/eletube/server/catalog.json";

    /** One API call as received: path key (e.g. "trailer_like") and its decoded form params. */
    public static final class Call {
        public final String key;
        public final Map<String, String> params;

        Call(String key, Map<String, String> params) {
            this.key = key;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return key + params;
        }
    }

    private final JSONObject app;
    private final JSONArray tabs;
    private final Map<String, JSONObject> premieres = new LinkedHashMap<>();
    private final Map<String, JSONObject> trailers = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final JSONObject hls;
    private final JSONObject files;
    private final List<JSONObject> messages = new ArrayList<>();

    private final List<Call> calls = new ArrayList<>();
    private final Map<String, List<Integer>> rates = new HashMap<>();
    private final List<Map<String, String>> setups = new ArrayList<>();
    private final List<JSONObject> logEntries = new ArrayList<>();
    private final Map<String, String[]> shares = new LinkedHashMap<>();
    private final List<String> mediaRequests = new ArrayList<>();
    private final Map<String, byte[]> fileCache = new ConcurrentHashMap<>();
    private volatile long bytesPerSecond;

    private HttpServer http;
    private ExecutorService pool;
    private int port;

    public ApiServer() throws IOException, JSONException {
        this(readCatalog());
    }

    public ApiServer(String catalogJson) throws JSONException {
        JSONObject c = new JSONObject(catalogJson);
        app = c.getJSONObject("app");
        tabs = c.getJSONArray("tabs");
        index(c.getJSONArray("premieres"), premieres);
        index(c.getJSONArray("trailers"), trailers);
        index(c.getJSONArray("videos"), videos);
        hls = c.getJSONObject("hls");
        files = c.getJSONObject("files");
        JSONArray m = c.getJSONArray("messages");
        for (int i = 0; i < m.length(); i++) {
            messages.add(m.getJSONObject(i));
        }
    }

    private static void index(JSONArray items, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = new JSONObject(items.getJSONObject(i).toString());
            into.put(o.getString("id"), o);
        }
    }

    /** The catalog: system property eletube.catalog, else stubs/server/... found from the working directory up. */
    static String readCatalog() throws IOException {
        String prop = System.getProperty("eletube.catalog");
        File f = prop != null ? new File(prop) : null;
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); f == null && dir != null;
                dir = dir.getParentFile()) {
            File candidate = new File(dir, CATALOG);
            if (candidate.isFile()) f = candidate;
        }
        if (f == null) {
            InputStream in = ApiServer.class.getResourceAsStream("catalog.json");
            if (in == null) throw new IOException("catalog.json not found (set -Deletube.catalog)");
            try (InputStream s = in) {
                return new String(s.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API server stand-in on " + server.baseUrl());
    }

    // ---- life cycle ----

    /** Starts on 127.0.0.1:port (0 picks a free port, see getPort). */
    public synchronized void start(int port) throws IOException {
        if (http != null) return;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public int getPort() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- what tests can read and steer ----

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Call> calls(String key) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) if (c.key.equals(key)) out.add(c);
        return out;
    }

    /** Params of the last call to key (e.g. "hometab"), or null. */
    public synchronized Map<String, String> lastParams(String key) {
        List<Call> c = calls(key);
        return c.isEmpty() ? null : c.get(c.size() - 1).params;
    }

    public synchronized int trailerLikes(String id) {
        return trailers.get(id).optInt("like");
    }

    public synchronized int trailerDislikes(String id) {
        return trailers.get(id).optInt("dislike");
    }

    public synchronized int videoLikes(String id) {
        return videos.get(id).optInt("like");
    }

    public synchronized int videoDislikes(String id) {
        return videos.get(id).optInt("dislike");
    }

    /** Rates (1-5) the app sent for a premiere, in order. */
    public synchronized List<Integer> rates(String premiereId) {
        List<Integer> r = rates.get(premiereId);
        return r == null ? new ArrayList<>() : new ArrayList<>(r);
    }

    /** Every setup call's params, with imei/imsi/mac_address XDecoded. */
    public synchronized List<Map<String, String>> setups() {
        return new ArrayList<>(setups);
    }

    /** Every log entry received at /log (action_code, network_type, log_time, log_content), plus its batch's log_id. */
    public synchronized List<JSONObject> logEntries() {
        return new ArrayList<>(logEntries);
    }

    public synchronized List<String> logActions() {
        List<String> out = new ArrayList<>();
        for (JSONObject e : logEntries) out.add(e.optString("action_code"));
        return out;
    }

    /** Share hash -> {type, skey}, as handed out by /share_link or registerShare. */
    public synchronized Map<String, String[]> shares() {
        return new LinkedHashMap<>(shares);
    }

    /** Makes (or finds) the share hash for an item, as /share_link does; /share_get answers it. */
    public synchronized String registerShare(String type, String skey) {
        String hash = Integer.toHexString((type + ":" + skey).hashCode() & 0x7fffffff);
        shares.put(hash, new String[] {type, skey});
        return hash;
    }

    /** "METHOD path [Range]" of every media, image, apk and .so request. */
    public synchronized List<String> mediaRequests() {
        return new ArrayList<>(mediaRequests);
    }

    /** Slows media bodies to this rate (0 = full speed), e.g. to pause a download half way. */
    public void setMediaBytesPerSecond(long rate) {
        bytesPerSecond = rate;
    }

    public synchronized void setAppVersion(String appver, boolean force) throws JSONException {
        app.put("appver", appver).put("isforce", force).put("apk", "/apk/eletube_" + appver + ".apk");
    }

    /** Adds a video (shape as in catalog "videos"); video_list, video_detail and youtube_search then answer it too. */
    public synchronized void addVideo(JSONObject video) throws JSONException {
        index(new JSONArray().put(video), videos);
    }

    /** What signin announces for the Play path: gp_switch ("1" = update through the Play Store) and gp_url. */
    public synchronized void setGooglePlay(String gpSwitch, String gpUrl) throws JSONException {
        app.put("gp_switch", gpSwitch).put("gp_url", gpUrl);
    }

    /** Adds a push message (shape as in catalog "messages"); /ping hands it to a client whose lastid is lower. */
    public synchronized void addMessage(JSONObject message) {
        messages.add(message);
    }

    /** Bytes of a served media file as the client receives them (.vid: header + scheme), or null. */
    public byte[] fileBytes(String name) {
        int size = files.optInt(name, -1);
        if (size < 0) return null;
        return fileCache.computeIfAbsent(name, n -> {
            byte[] plain = MediaFiles.plain(n, size);
            return n.endsWith(".vid") ? MediaFiles.vid(plain) : plain;
        });
    }

    /** Plain content of a media file (.vid decoded), or null. */
    public byte[] plainBytes(String name) {
        int size = files.optInt(name, -1);
        return size < 0 ? null : MediaFiles.plain(name, size);
    }

    // ---- XEncode: Base64 of UTF-8, both ways (DESIGN.md "Encodings") ----

    public static String xEncode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String xDecode(String s) {
        String t = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (t.length() % 4 != 0) t += "=";
        return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7), "video/mp4");
            } else if (path.startsWith("/redirect/")) {
                record(ex);
                ex.getResponseHeaders().set("Location", "/media/" + path.substring(10));
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/hls/")) {
                hlsFile(ex, path.substring(5));
            } else if (path.startsWith("/cc/") && path.endsWith(".xml")) {
                ccTrack(ex, path.substring(4, path.length() - 4));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                int[] wh = name.endsWith("_s") ? new int[] {48, 64} : name.endsWith("_big") ? new int[] {160, 90}
                        : new int[] {96, 128};
                send(ex, 200, MediaFiles.png(name, wh[0], wh[1]), "image/png", true);
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                send(ex, 200, MediaFiles.apk(path.substring(5)), "application/vnd.android.package-archive", true);
            } else if (path.startsWith("/downloadso/") && path.endsWith(".so")) {
                send(ex, 200, soBytes(path.substring(path.lastIndexOf('/') + 1)), "application/octet-stream", true);
            } else if (path.equals("/s")) {
                sharePage(ex);
            } else {
                api(ex, path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String key) throws IOException, JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        InputStream body = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        JSONObject reply;
        synchronized (this) {
            calls.add(new Call(key, params));
            reply = answer(key, params);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(z)) {
                gz.write(out);
            }
            out = z.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(name, value);
        }
    }

    // ---- API replies (called under the lock) ----

    private JSONObject answer(String key, Map<String, String> p) throws JSONException {
        String id = p.get("id");
        switch (key) {
            case "hometab":
                return ok().put("data", xEncode(tabs.toString()));
            case "premiere_index":
                JSONObject featured = premieres.values().iterator().next();
                for (JSONObject pm : premieres.values()) if (pm.optBoolean("featured")) featured = pm;
                return ok().put("data", xEncode(premiereCard(featured).toString()));
            case "premiere_detail": {
                JSONObject pm = premieres.get(id);
                if (pm == null) return fail("no premiere " + id);
                pm.put("view_num", pm.optInt("view_num") + 1);
                return ok().put("data", xEncode(premiereDetail(pm).toString()));
            }
            case "premiere_poster_list": {
                JSONObject pm = premieres.get(id);
                if (pm == null) return fail("no premiere " + id);
                JSONArray out = new JSONArray();
                JSONArray names = pm.optJSONArray("posters");
                for (int i = 0; names != null && i < names.length(); i++) {
                    String n = names.getString(i);
                    out.put(new JSONObject().put("id", n).put("poster", url("/img/" + n + ".png"))
                            .put("small_poster", url("/img/" + n + "_s.png")));
                }
                return ok().put("data", xEncode(out.toString()));
            }
            case "premiere_trailer_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject t : trailers.values()) if (t.optString("movie_id").equals(id)) list.add(t);
                return trailerPage(list, 1, Math.max(1, list.size()));
            }
            case "premiere_rate": {
                JSONObject pm = premieres.get(id);
                int rate = toInt(p.get("rate"), 0);
                if (pm == null || rate < 1 || rate > 5) return fail("bad id or rate");
                rates.computeIfAbsent(id, k -> new ArrayList<>()).add(rate);
                JSONObject d = premiereDetail(pm);
                return ok().put("rate", d.getDouble("rate")).put("rate_num", d.getInt("rate_num"));
            }
            case "trailer_list": {
                List<JSONObject> list = new ArrayList<>(trailers.values());
                list.sort((a, b) -> b.optString("release_date").compareTo(a.optString("release_date")));
                return trailerPage(list, toInt(p.get("page"), 1), toInt(p.get("pagesize"), 10));
            }
            case "trailer_detail": {
                JSONObject t = trailers.get(id);
                if (t == null) return fail("no trailer " + id);
                t.put("view_count", t.optInt("view_count") + 1);
                JSONObject pm = premieres.get(t.optString("movie_id"));
                JSONObject data = new JSONObject().put("trailer_info", trailerJson(t))
                        .put("movie_info", pm == null ? new JSONObject().put("id", "").put("rate", 0) : movieInfo(pm));
                return ok().put("data", xEncode(data.toString()));
            }
            case "trailer_like":
            case "trailer_dislike":
                return vote(trailers.get(id), key.endsWith("dislike") ? "dislike" : "like");
            case "video_like":
            case "video_dislike":
                return vote(videos.get(p.containsKey("videoid") ? p.get("videoid") : id),
                        key.endsWith("dislike") ? "dislike" : "like");
            case "video_list": {
                List<JSONObject> list = new ArrayList<>(videos.values());
                JSONObject of = videos.get(p.get("videoid"));
                if (of != null) { // related videos: the others, those of the same genre first
                    list.remove(of);
                    list.sort((a, b) -> Boolean.compare(!a.optString("genre").equals(of.optString("genre")),
                            !b.optString("genre").equals(of.optString("genre"))));
                }
                int size = toInt(p.containsKey("pagesize") ? p.get("pagesize") : p.get("page_size"), 10);
                int from = (toInt(p.get("page"), 1) - 1) * size;
                JSONArray out = new JSONArray();
                for (int i = Math.max(0, from); i < Math.min(list.size(), from + size); i++) out.put(videoJson(list.get(i)));
                return ok().put("total", list.size()).put("data", xEncode(out.toString()));
            }
            case "video_detail": {
                JSONObject v = videos.get(p.containsKey("videoid") ? p.get("videoid") : id);
                if (v == null) return fail("no video");
                v.put("view_count", v.optInt("view_count") + 1);
                return ok().put("data", xEncode(new JSONArray().put(videoJson(v)).toString()));
            }
            case "youtube_search":
                return search(p.get("kw"), toInt(p.get("page_size"), 10), p.get("page_token"));
            case "ping":
                return ping(toInt(p.get("lastid"), 0));
            case "setup": {
                Map<String, String> s = new LinkedHashMap<>(p);
                for (String k : new String[] {"imei", "imsi", "mac_address"}) {
                    if (s.containsKey(k)) s.put(k, xDecode(s.get(k)));
                }
                String cid = p.get("clientid");
                if (cid == null || cid.isEmpty() || cid.equals("null")) cid = UUID.randomUUID().toString();
                s.put("clientid", cid);
                setups.add(s);
                return new JSONObject().put("status", 1).put("clientid", cid);
            }
            case "signin":
                return signin(p.get("clientid"));
            case "log": {
                String data = p.get("log_data");
                if (data == null) return new JSONObject().put("status", 0).put("error", "no log_data");
                JSONArray entries = new JSONArray(xDecode(data));
                for (int i = 0; i < entries.length(); i++) {
                    logEntries.add(entries.getJSONObject(i).put("log_id", p.get("log_id")));
                }
                return new JSONObject().put("status", 1).put("count", entries.length());
            }
            case "share_link": {
                String type = p.get("type"), skey = p.get("skey");
                if (type == null || skey == null || skey.equals("null")) return fail("no type or skey");
                return ok().put("url", url("/s?h=" + registerShare(type, skey)));
            }
            case "share_get": {
                String[] s = shares.get(p.get("hash"));
                if (s == null) return fail("unknown hash");
                return ok().put("data", xEncode(new JSONObject().put("type", s[0]).put("skey", s[1]).toString()));
            }
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "1");
    }

    private static JSONObject fail(String why) throws JSONException {
        return new JSONObject().put("status", "0").put("error", why);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private String url(String path) {
        return path.startsWith("/") ? baseUrl() + path : path;
    }

    private JSONObject premiereCard(JSONObject pm) throws JSONException {
        String id = pm.getString("id");
        List<Integer> r = rates.get(id);
        int num = pm.optInt("rate_num");
        double sum = pm.optDouble("rate", 0) * num;
        if (r != null) for (int v : r) {
            sum += v;
            num++;
        }
        return new JSONObject().put("id", id).put("title", pm.optString("title"))
                .put("poster", url("/img/" + id + ".png")).put("release_date", pm.optString("release_date"))
                .put("view_num", String.valueOf(pm.optInt("view_num")))
                .put("rate", num == 0 ? 0 : Math.round(sum / num * 10) / 10.0).put("rate_num", num)
                .put("day_left", pm.optInt("day_left")).put("status", pm.optString("status"));
    }

    private JSONObject premiereDetail(JSONObject pm) throws JSONException {
        JSONObject d = premiereCard(pm);
        String id = pm.getString("id");
        d.put("middle_poster", url("/img/" + id + "_big.png")).put("small_poster", url("/img/" + id + "_s.png"));
        for (String k : new String[] {"language", "genre", "desc", "actor", "director", "duration", "shareit",
                "xender", "bluetooth"}) {
            d.put(k, pm.optString(k));
        }
        d.put("time", pm.optInt("time"));
        JSONArray out = new JSONArray();
        JSONArray f = pm.optJSONArray("files");
        for (int i = 0; f != null && i < f.length(); i++) {
            JSONObject file = f.getJSONObject(i);
            String u = file.getString("url"), play = file.getString("play_url");
            out.put(new JSONObject().put("title", file.optString("title")).put("url", url(u))
                    .put("filesize", servedSize(u)).put("play_url", url(play)).put("paly_filesize", servedSize(play)));
        }
        return d.put("files", out);
    }

    private long servedSize(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int size = files.optInt(name, 0);
        return name.endsWith(".vid") ? size + MediaFiles.VID_HEADER : size;
    }

    private JSONObject movieInfo(JSONObject pm) throws JSONException {
        JSONObject d = premiereDetail(pm);
        d.remove("files");
        return d;
    }

    private JSONObject trailerJson(JSONObject t) throws JSONException {
        String id = t.getString("id");
        JSONObject pm = premieres.get(t.optString("movie_id"));
        JSONObject o = new JSONObject().put("id", id).put("title", t.optString("title"))
                .put("movie_id", t.optString("movie_id")).put("movie_title", pm == null ? "" : pm.optString("title"))
                .put("poster", url("/img/" + id + ".png")).put("small_poster", url("/img/" + id + "_s.png"));
        for (String k : new String[] {"duration", "genre", "release_date", "status"}) o.put(k, t.optString(k));
        for (String k : new String[] {"view_count", "like", "dislike"}) o.put(k, String.valueOf(t.optInt(k)));
        return o;
    }

    private JSONObject trailerPage(List<JSONObject> list, int page, int size) throws JSONException {
        JSONArray out = new JSONArray();
        int from = (Math.max(1, page) - 1) * Math.max(1, size);
        for (int i = from; i < Math.min(list.size(), from + Math.max(1, size)); i++) out.put(trailerJson(list.get(i)));
        return ok().put("total", list.size()).put("data", xEncode(out.toString()));
    }

    private JSONObject videoJson(JSONObject v) throws JSONException {
        String id = v.getString("id");
        JSONObject o = new JSONObject().put("id", id).put("url", url(v.optString("url")))
                .put("picture_default", url("/img/" + id + ".png")).put("picture_big", url("/img/" + id + "_big.png"));
        for (String k : new String[] {"title", "duration", "genre", "publish_time", "create_time", "hot"}) {
            o.put(k, v.optString(k));
        }
        for (String k : new String[] {"view_count", "like", "dislike"}) o.put(k, String.valueOf(v.optInt(k)));
        return o;
    }

    private JSONObject vote(JSONObject item, String field) throws JSONException {
        if (item == null) return fail("unknown id");
        item.put(field, item.optInt(field) + 1);
        return ok().put("like", item.optInt("like")).put("dislike", item.optInt("dislike"));
    }

    /** Every word of kw must appear in a video's title or genre; page_token is the offset of the next page. */
    private JSONObject search(String kw, int pageSize, String token) throws JSONException {
        String[] words = kw == null ? new String[0] : kw.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject v : videos.values()) {
            String text = (v.optString("title") + " " + v.optString("genre")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(v);
        }
        int from = token != null && token.startsWith("o") ? toInt(token.substring(1), 0) : 0;
        int to = Math.min(hits.size(), from + Math.max(1, pageSize));
        JSONArray rows = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject v = videoJson(hits.get(i));
            rows.put(new JSONObject().put("id", v.get("id")).put("url", v.get("url"))
                    .put("publishedAt", v.get("publish_time")).put("title", v.get("title"))
                    .put("image", v.get("picture_default")).put("viewCount", v.get("view_count"))
                    .put("duration", v.get("duration")).put("iscc", "0"));
        }
        JSONObject data = new JSONObject().put("total", hits.size()).put("next_token", to < hits.size() ? "o" + to : "")
                .put("rows", rows);
        return ok().put("data", data);
    }

    /** Messages with an id above lastid; the reply's lastid is the highest id the client now has. */
    private JSONObject ping(int lastId) throws JSONException {
        JSONArray out = new JSONArray();
        int max = lastId;
        for (JSONObject m : messages) {
            int id = m.optInt("id");
            if (id <= lastId) continue;
            JSONObject copy = new JSONObject(m.toString());
            if (copy.has("image")) copy.put("image", url(copy.getString("image")));
            out.put(copy);
            max = Math.max(max, id);
        }
        return ok().put("lastid", String.valueOf(max)).put("data", out);
    }

    /** resetup=1 when this clientid never did setup here; data is the catalog's app version. */
    private JSONObject signin(String clientId) throws JSONException {
        boolean known = false;
        for (Map<String, String> s : setups) known |= s.get("clientid").equals(clientId);
        JSONObject data = new JSONObject().put("appver", app.optString("appver")).put("content", app.optString("content"))
                .put("isforce", app.optBoolean("isforce")).put("gp_switch", app.optString("gp_switch"))
                .put("gp_url", app.optString("gp_url")).put("url", url(app.optString("apk")));
        if (!app.optString("decrypt_so_time").isEmpty()) {
            data.put("switch", new JSONObject().put("decrypt_so_time", app.optString("decrypt_so_time")));
        }
        return new JSONObject().put("status", 1).put("resetup", known ? 0 : 1).put("data", data);
    }

    // ---- media ----

    private synchronized void record(HttpExchange ex) {
        String range = ex.getRequestHeaders().getFirst("Range");
        mediaRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " " + range));
    }

    private void media(HttpExchange ex, String name, String type) throws IOException {
        byte[] bytes = fileBytes(name);
        if (bytes == null) {
            record(ex);
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, 200, bytes, name.endsWith(".vid") ? "application/octet-stream" : name.endsWith(".m4a") ? "audio/mp4" : type, true);
    }

    /** CC track /cc/<video id>/<lc>.xml: timedtext XML, one cue per word of the video's title (Range honoured). */
    private void ccTrack(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        JSONObject video = slash < 0 ? null : videos.get(rest.substring(0, slash));
        if (video == null || slash == rest.length() - 1) {
            record(ex);
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] xml = MediaFiles.timedText(video.optString("title"), rest.substring(slash + 1)).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, xml, "text/xml; charset=utf-8", true);
    }

    private void hlsFile(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        JSONObject stream = slash < 0 ? null : hls.optJSONObject(rest.substring(0, slash));
        String id = slash < 0 ? "" : rest.substring(0, slash), file = rest.substring(slash + 1);
        int segments = stream == null ? 0 : stream.optInt("segments");
        int n = file.endsWith(".ts") ? toInt(file.substring(0, file.length() - 3), 0) : 0;
        if (stream == null || !(file.equals("index.m3u8") || file.equals("key") || (n >= 1 && n <= segments))) {
            record(ex);
            ex.sendResponseHeaders(404, -1);
        } else if (file.equals("index.m3u8")) {
            byte[] m3u8 = MediaFiles.hlsPlaylist(baseUrl(), id, segments, stream.optInt("seconds", 4))
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 200, m3u8, "application/vnd.apple.mpegurl", false);
        } else if (file.equals("key")) {
            send(ex, 200, MediaFiles.hlsKey(id), "application/octet-stream", false);
        } else {
            send(ex, 200, MediaFiles.hlsSegment(id, n, stream.optInt("segment_size", 18800)), "video/mp2t", false);
        }
    }

    /** libdecrypter.so: the project's built stand-in library when it is on java.library.path, so it loads. */
    private static byte[] soBytes(String lib) throws IOException {
        String path = System.getProperty("java.library.path", "");
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, lib);
            if (!dir.isEmpty() && lib.equals("libdecrypter.so") && f.isFile()) return Files.readAllBytes(f.toPath());
        }
        return MediaFiles.so(lib);
    }

    private void sharePage(HttpExchange ex) throws IOException {
        String[] s;
        synchronized (this) {
            s = shares.get(ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery().replace("h=", ""));
        }
        String html = s == null ? "<html><body>Unknown link</body></html>"
                : "<html><body>Shared " + s[0] + " " + s[1] + ": <a href=\"" + url(app.optString("apk"))
                        + "\">get the app</a></body></html>";
        send(ex, s == null ? 404 : 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", false);
    }

    /** Sends bytes; with ranges, honours "Range: bytes=S-E | S- | -N" (206 + Content-Range, 416 past the end). */
    private void send(HttpExchange ex, int code, byte[] bytes, String type, boolean ranges) throws IOException {
        record(ex);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        int start = 0, end = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (ranges) {
            h.set("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split(",")[0].trim().split("-", -1);
                if (se[0].isEmpty()) {
                    start = Math.max(0, bytes.length - toInt(se[1], 0));
                } else {
                    start = toInt(se[0], 0);
                    if (!se[1].isEmpty()) end = Math.min(end, toInt(se[1], end));
                }
                if (start >= bytes.length || end < start) {
                    h.set("Content-Range", "bytes */" + bytes.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            }
        }
        int length = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD") || length <= 0) {
            h.set("Content-Length", String.valueOf(Math.max(0, length)));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        OutputStream out = ex.getResponseBody();
        try {
            for (int pos = start; pos <= end; pos += 16384) {
                int n = Math.min(16384, end + 1 - pos);
                out.write(bytes, pos, n);
                long rate = bytesPerSecond;
                if (rate > 0) Thread.sleep(Math.max(1, n * 1000L / rate));
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (paused or cancelled download)
        }
    }
}
