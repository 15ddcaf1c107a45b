// Stand-in for the app's own backend server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver (no libraries) that answers the endpoints the app calls (app/api/ApiService,
// renriria/MediaApi, the template API of app/poster/DrawingDataLoader, the data packs of obb/ObbLoader)
// and the web pages it opens, in the envelopes its converters read. Content comes from
// stubs/server/data.json; writes (favourites, buckets, feedback, subjects, post operations, score
// tasks, sign-in) change what it serves while it runs and are kept in memory only.
//
// Start from the project root:  java stubs/server/BackendServer.java <port> [path/to/data.json]
// It listens on 127.0.0.1:<port> only. Every host the app names can be pointed at it: the path alone
// picks the handler (an "/api/rest" prefix is optional), and "{host}" in the data becomes
// "http://" + the request's Host header, so image and page links lead back here. /img/<name>.png
// serves the solid placeholder images of "images", /svg/<name>.svg the SVG icons of "svgs" (layer art).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class BackendServer {

    /** Items a list page holds. */
    static final int PAGE_SIZE = 10;
    /** Code the app reads as "session expired, sign in again". */
    static final int CODE_LOGIN = -3000;

    final Map<String, Object> data;
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, Object>> posts = new ArrayList<>();
    final List<Map<String, Object>> topics = new ArrayList<>();
    final List<Map<String, Object>> subjects = new ArrayList<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> byIdentity = new HashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byRefToken = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final Map<String, Map<String, Object>> pushDevices = new LinkedHashMap<>();
    final Map<String, Integer> mediaCounts = new HashMap<>();
    final Map<String, Integer> widgetCursor = new HashMap<>();
    long nextUid = 20001;
    long nextSubjectId = 1000;
    long nextBucketId = 1;
    long favorSeq = 0;

    /** One signed-in user and what the server keeps for them. */
    static class User {
        long uid;
        String name;
        String avatar;
        String intro = "";
        String password;
        final Set<String> identities = new LinkedHashSet<>();
        final Set<Integer> authorizations = new LinkedHashSet<>();
        final Set<String> tokens = new LinkedHashSet<>();
        /** post id -> {bid, seq} */
        final Map<Long, long[]> favors = new LinkedHashMap<>();
        final Set<Long> likes = new LinkedHashSet<>();
        final Map<Long, Map<String, Object>> buckets = new LinkedHashMap<>();
        final List<Long> history = new ArrayList<>();
        long score;
        final List<Map<String, Object>> scoreLog = new ArrayList<>();
        /** task id -> times it was done */
        final Map<Long, List<Long>> taskTimes = new HashMap<>();
        long darkUntil;
    }

    /** One request with its parsed query, form fields and session. */
    static class Req {
        HttpExchange ex;
        String method;
        String path;
        Map<String, String> q = new LinkedHashMap<>();
        String host;
        String sesid;

        String get(String key) {
            return q.get(key);
        }

        String get(String key, String def) {
            String v = q.get(key);
            return v == null ? def : v;
        }

        long num(String key, long def) {
            try {
                return Long.parseLong(q.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** A reply: status, content type and body. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(Object value, String host) {
            Reply r = new Reply();
            r.body = Json.write(value, host).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int status, String type, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    // ---------------------------------------------------------------- start

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/BackendServer.java <port> [data.json]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "data.json");
        if (!Files.exists(dataFile)) {
            dataFile = Paths.get("data.json");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        // A data file that names a "_base" file beside it holds only the keys it changes there (e.g. admins.json).
        if (data.containsKey("_base")) {
            Map<String, Object> own = data;
            data = map(Json.parse(Files.readString(dataFile.resolveSibling(str(own.get("_base"))), StandardCharsets.UTF_8)));
            data.putAll(own);
        }
        BackendServer server = new BackendServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("BackendServer (stand-in) listening on 127.0.0.1:" + port + " with " + dataFile);
    }

    BackendServer(Map<String, Object> data) throws IOException {
        this.data = data;
        for (Map.Entry<String, Object> e : map(data.get("images")).entrySet()) {
            List<Object> spec = list(e.getValue());
            images.put(e.getKey(), png(Color.decode(str(spec.get(0))), (int) lng(spec.get(1)), (int) lng(spec.get(2))));
        }
        for (Object o : list(data.get("posts"))) posts.add(copy(map(o)));
        for (Object o : list(data.get("topics"))) topics.add(copy(map(o)));
        for (Object o : list(data.get("subjects"))) subjects.add(copy(map(o)));
        for (Object o : list(data.get("users"))) {
            Map<String, Object> u = map(o);
            User user = new User();
            user.uid = lng(u.get("uid"));
            user.name = str(u.get("name"));
            user.avatar = str(u.get("avatar"));
            user.intro = str(u.get("intro"));
            user.password = str(u.get("password"));
            addUser(user, str(u.get("identity")));
            nextUid = Math.max(nextUid, user.uid + 1);
        }
    }

    static byte[] png(Color color, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.ex = ex;
        req.method = ex.getRequestMethod().toUpperCase();
        String raw = ex.getRequestURI().getRawPath();
        req.path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery(), req.q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.q);
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
        req.sesid = ex.getRequestHeaders().getFirst("sesid");
        return req;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    Reply route(Req req) throws Exception {
        String p = req.path;
        if (p.startsWith("/img/") && p.endsWith(".png")) {
            byte[] png = images.get(p.substring(5, p.length() - 4));
            if (png == null) return Reply.text(404, "text/plain", "no such image");
            Reply r = new Reply();
            r.type = "image/png";
            r.body = png;
            return r;
        }
        if (p.startsWith("/svg/") && p.endsWith(".svg")) {
            Object svg = map(data.get("svgs")).get(p.substring(5, p.length() - 4));
            if (svg == null) return Reply.text(404, "text/plain", "no such icon");
            return Reply.text(200, "image/svg+xml", str(svg));
        }
        if (p.startsWith("/api/rest/")) {
            p = p.substring("/api/rest/".length());
        } else if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith(".html") || (p.startsWith("app/view/") && !p.equals("app/view/get") && !p.equals("app/view/list"))) {
            return page(req, p);
        }
        if (p.equals("") ) {
            return Reply.text(200, "text/plain; charset=utf-8", "BackendServer stand-in");
        }
        if (p.equals("app/template/data")) return template(req);
        if (p.contains("/obb_data/")) return obbFile(req, p);
        if (p.startsWith("app/video/")) return Reply.text(404, "text/plain; charset=utf-8", "no video data in the stand-in");
        Object result = api(req, p);
        return Reply.json(result, req.host);
    }

    // ---------------------------------------------------------------- API

    Object api(Req req, String p) throws Exception {
        switch (p) {
            // list API of ApiService.getItems: the list path travels in the query
            case "app/lists/items":
                return listByPath(req, req.get("path", ""));
            case "app/lists/daily":
                return ok(withUser(list(data.get("daily")), user(req)));
            case "app/feedback":
                return feedback(req);
            case "app/user/detail":
                return userDetail(req);
            case "app/user/exist": {
                String no = req.get("no", "");
                for (User u : users.values()) {
                    if (no.equals(String.valueOf(u.uid)) || no.equals(u.name) || u.identities.contains(no)) return ok("1");
                }
                return env(1, "用户不存在", null);
            }
            case "app/user/dark_room":
                return darkRoom(req);
            case "app/user/login":
                return login(req);
            case "app/user/logout": {
                User u = user(req);
                if (u != null) {
                    u.tokens.remove(req.sesid);
                    byToken.remove(req.sesid);
                }
                return ok("");
            }
            case "app/user/refresh_token": {
                User u = byRefToken.get(req.get("ref_token", ""));
                if (u == null) return env(CODE_LOGIN, "登录已过期，请重新登录", null);
                byRefToken.remove(req.get("ref_token"));
                return ok(newToken(u));
            }
            case "app/user/bind":
                return bind(req);
            case "app/user/task":
                return userTask(req);
            case "app/user/rule": {
                User u = user(req);
                if (u == null) return needLogin();
                Map<String, Object> rule = new LinkedHashMap<>();
                rule.put("policies", isAdmin(u) ? list(data.get("policies")) : new ArrayList<>());
                return ok(rule);
            }
            case "app/user/async_favor":
                return asyncFavor(req);
            case "app/posts_favor/bucket":
                return "POST".equals(req.method) ? operateBucket(req) : buckets(req);
            case "app/posts/operate":
                return operatePost(req, user(req), req.num("id", 0), req.get("action", ""), req.get("param", ""));
            case "app/posts/audit":
                return audit(req);
            case "app/posts/batch_operate":
                return batch(req);
            case "app/subject/get":
                return createSubject(req);
            default:
                break;
        }
        if (p.startsWith("app/widget/")) return widget(req, p.substring("app/widget/".length()));
        switch (p) {
            case "app/view/get": {
                Object v = map(data.get("views")).get(req.get("id", ""));
                return v == null ? env(1, "页面不存在", null) : ok(v);
            }
            case "app/view/list": {
                Object v = map(data.get("view_lists")).get(req.get("id", ""));
                return v == null ? env(1, "页面不存在", null) : ok(v);
            }
            case "app/splash/list":
                return ok(data.get("splashes"));
            case "app/insert/get": {
                long last = req.num("last", 0);
                for (Object o : list(data.get("inserts"))) {
                    if (lng(map(o).get("id")) != last) return ok(o);
                }
                return env(1, "暂无内容", null);
            }
            case "app/config/check":
                return configCheck(req);
            case "app/config/get": {
                Map<String, Object> c = map(map(map(data.get("configs")).get(req.get("type", ""))).get(req.get("name", "")));
                if (c.isEmpty()) return env(1, "配置不存在", null);
                return ok(Json.write(c.get("data"), req.host));
            }
            case "app/obb/versions":
                return obbVersions(req);
            case "app/version/check": {
                // the newest version, only when it is newer than the installed one (ver)
                Map<String, Object> v = map(data.get("version"));
                return lng(v.get("version")) > req.num("ver", Long.MAX_VALUE) ? ok(v) : ok(null);
            }
            case "app/push/register": {
                System.out.println("push register " + req.q);
                String key = req.get("platform", "") + ":" + req.get("alias", "");
                pushDevices.put(key, new LinkedHashMap<>(req.q));
                return ok("");
            }
            case "app/push/unregister": {
                pushDevices.values().removeIf(d -> ("user_" + req.get("uid", "")).equals(d.get("alias")));
                return ok("");
            }
            case "app/push/tag": {
                Map<String, Object> d = pushDevices.computeIfAbsent(req.get("platform", "") + ":" + req.get("rid", ""), k -> new LinkedHashMap<>());
                @SuppressWarnings("unchecked")
                Set<String> tags = (Set<String>) d.computeIfAbsent("tags", k -> new LinkedHashSet<String>());
                System.out.println("push tag " + req.q);
                // the app (OppoPushPlatform.reportTopicTag) sends "sububscribe_tag" / "unsububscribe_tag"
                if (req.get("action", "").startsWith("unsub")) tags.remove(req.get("tag"));
                else tags.add(req.get("tag"));
                return ok("");
            }
            case "app/push/tags": {
                // read back only (tests): the topics held for one device (platform, rid); the app never asks
                Object tags = map(pushDevices.get(req.get("platform", "") + ":" + req.get("rid", ""))).get("tags");
                return ok(tags == null ? new ArrayList<>() : new ArrayList<>((Set<?>) tags));
            }
            case "app/push/report":
                return ok("");
            case "app/upload/config":
            case "app/upload/query":
            case "app/upload/commit":
                return env(1, "本地替身服务不接收上传", null);
            case "app/media/splash":
                return media(req, "splash");
            case "app/media/feeds":
                return media(req, "feeds");
            case "app/media/report": {
                mediaCounts.merge(req.get("id", "") + ":" + req.get("action", ""), 1, Integer::sum);
                return ok("");
            }
            case "pay/score/count": {
                User u = user(req);
                return u == null ? needLogin() : ok(u.score);
            }
            case "pay/score/task_done":
                return taskDone(req);
            case "pay/score/convert":
                return convert(req);
            default:
                break;
        }
        if (p.matches("pay/[^/]+/app")) return payParams(req, p.substring(4, p.length() - 4));
        // a list path asked for directly (ApiService.getItemsByUrl) carries its filters in the query
        if (isListPath(p)) {
            StringBuilder path = new StringBuilder(p);
            String sep = "?";
            for (Map.Entry<String, String> e : req.q.entrySet()) {
                if (isPagingKey(e.getKey())) continue;
                path.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
            return listByPath(req, path.toString());
        }
        Map<String, Object> unknown = env(1, "本地替身服务没有此接口: " + p, null);
        unknown.put("has", false);
        unknown.put("base", "");
        return unknown;
    }

    static boolean isPagingKey(String k) {
        return k.equals("psize") || k.equals("page") || k.equals("caller") || k.equals("total") || k.equals("order")
                || k.equals("base") || k.equals("params") || k.equals("t") || k.equals("update");
    }

    static boolean isListPath(String p) {
        return p.startsWith("app/lists/") || p.startsWith("app/search/") || p.startsWith("app/subject/")
                || p.equals("app/contact/list") || p.startsWith("pay/score/") || p.equals("app/user/favor")
                || p.equals("app/user/history") || p.equals("app/user/oldfavor");
    }

    // ---------------------------------------------------------------- lists

    /**
     * Pages a list. ApiItemsLoader sends (page, base, update, order, params) under the query names
     * psize, caller, total, order, base; "page"/"params" are read too, so either naming works.
     * The cursor returned in "base" is the offset of the next page.
     */
    Object listByPath(Req req, String fullPath) {
        String path = fullPath;
        Map<String, String> f = new LinkedHashMap<>();
        int qi = path.indexOf('?');
        if (qi >= 0) {
            parseForm(path.substring(qi + 1), f);
            path = path.substring(0, qi);
        }
        if (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("api/rest/")) path = path.substring("api/rest/".length());
        String cursor;
        String extra;
        if (req.q.containsKey("params")) {
            cursor = req.get("base", "");
            extra = req.get("params", "");
        } else {
            cursor = req.get("caller", "");
            extra = req.get("base", "");
        }
        if (extra.contains("=")) parseForm(extra, f);
        int page = (int) (req.q.containsKey("page") ? req.num("page", 0) : req.num("psize", 0));
        int offset = page * PAGE_SIZE;
        try {
            if (!cursor.isEmpty()) offset = Integer.parseInt(cursor);
        } catch (NumberFormatException ignored) {
        }
        User u = user(req);
        List<Map<String, Object>> header = new ArrayList<>();
        List<Map<String, Object>> items;
        String key = f.getOrDefault("key", f.getOrDefault("q", "")).trim();

        if (path.equals("app/lists/new")) {
            int rid = (int) parseLong(f.get("rid"), 0);
            int cate = rid == 1 ? 101 : rid == 2 ? 102 : rid == 8 ? 103 : 0;
            // rid=0 (the admin's 用户投稿) answers the users' pending submissions; the home feed names no rid
            int status = "0".equals(f.get("rid")) && isAdmin(u) ? 0 : 1;
            items = visiblePosts(x -> status(x) == status && (cate == 0 || intOf(x.get("cate")) == cate));
            if (rid == 0 && status == 1) {
                for (Object c : list(data.get("cells"))) header.add(map(c));
            }
        } else if (path.equals("app/lists/search")) {
            String type = f.getOrDefault("type", "all");
            int cate = "said".equals(type) ? 101 : "video".equals(type) ? 102 : "essay".equals(type) ? 103 : 0;
            items = visiblePosts(x -> status(x) == 1 && (cate == 0 || intOf(x.get("cate")) == cate)
                    && matches(x, key, "title", "subname", "topic", "name"));
        } else if (path.equals("app/lists/user") || path.equals("app/user/favor")) {
            String view = path.equals("app/user/favor") ? "favor" : f.getOrDefault("view", "favor");
            long id = path.equals("app/user/favor") ? (u == null ? 0 : u.uid) : parseLong(f.get("id"), u == null ? 0 : u.uid);
            User owner = users.get(id);
            if ("favor".equals(view)) {
                if (u == null) return needLogin();
                if (owner != u) return env(1, "没有权限", null);
                if (parseLong(f.get("old_id"), 0) > 0) {
                    items = new ArrayList<>();
                } else {
                    long bid = parseLong(f.get("bid"), 0);
                    List<Long> ids = new ArrayList<>();
                    for (Map.Entry<Long, long[]> e : owner.favors.entrySet()) {
                        if (bid <= 0 || e.getValue()[0] == bid) ids.add(e.getKey());
                    }
                    Collections.reverse(ids);
                    items = postsById(ids);
                }
            } else {
                items = visiblePosts(x -> status(x) == 1 && lng(x.get("uid")) == id);
            }
        } else if (path.equals("app/user/history")) {
            if (u == null) return needLogin();
            List<Long> ids = new ArrayList<>(u.history);
            Collections.reverse(ids);
            items = postsById(ids);
        } else if (path.equals("app/user/oldfavor")) {
            if (u == null) return needLogin();
            items = new ArrayList<>();
        } else if (path.equals("app/search/subject") || path.equals("app/search/topic")) {
            boolean subject = path.equals("app/search/subject");
            items = new ArrayList<>();
            boolean exact = false;
            for (Map<String, Object> s : subject ? subjects : topics) {
                if (matches(s, key, "name", "text")) {
                    Map<String, Object> c = new LinkedHashMap<>(s);
                    c.put("cate", subject ? 117 : 111);
                    items.add(c);
                    exact |= key.equals(str(s.get("name")));
                }
            }
            if (!key.isEmpty() && !exact && offset == 0) {
                Map<String, Object> create = new LinkedHashMap<>();
                create.put("id", -1);
                create.put("cate", subject ? 118 : 116);
                create.put("name", key);
                items.add(0, create);
            }
        } else if (path.startsWith("app/subject/")) {
            long sid = parseLong(path.substring("app/subject/".length()), -1);
            items = visiblePosts(x -> status(x) == 1 && longs(x.get("_subjects")).contains(sid));
        } else if (path.equals("app/contact/list")) {
            items = maps(data.get("contacts"));
        } else if (path.equals("pay/score/tasks")) {
            items = maps(data.get("score_tasks"));
        } else if (path.equals("pay/score/goods")) {
            items = maps(data.get("score_goods"));
        } else if (path.equals("pay/score/details")) {
            if (u == null) return needLogin();
            items = new ArrayList<>(u.scoreLog);
            Collections.reverse(items);
        } else {
            items = new ArrayList<>();
        }
        if (req.num("order", 0) == 1) {
            // order 1 is the lists' random mode (SingleDataViewFragment): one shuffle per ten minutes, so the pages of a pass fit
            items = new ArrayList<>(items);
            Collections.shuffle(items, new java.util.Random(System.currentTimeMillis() / 600_000L));
        }
        int end = Math.min(items.size(), offset + PAGE_SIZE);
        List<Map<String, Object>> pageItems = offset < end ? items.subList(offset, end) : new ArrayList<>();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("msg", "ok");
        r.put("has", end < items.size());
        r.put("base", String.valueOf(end));
        r.put("data", withUser(pageItems, u));
        r.put("header", offset == 0 ? header : new ArrayList<>());
        return r;
    }

    List<Map<String, Object>> visiblePosts(Predicate<Map<String, Object>> filter) {
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Map<String, Object> x = posts.get(i);
            User author = users.get(lng(x.get("uid")));
            if (author != null && author.darkUntil > now) continue;
            if (filter.test(x)) out.add(x);
        }
        return out;
    }

    List<Map<String, Object>> postsById(List<Long> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> x = post(id);
            if (x != null && status(x) >= 0) out.add(x);
        }
        return out;
    }

    /** Copies of the items with this user's favor/like flags set. */
    List<Object> withUser(List<?> items, User u) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            if (c.containsKey("fc") || intOf(c.get("cate")) == 201) {
                long id = lng(c.get("id"));
                c.put("favor", u != null && u.favors.containsKey(id));
                c.put("like", u != null && u.likes.contains(id));
            }
            out.add(c);
        }
        return out;
    }

    static boolean matches(Map<String, Object> x, String key, String... fields) {
        if (key == null || key.isEmpty()) return true;
        for (String f : fields) {
            if (str(x.get(f)).contains(key)) return true;
        }
        return false;
    }

    Map<String, Object> post(long id) {
        for (Map<String, Object> x : posts) {
            if (lng(x.get("id")) == id) return x;
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    User user(Req req) {
        return req.sesid == null || req.sesid.isEmpty() ? null : byToken.get(req.sesid);
    }

    boolean isAdmin(User u) {
        if (u == null) return false;
        for (Object a : list(data.get("admins"))) {
            if (u.identities.contains(str(a))) return true;
        }
        return false;
    }

    void addUser(User user, String identity) {
        users.put(user.uid, user);
        if (identity != null && !identity.isEmpty()) {
            user.identities.add(identity);
            byIdentity.put(identity, user);
        }
    }

    Map<String, Object> newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String ref = UUID.randomUUID().toString().replace("-", "");
        u.tokens.add(token);
        byToken.put(token, u);
        byRefToken.put(ref, u);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("uid", u.uid);
        t.put("token", token);
        t.put("ref_token", ref);
        t.put("name", u.name);
        t.put("avatar", u.avatar);
        return t;
    }

    /** "qq:<openid>", "wx:<code>" or "common:<username>"; null when the data names none. */
    static String identityOf(Map<String, Object> d) {
        String type = str(d.get("type"));
        if ("qq".equals(type) && !str(d.get("openid")).isEmpty()) return "qq:" + str(d.get("openid"));
        if (("wx".equals(type) || "weixin".equals(type))) {
            String id = !str(d.get("openid")).isEmpty() ? str(d.get("openid")) : str(d.get("code"));
            if (!id.isEmpty()) return "wx:" + id;
        }
        if ("common".equals(type) && !str(d.get("username")).isEmpty()) return "common:" + str(d.get("username"));
        return null;
    }

    static int authorizationOf(String identity) {
        return identity.startsWith("wx:") ? 11 : identity.startsWith("qq:") ? 15 : 0;
    }

    Object login(Req req) {
        Map<String, Object> d = map(parseJson(req.get("data", "")));
        String identity = identityOf(d);
        if (identity == null) return env(1, "登录信息不完整!", null);
        User u = byIdentity.get(identity);
        if (identity.startsWith("common:")) {
            if (u == null || u.password == null || !u.password.equalsIgnoreCase(str(d.get("password")))) {
                return env(1, "用户名或密码错误!", null);
            }
        } else if (u == null) {
            u = new User();
            u.uid = nextUid++;
            u.name = (identity.startsWith("qq:") ? "QQ用户" : "微信用户") + u.uid;
            u.avatar = "{host}/img/avatar3.png";
            addUser(u, identity);
        }
        int auth = authorizationOf(identity);
        if (auth > 0) u.authorizations.add(auth);
        // the login score task (action "login") is granted by the login itself
        for (Map<String, Object> task : maps(data.get("score_tasks"))) {
            if ("login".equals(str(task.get("action")))) grantTask(u, task, lng(task.get("id")));
        }
        return ok(newToken(u));
    }

    Object bind(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        String identity = identityOf(map(parseJson(req.get("data", ""))));
        if (identity == null || identity.startsWith("common:")) return env(1, "授权信息不完整!", null);
        User other = byIdentity.get(identity);
        if (other != null && other != u) return env(1, "该账号已绑定其他用户!", null);
        addUser(u, identity);
        u.authorizations.add(authorizationOf(identity));
        return ok("");
    }

    Object userTask(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        Map<String, Object> d = map(parseJson(req.get("data", "")));
        if ("user_cancel".equals(str(d.get("type")))) {
            users.remove(u.uid);
            for (String id : u.identities) byIdentity.remove(id);
            for (String t : u.tokens) byToken.remove(t);
            byRefToken.values().removeIf(x -> x == u);
            return ok("");
        }
        return env(1, "不支持的任务: " + str(d.get("type")), null);
    }

    Object userDetail(Req req) {
        User me = user(req);
        long id = req.num("id", me == null ? 0 : me.uid);
        User u = users.get(id);
        if (u == null) return id > 0 ? env(1, "用户不存在", null) : needLogin();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.uid);
        d.put("name", u.name);
        d.put("avatar", u.avatar);
        d.put("intro", u.intro);
        d.put("sex", 0);
        d.put("favor", u.favors.size());
        d.put("posts", visiblePosts(x -> lng(x.get("uid")) == u.uid && status(x) == 1).size());
        d.put("like", u.likes.size());
        if (u == me) {
            d.put("phone", "");
            d.put("old_id", 0);
            d.put("member_expiry", 0);
            d.put("member_level", 0);
            List<Integer> auth = new ArrayList<>(u.authorizations);
            d.put("authorization", auth);
        }
        return ok(d);
    }

    Object darkRoom(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        if (!isAdmin(u)) return env(1, "没有权限", null);
        User target = users.get(req.num("tuid", 0));
        if (target == null) return env(1, "用户不存在", null);
        target.darkUntil = System.currentTimeMillis() / 1000 + Math.max(0, req.num("time", 0));
        return ok("");
    }

    Object feedback(Req req) {
        String text = req.get("text", "").trim();
        if (text.length() < 2) return env(1, "反馈内容太短", null);
        Map<String, Object> f = new LinkedHashMap<>(req.q);
        User u = user(req);
        f.put("uid", u == null ? 0 : u.uid);
        feedback.add(f);
        return ok("");
    }

    // ---------------------------------------------------------------- favourites and posts

    Object buckets(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        return ok(new ArrayList<>(u.buckets.values()));
    }

    Object operateBucket(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        long id = req.num("id", 0);
        String action = req.get("action", "");
        if ("delete".equals(action)) {
            if (u.buckets.remove(id) == null) return env(1, "收藏夹不存在", null);
            // the bucket's favourites go with it
            for (Long pid : new ArrayList<>(u.favors.keySet())) {
                if (u.favors.get(pid)[0] != id) continue;
                u.favors.remove(pid);
                Map<String, Object> x = post(pid);
                if (x != null) x.put("fc", Math.max(0, lng(x.get("fc")) - 1));
            }
            return ok(id);
        }
        Map<String, Object> param = map(parseJson(req.get("param", "")));
        String name = str(param.get("name")).trim();
        if (name.isEmpty()) return env(1, "请输入收藏夹名称", null);
        Map<String, Object> bucket;
        if ("put".equals(action) || id <= 0) {
            bucket = new LinkedHashMap<>();
            bucket.put("id", nextBucketId++);
            bucket.put("param", "");
            u.buckets.put(lng(bucket.get("id")), bucket);
        } else {
            bucket = u.buckets.get(id);
            if (bucket == null) return env(1, "收藏夹不存在", null);
        }
        bucket.put("name", name);
        bucket.put("status", (int) parseLong(str(param.get("status")), 1));
        return ok(bucket.get("id"));
    }

    Object asyncFavor(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        long base = parseLong(req.get("base"), 0);
        List<Map<String, Object>> out = new ArrayList<>();
        long last = base;
        for (Map.Entry<Long, long[]> e : u.favors.entrySet()) {
            if (e.getValue()[1] <= base || out.size() >= 100) continue;
            Map<String, Object> x = post(e.getKey());
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("cid", e.getKey());
            f.put("bid", e.getValue()[0]);
            // the app's favour types: said 1, video 2, essay 8 (CacheDatabase.favorTypeOf)
            int cate = x == null ? 0 : intOf(x.get("cate"));
            f.put("type", cate == 101 ? 1 : cate == 102 ? 2 : cate == 103 ? 8 : 0);
            out.add(f);
            last = Math.max(last, e.getValue()[1]);
        }
        if (out.isEmpty()) return env(1, String.valueOf(base), null);
        return env(0, String.valueOf(last), out);
    }

    Object batch(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        Map<String, Object> d = map(parseJson(req.get("data", "")));
        for (Map.Entry<String, Object> e : d.entrySet()) {
            for (Object id : list(e.getValue())) {
                operatePost(req, u, lng(id), e.getKey(), "");
            }
        }
        return ok("");
    }

    Object operatePost(Req req, User u, long id, String action, String param) {
        if (u == null) return needLogin();
        Map<String, Object> x = post(id);
        if (x == null || status(x) < 0) return env(1, "动态不存在", null);
        switch (action) {
            case "favor": {
                long bid = parseLong(param, 0);
                if (bid > 0 && !u.buckets.containsKey(bid)) return env(1, "收藏夹不存在", null);
                if (!u.favors.containsKey(id)) x.put("fc", lng(x.get("fc")) + 1);
                u.favors.remove(id);
                u.favors.put(id, new long[]{bid, ++favorSeq});
                return ok("");
            }
            case "unfavor":
                if (u.favors.remove(id) != null) x.put("fc", Math.max(0, lng(x.get("fc")) - 1));
                return ok("");
            case "like":
                if (u.likes.add(id)) x.put("lc", lng(x.get("lc")) + 1);
                return ok("");
            case "unlike":
                if (u.likes.remove(id)) x.put("lc", Math.max(0, lng(x.get("lc")) - 1));
                return ok("");
            case "share":
                x.put("sc", lng(x.get("sc")) + 1);
                return ok("");
            case "report": {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", id);
                r.put("uid", u.uid);
                r.put("reason", param);
                reports.add(r);
                return ok("");
            }
            case "delete":
                if (!isAdmin(u) && lng(x.get("uid")) != u.uid) return env(1, "没有权限", null);
                x.put("_status", -1);
                return ok("");
            case "update_topic": {
                if (!isAdmin(u)) return env(1, "没有权限", null);
                long tid = parseLong(param, 0);
                Map<String, Object> t = find(topics, tid);
                if (tid > 0 && t == null) return env(1, "主题不存在", null);
                x.put("tid", tid);
                x.put("topic", t == null ? "" : str(t.get("name")));
                return ok("");
            }
            case "add_subject":
            case "remove_subject": {
                if (!isAdmin(u)) return env(1, "没有权限", null);
                long sid = parseLong(param, 0);
                Map<String, Object> s = find(subjects, sid);
                if (s == null) return env(1, "专题不存在", null);
                List<Object> list = new ArrayList<>(list(x.get("_subjects")));
                boolean had = longs(list).contains(sid);
                list.removeIf(o -> lng(o) == sid);
                if ("add_subject".equals(action)) list.add(sid);
                x.put("_subjects", list);
                long count = lng(s.get("count")) + ("add_subject".equals(action) ? (had ? 0 : 1) : (had ? -1 : 0));
                s.put("count", Math.max(0, count));
                return ok("");
            }
            default:
                return env(1, "不支持的操作: " + action, null);
        }
    }

    Object audit(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        if (!isAdmin(u)) return env(1, "没有权限", null);
        Map<String, Object> x = post(req.num("id", 0));
        if (x == null) return env(1, "动态不存在", null);
        String action = req.get("action", "");
        switch (action) {
            case "pass":
            case "accept":
            case "publish":
                x.put("_status", 1);
                break;
            case "refuse":
            case "reject":
                x.put("_status", 2);
                break;
            case "delete":
                x.put("_status", -1);
                break;
            default:
                return env(1, "不支持的操作: " + action, null);
        }
        long tid = req.num("tid", 0);
        Map<String, Object> t = find(topics, tid);
        if (t != null) {
            x.put("tid", tid);
            x.put("topic", str(t.get("name")));
        }
        Map<String, Object> d = map(parseJson(req.get("data", "")));
        if (d.containsKey("title")) x.put("title", str(d.get("title")));
        return ok("");
    }

    Object createSubject(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        String name = req.get("name", "").trim();
        if (name.isEmpty()) return env(1, "请输入专题名称", null);
        for (Map<String, Object> s : subjects) {
            if (name.equals(str(s.get("name")))) return env(1, "专题已存在", null);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", nextSubjectId++);
        s.put("name", name);
        s.put("avatar", req.get("avatar", "").isEmpty() ? "{host}/img/icon.png" : req.get("avatar"));
        s.put("text", req.get("text", ""));
        s.put("count", 0);
        s.put("fans_count", 0);
        s.put("fans", false);
        subjects.add(s);
        return ok(s);
    }

    static Map<String, Object> find(List<Map<String, Object>> items, long id) {
        for (Map<String, Object> x : items) {
            if (lng(x.get("id")) == id) return x;
        }
        return null;
    }

    // ---------------------------------------------------------------- score and pay

    Object taskDone(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        long tid = req.num("tid", 0);
        Map<String, Object> task = find(maps(data.get("score_tasks")), tid);
        if (task == null) return env(1, "任务不存在", null);
        return grantTask(u, task, tid);
    }

    /** Counts a score task done for the user, within the task's limit per interval. */
    Object grantTask(User u, Map<String, Object> task, long tid) {
        long now = System.currentTimeMillis() / 1000;
        long interval = lng(task.get("interval"));
        long max = lng(task.get("interval_num"));
        List<Long> times = u.taskTimes.computeIfAbsent(tid, k -> new ArrayList<>());
        if (interval > 0 && max > 0) {
            times.removeIf(t -> t <= now - interval);
            if (times.size() >= max) return env(1, "任务次数已用完，请稍后再来", null);
        }
        times.add(now);
        long score = lng(task.get("score"));
        u.score += score;
        log(u, score, str(task.get("name")));
        return ok(String.valueOf(u.score));
    }

    Object convert(Req req) {
        User u = user(req);
        if (u == null) return needLogin();
        Map<String, Object> goods = find(maps(data.get("score_goods")), req.num("gid", 0));
        if (goods == null) return env(2, "商品不存在", null);
        long price = lng(goods.get("score"));
        if (u.score < price) return env(1, "积分不足", null);
        u.score -= price;
        log(u, -price, "兑换 " + str(goods.get("name")));
        return ok(String.valueOf(u.score));
    }

    void log(User u, long val, String subject) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", u.scoreLog.size() + 1);
        e.put("cate", 61);
        e.put("create_at", System.currentTimeMillis() / 1000);
        e.put("val", val);
        e.put("subject", subject);
        u.scoreLog.add(e);
    }

    /** Creates an order and answers its pay parameters; the billing stand-ins never complete it. */
    Object payParams(Req req, String key) {
        User u = user(req);
        if (u == null) return needLogin();
        long gid = req.num("gid", 0);
        if (gid <= 0) return env(1, "商品不存在", null);
        String no = "SO" + System.currentTimeMillis() + orders.size();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("no", no);
        order.put("uid", u.uid);
        order.put("gid", gid);
        order.put("channel", key);
        order.put("paid", false);
        orders.add(order);
        Map<String, String> params = new LinkedHashMap<>();
        if ("alipay".equals(key)) {
            // The body holds only the order number, a fixed subject and the goods id, with no
            // signature. A real Alipay app-payment order string also carries the app id, the
            // method name, the business content and a signature.
            params.put("body", "out_trade_no=" + no + "&subject=member&goods_id=" + gid);
        } else if ("weixin".equals(key)) {
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("appid", req.get("appid", ""));
            // The partner id is a fixed word here, whereas WeChat Pay expects the merchant's own
            // id in this field.
            params.put("partnerid", "standin");
            params.put("prepayid", no);
            params.put("package", "Sign=WXPay");
            params.put("noncestr", nonce);
            params.put("timestamp", ts);
            // The sign here is the lowercase MD5 of the order number, nonce and timestamp joined
            // together. WeChat Pay's app sign instead covers the sorted key=value pairs of the
            // payment fields plus the merchant key.
            params.put("sign", md5(no + nonce + ts));
        } else {
            return env(1, "不支持的支付方式", null);
        }
        return ok(params);
    }

    // ---------------------------------------------------------------- widget, media, configs, data packs

    /** GET app/widget/{key}?mode=&param= : daily = the daily cards, favor (param uid:bucket) = that bucket's favourites, else the said posts. */
    Object widget(Req req, String key) {
        List<Map<String, Object>> said = new ArrayList<>();
        if ("daily".equals(key)) {
            for (Object o : list(data.get("daily"))) said.add(map(o));
        } else if ("favor".equals(key)) {
            String[] p = req.get("param", "").split(":");
            User u = users.get(parseLong(p[0], 0));
            long bid = p.length > 1 ? parseLong(p[1], 0) : 0;
            if (u != null) {
                for (Map.Entry<Long, long[]> e : u.favors.entrySet()) {
                    Map<String, Object> x = post(e.getKey());
                    if (x != null && status(x) >= 0 && e.getValue()[0] == bid) said.add(x);
                }
            }
        } else {
            said = visiblePosts(x -> status(x) == 1 && intOf(x.get("cate")) == 101);
        }
        if (said.isEmpty()) return env(1, "暂无内容", null);
        Map<String, Object> pick;
        if ("random".equals(req.get("mode", "random"))) {
            pick = said.get((int) (Math.random() * said.size()));
        } else {
            String ck = key + ":" + req.get("param", "");
            int i = widgetCursor.merge(ck, 1, Integer::sum) - 1;
            pick = said.get(i % said.size());
        }
        Map<String, Object> d = new LinkedHashMap<>();
        List<Object> icons = list(pick.get("icons"));
        d.put("icon", icons.isEmpty() ? str(pick.get("icon")) : str(map(icons.get(0)).get("url")));
        d.put("text", str(pick.get("title")));
        return ok(d);
    }

    Object media(Req req, String kind) {
        List<Object> all = list(map(data.get("media")).get(kind));
        int size = (int) Math.max(1, req.num("size", 1));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out.isEmpty() ? env(1, "暂无广告", null) : ok(out);
    }

    Object configCheck(Req req) {
        Map<String, Object> held = map(parseJson(req.get("data", "")));
        Map<String, Object> server = map(map(data.get("configs")).get(req.get("type", "")));
        Map<String, String> changed = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : server.entrySet()) {
            String ver = str(map(e.getValue()).get("ver"));
            if (held.containsKey(e.getKey()) && !ver.equals(str(held.get(e.getKey())))) changed.put(e.getKey(), ver);
        }
        return ok(changed);
    }

    Object obbVersions(Req req) {
        Map<String, Object> held = map(parseJson(req.get("data", "")));
        Map<String, Object> packs = map(data.get("obb"));
        Map<String, Long> newer = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : held.entrySet()) {
            Map<String, Object> pack = map(packs.get(e.getKey()));
            if (!pack.isEmpty() && lng(pack.get("v")) > lng(e.getValue())) newer.put(e.getKey(), lng(pack.get("v")));
        }
        return ok(newer);
    }

    /** GET {base}{a}/obb_data/{b}?v=&appcode= : the raw JSON of data pack a_b. */
    Reply obbFile(Req req, String p) {
        String key = p.replaceFirst("/obb_data/", "_");
        Map<String, Object> pack = map(map(data.get("obb")).get(key));
        if (pack.isEmpty()) return Reply.text(404, "text/plain", "no such data pack");
        return Reply.json(pack.get("data"), req.host);
    }

    /** GET app/template/data?id=&type=&md5= : a bare PosterBean (no envelope), as DrawingDataLoader reads it. */
    Reply template(Req req) {
        long id = req.num("id", 0);
        for (Object o : list(data.get("templates"))) {
            Map<String, Object> t = map(o);
            if (lng(t.get("id")) != id) continue;
            String doc = Json.write(t.get("doc"), req.host);
            Map<String, Object> bean = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : t.entrySet()) {
                if (!e.getKey().equals("doc")) bean.put(e.getKey(), e.getValue());
            }
            bean.put("m", md5(doc));
            bean.put("d", doc);
            bean.put("u", System.currentTimeMillis() / 1000);
            return Reply.json(bean, req.host);
        }
        return Reply.text(404, "text/plain", "no such template");
    }

    // ---------------------------------------------------------------- web pages

    static final Map<String, String> PAGE_TITLES = new HashMap<>();

    static {
        PAGE_TITLES.put("faq", "常见问题");
        PAGE_TITLES.put("download", "下载应用");
        PAGE_TITLES.put("appointment", "预约");
        PAGE_TITLES.put("declaration", "声明");
        PAGE_TITLES.put("children_sprivacy", "儿童隐私保护指引");
        PAGE_TITLES.put("privacy", "隐私政策");
        PAGE_TITLES.put("privacy_list", "个人信息收集清单");
        PAGE_TITLES.put("share_sdk", "第三方SDK列表");
        PAGE_TITLES.put("icp_agreement", "会员服务协议");
        PAGE_TITLES.put("widget", "桌面小组件");
        PAGE_TITLES.put("user_agreement", "用户协议");
        PAGE_TITLES.put("cancel_agreement", "注销协议");
    }

    Reply page(Req req, String p) {
        String name = p.substring(p.lastIndexOf('/') + 1).replace(".html", "");
        String title;
        StringBuilder body = new StringBuilder();
        if (name.equals("posts") || name.equals("share")) {
            Map<String, Object> x = post(req.num("id", 0));
            if (x == null || status(x) < 0) {
                return Reply.text(404, "text/html; charset=utf-8", html("内容不存在", "<p>内容不存在或已删除。</p>", false));
            }
            User u = user(req);
            if (u != null) {
                u.history.remove((Long) lng(x.get("id")));
                u.history.add(lng(x.get("id")));
            }
            x.put("ll", lng(x.get("ll")) + 1);
            title = str(x.get("title"));
            body.append("<h1>").append(esc(title)).append("</h1>");
            body.append("<p class=\"meta\">").append(esc(str(x.get("name")))).append("</p>");
            if (!str(x.get("icon")).isEmpty()) body.append("<img src=\"").append(esc(str(x.get("icon")))).append("\">");
            for (Object i : list(x.get("icons"))) body.append("<img src=\"").append(esc(str(map(i).get("url")))).append("\">");
            body.append(str(x.get("_content")).isEmpty() ? "<p>" + esc(title) + "</p>" : str(x.get("_content")));
        } else {
            title = PAGE_TITLES.getOrDefault(name, name);
            body.append("<h1>").append(esc(title)).append("</h1>");
            body.append("<p>本页由本地替身服务提供，正式内容只在应用自己的服务器上。</p>");
        }
        Reply r = Reply.text(200, "text/html; charset=utf-8",
                html(title, body.toString().replace("{host}", req.host), "1".equals(req.get("night"))));
        return r;
    }

    static String html(String title, String body, boolean night) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;padding:16px;"
                + (night ? "background:#222;color:#ddd;" : "") + "}img{max-width:100%}.meta{color:#888}</style></head><body>"
                + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> ok(Object data) {
        return env(0, "ok", data);
    }

    static Map<String, Object> needLogin() {
        return env(CODE_LOGIN, "请登陆后操作!", null);
    }

    static Object parseJson(String s) {
        try {
            return s == null || s.isEmpty() ? null : Json.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object x : list(o)) out.add(map(x));
        return out;
    }

    static Map<String, Object> copy(Map<String, Object> m) {
        return new LinkedHashMap<>(m);
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    static long lng(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        return parseLong(o == null ? null : String.valueOf(o), 0);
    }

    /** Post state: 1 published, 0 waiting for review, 2 refused, -1 deleted (published when not given). */
    static int status(Map<String, Object> x) {
        return x.containsKey("_status") ? intOf(x.get("_status")) : 1;
    }

    static int intOf(Object o) {
        return (int) lng(o);
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static Set<Long> longs(Object o) {
        Set<Long> out = new LinkedHashSet<>();
        for (Object x : list(o)) out.add(lng(x));
        return out;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal JSON reader and writer (objects, arrays, strings, numbers, true/false/null). */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw new IllegalArgumentException("trailing data at " + j.i);
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + start);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            return Long.parseLong(n);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        /** Writes value; map keys starting with "_" are left out and "{host}" in strings becomes host. */
        static String write(Object v, String host) {
            StringBuilder b = new StringBuilder();
            write(b, v, host);
            return b.toString();
        }

        static void write(StringBuilder b, Object v, String host) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    String k = String.valueOf(e.getKey());
                    if (k.startsWith("_")) continue;
                    if (!first) b.append(',');
                    first = false;
                    quote(b, k);
                    b.append(':');
                    write(b, e.getValue(), host);
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o, host);
                }
                b.append(']');
            } else if (v instanceof Double) {
                double d = (Double) v;
                b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, host == null ? String.valueOf(v) : String.valueOf(v).replace("{host}", host));
            }
        }

        static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
