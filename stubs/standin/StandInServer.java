/*
 * Stand-in for the three servers the app talks to and that can't be had here: the Feedly cloud
 * API (v3), the Mercury article parser and Google Translate (v2). It is not those services: one
 * small HTTP server on a loopback port that does their work on the feeds, entries, categories and
 * article pages of a JSON data file (see sample-data.json; "{base}" in it stands for this server's
 * base URL). Read, saved and subscription state and the tokens live in memory. Translate marks
 * each text with its target language, as nothing here translates.
 * Start: StandInServer.start(dataFile, port) (port 0 = any free one), getBaseUrl(), stop(); or
 * java standin.StandInServer <data.json> [port].
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final Gson GSON = new Gson();
    private static final String JSON = "application/json; charset=UTF-8";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final long startTime = System.currentTimeMillis();

    private String userId, email, fullName;
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final List<Mark> streamMarks = new ArrayList<>();
    private Map<String, String> pages = new HashMap<>();
    private final Set<String> codes = new HashSet<>(), accessTokens = new HashSet<>(), refreshTokens = new HashSet<>();
    private int sortCounter;

    // The data file's shapes
    static class Data {
        String userId, email, fullName, accessToken, refreshToken;
        List<String> categories = new ArrayList<>();
        List<Feed> feeds = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
    }

    static class Feed {
        String id, title, website, language, visualUrl, description;
        long subscribers;
        List<String> topics = new ArrayList<>();
        List<String> categories; // labels; present = subscribed
    }

    static class Entry {
        String id, feed, title, author, link, visual, content, summary, direction = "ltr";
        List<String> keywords = new ArrayList<>();
        int engagement;
        long published;
        double ageHours;
        boolean read, saved;
        long changed;
    }

    static class Sub {
        String title, sortid;
        List<String> categories = new ArrayList<>();
        long added;
    }

    static class Mark {
        String type, id;
        long asOf, at;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(String dataJson, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        load(GSON.fromJson(dataJson.replace("{base}", baseUrl), Data.class));
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StandInServer start(String dataFile, int port) throws IOException {
        return new StandInServer(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), port);
    }

    /** Ends with '/', e.g. http://127.0.0.1:8099/ : the base URL of all three services. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in servers at " + server.getBaseUrl());
    }

    private void load(Data d) {
        userId = d.userId;
        email = d.email;
        fullName = d.fullName;
        if (d.accessToken != null) accessTokens.add(d.accessToken);
        if (d.refreshToken != null) refreshTokens.add(d.refreshToken);
        for (String label : d.categories) categories.put(categoryId(label), label);
        for (Feed f : d.feeds) {
            feeds.put(f.id, f);
            if (f.categories == null) continue;
            Sub s = newSub();
            for (String label : f.categories) {
                categories.put(categoryId(label), label);
                s.categories.add(categoryId(label));
            }
            subs.put(f.id, s);
        }
        for (Entry e : d.entries) {
            if (e.published == 0) e.published = startTime - (long) (e.ageHours * 3600000);
            e.changed = e.read ? e.published : 0;
            entries.put(e.id, e);
        }
        pages = d.pages;
    }

    private Sub newSub() {
        Sub s = new Sub();
        s.added = System.currentTimeMillis();
        s.sortid = String.format("%08X", ++sortCounter);
        return s;
    }

    private String categoryId(String label) {
        return "user/" + userId + "/category/" + label;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/parser")) {
                send(ex, 200, JSON, GSON.toJson(parse(q.get("url"))));
            } else if (path.equals("/language/translate/v2") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, JSON, GSON.toJson(translate(body(ex).getAsJsonObject())));
            } else if (path.startsWith("/pages/") && pages.containsKey(path.substring(7))) {
                send(ex, 200, "text/html; charset=UTF-8", pages.get(path.substring(7)));
            } else if (path.startsWith("/images/")) {
                sendImage(ex, path);
            } else if (path.equals("/v3/auth/auth")) {
                authorize(ex, q);
            } else if (path.startsWith("/v3/")) {
                JsonElement out;
                synchronized (this) {
                    out = feedly(ex, ex.getRequestMethod(), path, q);
                }
                send(ex, 200, JSON, out == null ? "" : GSON.toJson(out));
            } else {
                throw new Fail(404, "Not found: " + path);
            }
        } catch (Exception e) {
            int code = e instanceof Fail ? ((Fail) e).code : 500;
            JsonObject err = new JsonObject();
            if (path.equals("/parser")) {
                err.addProperty("error", true);
                err.addProperty("messages", e.getMessage());
            } else if (path.startsWith("/language/")) {
                JsonObject inner = new JsonObject();
                inner.addProperty("code", code);
                inner.addProperty("message", e.getMessage());
                err.add("error", inner);
            } else {
                err.addProperty("errorCode", code);
                err.addProperty("errorId", UUID.randomUUID().toString());
                err.addProperty("errorMessage", e.getMessage());
            }
            send(ex, code, JSON, GSON.toJson(err));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static JsonElement body(HttpExchange ex) throws IOException, Fail {
        JsonElement body = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (body.isJsonNull()) throw new Fail(400, "Missing body");
        return body;
    }

    private static long number(Map<String, String> q, String key, long otherwise) throws Fail {
        try {
            return q.containsKey(key) ? Long.parseLong(q.get(key)) : otherwise;
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad " + key);
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    // ---- Feedly ----

    private JsonElement feedly(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException, Fail {
        if (path.equals("/v3/auth/token") && method.equals("POST")) return token(body(ex).getAsJsonObject());
        String header = ex.getRequestHeaders().getFirst("Authorization");
        boolean authed = header != null && accessTokens.contains(header.replaceFirst("^(OAuth|Bearer)\\s+", "").trim());
        if (header != null && !authed) throw new Fail(401, "token expired or invalid");
        boolean open = path.equals("/v3/search/feeds") || path.equals("/v3/feeds/.mget")
                || path.equals("/v3/streams/contents") || path.equals("/v3/mixes/contents");
        if (!authed && !open) throw new Fail(401, "authentication required");

        String key = method + " " + path;
        switch (key) {
            case "GET /v3/profile":
                // Only id, email and fullName are returned, unlike Feedly's profile, which carries
                // more fields.
                JsonObject p = new JsonObject();
                p.addProperty("id", userId);
                p.addProperty("email", email);
                p.addProperty("fullName", fullName);
                return p;
            case "GET /v3/subscriptions":
                JsonArray all = new JsonArray();
                for (String id : subs.keySet()) all.add(subscriptionJson(id));
                return all;
            case "POST /v3/subscriptions":
                return subscribe(body(ex).getAsJsonObject());
            case "GET /v3/search/feeds":
                return search(q.get("query"), (int) number(q, "count", 20), q.get("locale"));
            case "POST /v3/feeds/.mget":
                JsonArray found = new JsonArray();
                for (JsonElement id : body(ex).getAsJsonArray()) {
                    if (feeds.containsKey(id.getAsString())) found.add(feedJson(feeds.get(id.getAsString())));
                }
                return found;
            case "GET /v3/streams/contents":
                return streamContents(q, authed);
            case "GET /v3/mixes/contents":
                return mixContents(q, authed);
            case "POST /v3/markers":
                mark(body(ex).getAsJsonObject());
                return null;
            case "GET /v3/markers/reads":
                return reads(number(q, "newerThan", 0));
        }
        if (method.equals("DELETE") && path.startsWith("/v3/subscriptions/")) {
            String id = URLDecoder.decode(path.substring("/v3/subscriptions/".length()), "UTF-8");
            if (subs.remove(id) == null) throw new Fail(404, "Not subscribed: " + id);
            return null;
        }
        throw new Fail(404, "Not found: " + key);
    }

    /** The sign-in page: grants at once and sends the browser back with a one-time code. */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException, Fail {
        String redirect = q.get("redirect_uri");
        if (redirect == null) throw new Fail(400, "redirect_uri missing");
        String code = UUID.randomUUID().toString();
        synchronized (this) {
            codes.add(code);
        }
        String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), "UTF-8");
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
        send(ex, 302, "text/plain", "");
    }

    /**
     * No client_id or client_secret is checked, unlike Feedly's token endpoint, which requires
     * both; a code grant returns a new refresh token as well as an access token, while a refresh
     * grant returns only a new access token.
     */
    private JsonObject token(JsonObject b) throws Fail {
        String code = text(b, "code"), refresh = text(b, "refresh_token");
        JsonObject out = new JsonObject();
        out.addProperty("id", userId);
        if (code != null) {
            if (!codes.remove(code)) throw new Fail(400, "invalid code");
            refresh = UUID.randomUUID().toString();
            refreshTokens.add(refresh);
            out.addProperty("refresh_token", refresh);
            out.addProperty("state", text(b, "state"));
        } else if (refresh == null || !refreshTokens.contains(refresh)) {
            throw new Fail(400, "invalid refresh token");
        }
        String access = UUID.randomUUID().toString();
        accessTokens.add(access);
        out.addProperty("access_token", access);
        // The access token never lapses here, whatever expires_in says: every token handed out
        // stays valid until the server stops.
        out.addProperty("expires_in", 604800);
        out.addProperty("token_type", "Bearer");
        out.addProperty("plan", "standard");
        return out;
    }

    private JsonObject feedJson(Feed f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("feedId", f.id);
        o.addProperty("title", f.title);
        o.addProperty("website", f.website);
        o.addProperty("language", f.language);
        o.addProperty("subscribers", f.subscribers);
        o.add("topics", GSON.toJsonTree(f.topics));
        o.addProperty("visualUrl", f.visualUrl);
        o.addProperty("description", f.description);
        entries.values().stream().filter(e -> e.feed.equals(f.id)).mapToLong(e -> e.published).max()
                .ifPresent(t -> o.addProperty("updated", t));
        return o;
    }

    private JsonArray categoriesJson(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("label", categories.get(id));
            a.add(c);
        }
        return a;
    }

    private JsonObject subscriptionJson(String id) {
        Sub s = subs.get(id);
        JsonObject o = feedJson(feeds.get(id));
        o.remove("feedId");
        if (s.title != null) o.addProperty("title", s.title);
        o.addProperty("sortid", s.sortid);
        o.addProperty("added", s.added);
        o.add("categories", categoriesJson(s.categories));
        return o;
    }

    private JsonArray subscribe(JsonObject b) throws Fail {
        String id = text(b, "id");
        if (!feeds.containsKey(id)) throw new Fail(404, "Feed not found: " + id);
        Sub s = subs.computeIfAbsent(id, k -> newSub());
        if (text(b, "title") != null) s.title = text(b, "title");
        if (b.has("categories") && b.get("categories").isJsonArray()) {
            s.categories.clear();
            for (JsonElement c : b.getAsJsonArray("categories")) {
                String cid = text(c.getAsJsonObject(), "id"), label = text(c.getAsJsonObject(), "label");
                if (cid == null) continue;
                categories.putIfAbsent(cid, label != null ? label : cid.substring(cid.lastIndexOf('/') + 1));
                s.categories.add(cid);
            }
        }
        JsonArray out = new JsonArray();
        out.add(subscriptionJson(id));
        return out;
    }

    private JsonObject search(String query, int count, String locale) throws Fail {
        if (query == null || query.trim().isEmpty()) throw new Fail(400, "query missing");
        String w = query.trim().toLowerCase().replaceFirst("^#", "");
        String lang = locale == null ? "" : locale.split("[-_]")[0];
        List<Feed> found = feeds.values().stream()
                .filter(f -> f.title.toLowerCase().contains(w) || (f.website != null && f.website.toLowerCase().contains(w))
                        || f.topics.stream().anyMatch(t -> t.equalsIgnoreCase(w)))
                .sorted(Comparator.comparing((Feed f) -> !lang.equalsIgnoreCase(f.language))
                        .thenComparing(f -> -f.subscribers))
                .limit(count).collect(Collectors.toList());
        JsonObject out = new JsonObject();
        out.addProperty("hint", query);
        Set<String> related = new LinkedHashSet<>();
        JsonArray results = new JsonArray();
        for (Feed f : found) {
            related.addAll(f.topics);
            results.add(feedJson(f));
        }
        out.add("related", GSON.toJsonTree(related));
        out.add("results", results);
        return out;
    }

    /** The entries of a stream: a feed, a topic, or one of the user's categories or the saved tag. */
    private List<Entry> stream(String streamId, boolean authed) throws Fail {
        if (streamId == null) throw new Fail(400, "streamId missing");
        String user = "user/" + userId + "/";
        Predicate<Entry> p;
        if (streamId.startsWith("feed/")) {
            p = e -> e.feed.equals(streamId);
        } else if (streamId.startsWith("topic/")) {
            String topic = streamId.substring(6);
            p = e -> feeds.get(e.feed).topics.stream().anyMatch(t -> t.equalsIgnoreCase(topic));
        } else if (!streamId.startsWith("user/")) {
            throw new Fail(400, "Unknown stream: " + streamId);
        } else if (!authed) {
            throw new Fail(401, "authentication required");
        } else if (!streamId.startsWith(user)) {
            throw new Fail(403, "Stream of another user: " + streamId);
        } else if (streamId.equals(user + "category/global.all")) {
            p = e -> subs.containsKey(e.feed);
        } else if (streamId.equals(user + "tag/global.saved")) {
            p = e -> e.saved;
        } else if (streamId.startsWith(user + "category/") && categories.containsKey(streamId)) {
            p = e -> subs.containsKey(e.feed) && subs.get(e.feed).categories.contains(streamId);
        } else {
            throw new Fail(404, "Unknown stream: " + streamId);
        }
        return entries.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<Entry> filtered(Map<String, String> q, boolean authed) throws Fail {
        List<Entry> list = stream(q.get("streamId"), authed);
        boolean unreadOnly = authed && "true".equals(q.get("unreadOnly"));
        long newerThan = number(q, "newerThan", 0);
        long since = q.containsKey("hours") ? System.currentTimeMillis() - number(q, "hours", 0) * 3600000 : 0;
        list.removeIf(e -> (unreadOnly && e.read) || e.published <= newerThan || e.published < since);
        return list;
    }

    private JsonObject page(String streamId, List<Entry> items, String continuation, boolean authed) {
        JsonObject out = new JsonObject();
        out.addProperty("id", streamId);
        out.addProperty("updated", System.currentTimeMillis());
        if (continuation != null) out.addProperty("continuation", continuation);
        JsonArray a = new JsonArray();
        for (Entry e : items) a.add(entryJson(e, authed));
        out.add("items", a);
        return out;
    }

    private JsonObject streamContents(Map<String, String> q, boolean authed) throws Fail {
        List<Entry> list = filtered(q, authed);
        Comparator<Entry> byTime = Comparator.comparingLong(e -> e.published);
        list.sort("oldest".equals(q.get("ranked")) ? byTime : byTime.reversed());
        int start = 0;
        if (q.containsKey("continuation")) {
            start = list.indexOf(entries.get(q.get("continuation")));
            if (start < 0) start = list.size();
        }
        int end = (int) Math.min(list.size(), start + Math.min(number(q, "count", 20), 10000));
        String next = end < list.size() ? list.get(end).id : null;
        return page(q.get("streamId"), list.subList(start, end), next, authed);
    }

    /** The most engaging entries first. */
    private JsonObject mixContents(Map<String, String> q, boolean authed) throws Fail {
        List<Entry> list = filtered(q, authed);
        list.sort(Comparator.comparingInt((Entry e) -> -e.engagement).thenComparingLong(e -> -e.published));
        return page(q.get("streamId"), list.subList(0, (int) Math.min(list.size(), number(q, "count", 20))), null, authed);
    }

    private JsonObject entryJson(Entry e, boolean authed) {
        Feed f = feeds.get(e.feed);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("originId", e.link);
        o.addProperty("title", e.title);
        o.addProperty("author", e.author);
        o.addProperty("published", e.published);
        // crawled repeats published, unlike Feedly, where it is the time the entry was fetched.
        o.addProperty("crawled", e.published);
        JsonObject origin = new JsonObject();
        origin.addProperty("streamId", f.id);
        origin.addProperty("title", f.title);
        origin.addProperty("htmlUrl", f.website);
        o.add("origin", origin);
        if (e.link != null) {
            JsonObject alt = new JsonObject();
            alt.addProperty("href", e.link);
            alt.addProperty("type", "text/html");
            JsonArray alts = new JsonArray();
            alts.add(alt);
            o.add("alternate", alts);
        }
        for (String part : new String[]{"content", "summary"}) {
            String html = part.equals("content") ? e.content : e.summary;
            if (html == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("content", html);
            c.addProperty("direction", e.direction);
            o.add(part, c);
        }
        if (e.visual != null) {
            JsonObject v = new JsonObject();
            v.addProperty("url", e.visual);
            o.add("visual", v);
        }
        o.add("keywords", GSON.toJsonTree(e.keywords));
        o.addProperty("engagement", e.engagement);
        if (authed) {
            o.addProperty("unread", !e.read);
            Sub s = subs.get(e.feed);
            if (s != null) o.add("categories", categoriesJson(s.categories));
            if (e.saved) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", "user/" + userId + "/tag/global.saved");
                tag.addProperty("label", "");
                JsonArray tags = new JsonArray();
                tags.add(tag);
                o.add("tags", tags);
            }
        }
        return o;
    }

    private void mark(JsonObject b) throws Fail {
        String action = text(b, "action"), type = text(b, "type");
        long now = System.currentTimeMillis();
        if ("entries".equals(type)) {
            for (JsonElement id : b.getAsJsonArray("entryIds")) {
                Entry e = entries.get(id.getAsString());
                if (e == null) continue;
                if ("markAsRead".equals(action) || "keepUnread".equals(action)) {
                    e.read = "markAsRead".equals(action);
                    e.changed = now;
                } else if ("markAsSaved".equals(action) || "markAsUnsaved".equals(action)) {
                    e.saved = "markAsSaved".equals(action);
                } else {
                    throw new Fail(400, "Unknown action: " + action);
                }
            }
            return;
        }
        if (!"feeds".equals(type) && !"categories".equals(type)) throw new Fail(400, "Unknown type: " + type);
        if (!"markAsRead".equals(action)) throw new Fail(400, "Unknown action: " + action);
        // Entries up to asOf, or up to and including lastReadEntryId, or all of them
        Entry last = text(b, "lastReadEntryId") == null ? null : entries.get(text(b, "lastReadEntryId"));
        long asOf = b.has("asOf") ? b.get("asOf").getAsLong() : last != null ? last.published + 1 : now;
        for (JsonElement id : b.getAsJsonArray("feeds".equals(type) ? "feedIds" : "categoryIds")) {
            for (Entry e : stream(id.getAsString(), true)) {
                if (e.published < asOf && !e.read) {
                    e.read = true;
                    e.changed = now;
                }
            }
            Mark m = new Mark();
            m.type = type;
            m.id = id.getAsString();
            m.asOf = asOf;
            m.at = now;
            streamMarks.add(m);
        }
    }

    private JsonObject reads(long newerThan) {
        JsonObject out = new JsonObject();
        out.add("entries", GSON.toJsonTree(entries.values().stream().filter(e -> e.read && e.changed > newerThan)
                .map(e -> e.id).collect(Collectors.toList())));
        out.add("unread", GSON.toJsonTree(entries.values().stream().filter(e -> !e.read && e.changed > newerThan)
                .map(e -> e.id).collect(Collectors.toList())));
        for (String type : new String[]{"feeds", "categories"}) {
            JsonArray a = new JsonArray();
            for (Mark m : streamMarks) {
                if (!m.type.equals(type) || m.at <= newerThan) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("asOf", m.asOf);
                a.add(o);
            }
            out.add(type, a);
        }
        return out;
    }

    // ---- Mercury ----

    /** Fetches the page and extracts its main content: an article element, else the element holding most paragraph text. */
    private JsonObject parse(String url) throws Fail {
        // No x-api-key header is checked, unlike the Mercury parser, which rejects a request
        // without one.
        if (url == null) throw new Fail(400, "url missing");
        Document doc;
        try {
            doc = Jsoup.connect(url).timeout(10000).get();
        } catch (IOException e) {
            throw new Fail(502, "Could not fetch " + url + ": " + e.getMessage());
        }
        String title = meta(doc, "meta[property=og:title]");
        if (title == null) title = doc.selectFirst("h1") != null ? doc.selectFirst("h1").text() : doc.title();
        doc.select("script, style, noscript, nav, header, footer, aside, form").remove();
        Element main = doc.selectFirst("article");
        if (main == null) {
            Map<Element, Integer> score = new HashMap<>();
            for (Element p : doc.select("p")) score.merge(p.parent(), p.text().length(), Integer::sum);
            main = score.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(doc.body());
        }
        main.select("h1").remove();
        for (Element el : main.select("[src]")) el.attr("src", el.absUrl("src"));
        for (Element el : main.select("a[href]")) el.attr("href", el.absUrl("href"));
        String text = main.text();
        Element og = doc.selectFirst("meta[property=og:image]");
        String image = og != null ? og.absUrl("content") : null;
        if (image == null && main.selectFirst("img[src]") != null) image = main.selectFirst("img[src]").attr("src");
        String excerpt = meta(doc, "meta[name=description]");

        JsonObject out = new JsonObject();
        out.addProperty("title", title);
        out.addProperty("content", "<div>" + main.html() + "</div>");
        out.addProperty("author", meta(doc, "meta[name=author]"));
        out.addProperty("date_published", meta(doc, "meta[property=article:published_time]"));
        out.addProperty("lead_image_url", image);
        out.addProperty("excerpt", excerpt != null ? excerpt : text.substring(0, Math.min(200, text.length())));
        out.addProperty("word_count", text.isEmpty() ? 0 : text.split("\\s+").length);
        out.addProperty("direction", doc.selectFirst("html[dir]") != null ? doc.selectFirst("html[dir]").attr("dir") : "ltr");
        out.addProperty("url", url);
        out.addProperty("domain", URI.create(url).getHost());
        // The page is never split: total_pages is always 1 and no next_page_url is given, unlike
        // Mercury, which can gather an article over several pages and names the next one.
        out.addProperty("total_pages", 1);
        out.addProperty("rendered_pages", 1);
        return out;
    }

    private static String meta(Document doc, String selector) {
        Element m = doc.selectFirst(selector);
        return m == null || m.attr("content").isEmpty() ? null : m.attr("content");
    }

    // ---- Translate ----

    private static JsonObject translate(JsonObject b) throws Fail {
        // No API key is checked and no detectedSourceLanguage is returned, unlike Google Translate
        // v2, which rejects a request without a key and reports the detected source language when
        // none is given.
        String target = text(b, "target");
        if (target == null || !b.has("q")) throw new Fail(400, "Required parameters q and target");
        JsonArray in = b.get("q").isJsonArray() ? b.getAsJsonArray("q") : new JsonArray();
        if (!b.get("q").isJsonArray()) in.add(b.get("q"));
        JsonArray translations = new JsonArray();
        for (JsonElement q : in) {
            JsonObject t = new JsonObject();
            // A q of "Hello" with target "de" comes back as "[de] Hello", where Google Translate
            // would return the translated text.
            t.addProperty("translatedText", "[" + target + "] " + q.getAsString());
            translations.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    // ---- Pictures named in the data: a plain picture in a colour drawn from the name ----

    private static void sendImage(HttpExchange ex, String path) throws IOException {
        // Any path under /images/ gives a 640×360 PNG of one colour, the low 24 bits of the path's
        // hashCode, so the same URL always gets the same colour; no real picture is fetched.
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 640, 360);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }
}
