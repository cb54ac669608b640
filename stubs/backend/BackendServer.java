// Stand-in for the app's backend (Contacts.url_api on api.app.example) and its object-storage upload host
// (Contacts.aliyuncs): an in-memory HTTP server on the JDK's com.sun.net.httpserver, seeded from /backend/data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves /api/... in the app's envelope {"code","msg","data"} ("1000" ok, "1001" refused with a message,
 * "1002" no valid "Authorization: Bearer token") and the upload host at /upload/ (form POST stores a file under
 * its key after checking the oss/auth policy and signature; GET /upload/KEY serves it). State lives in memory.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final String ACCESS_ID = "ancient-local", SECRET = "ancient-local-secret";
    /** Calls that work without a logged-in user; every other call answers "1002" without one. */
    private static final Set<String> PUBLIC = new LinkedHashSet<>(Arrays.asList("auth/sms", "auth/login", "auth/wechat",
            "common/city", "common/version", "oss/auth", "ads/items", "user_info/recommend", "user_info/nearby",
            "user_info/god", "user_info/category", "user_info/goods", "v10/goods/agent/category", "v10/goods/agent"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final JsonObject seed;
    private final Map<String, JsonObject> regions = new LinkedHashMap<>(); // area_code -> node
    private final Map<String, String> parents = new LinkedHashMap<>();   // area_code -> parent area_code, in data order
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // app users by no
    private final Map<String, String> tokens = new LinkedHashMap<>();   // token -> user no, oldest first
    private final Map<String, String[]> sms = new HashMap<>();          // mobile -> {code, expiry millis}
    private final Map<String, byte[]> objects = new LinkedHashMap<>();  // uploaded key -> content
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private int nextNo = 20001, nextId = 1;
    private static BackendServer running; // the one start() gave in this class loader

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) in = new FileInputStream("stubs/backend/data.json");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        indexRegions(seed.getAsJsonArray("regions"), "0");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Returns the server started earlier by this class loader (test classes that share a sandbox share its
     * Contacts, so they share the server it points at); otherwise starts on a free loopback port (the one of an
     * earlier start in this JVM when it is still free, so that an already loaded Contacts keeps working). Sets
     * ancient.api / ancient.upload for Contacts.
     */
    public static synchronized BackendServer start() {
        if (running != null) return start(running);
        String earlier = System.getProperty("ancient.api", "");
        Matcher m = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/$").matcher(earlier);
        if (m.find()) {
            try {
                return running = start(Integer.parseInt(m.group(1)));
            } catch (UncheckedIOException busy) {
                // taken by something else: fall back to any free port
            }
        }
        return running = start(0);
    }

    public static BackendServer start(int port) {
        try {
            return start(new BackendServer(port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BackendServer start(BackendServer server) {
        System.setProperty("ancient.api", server.base);
        System.setProperty("ancient.upload", server.base + "upload/");
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Base URL, e.g. http://127.0.0.1:PORT/ (API under api/, upload host under upload/). */
    public String url() {
        return base;
    }

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        String[] code = sms.get(mobile);
        return code == null ? null : code[0];
    }

    /** The newest valid token of the user (by mobile, no or WeChat code), or null. */
    public synchronized String token(String user) {
        JsonObject u = find(user);
        String last = null;
        for (Map.Entry<String, String> e : tokens.entrySet())
            if (u != null && e.getValue().equals(u.get("no").getAsString())) last = e.getKey();
        return last;
    }

    /**
     * A copy of an app user's record (by mobile, no or WeChat code), or null: no, mobile, wechat, role, vip, money,
     * nick_name, gender, province, city, county (codes), birthday, height, weight, personality, thumb_img (key),
     * is_real, im_id, im_token, device, device_id, files [{type,key}], agent [goods ids], addresses [addr/list items].
     */
    public synchronized JsonObject user(String user) {
        JsonObject u = find(user);
        return u == null ? null : u.deepCopy();
    }

    /** What the app sent, in order: kind "feedback", "report", "article" or "scan". */
    public synchronized List<JsonObject> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    /** Files uploaded to the upload host, by key. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(objects);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in running at " + server.base);
        System.out.println("Set before Contacts loads: -Dancient.api=" + server.base + " -Dancient.upload=" + server.base + "upload/");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()), p, files);
            } else if (path.startsWith("/api/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                JsonObject reply;
                synchronized (this) {
                    reply = api(path.substring("/api/".length()), p, token);
                }
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange ex, String key, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            byte[] data;
            synchronized (this) {
                data = objects.get(key);
            }
            if (data == null && key.startsWith("seed/")) data = picture(key);
            if (data == null) send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, URLConnection.guessContentTypeFromName(key), data);
            return;
        }
        String k = p.get("key");
        byte[] file = files.get("file");
        String refused = k == null || k.isEmpty() || file == null ? "key and file are required"
                : !ACCESS_ID.equals(p.get("OSSAccessKeyId")) ? "InvalidAccessKeyId"
                : p.get("policy") == null || !sign(p.get("policy")).equals(p.get("signature")) ? "SignatureDoesNotMatch"
                : policyRefuses(p.get("policy"), k);
        if (refused != null) {
            // Refusals are sent as a 403 whose body is only the plain-text error code, such as
            // "InvalidAccessKeyId" or "Policy expired", whereas the object-storage service this
            // host imitates answers with an XML error document.
            send(ex, 403, "text/plain", refused.getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            objects.put(k, file);
        }
        String status = p.getOrDefault("success_action_status", "");
        // A 201 status is answered here with an empty body, unlike the imitated object-storage
        // service, which returns an XML document describing the stored object when
        // success_action_status is 201.
        send(ex, status.equals("200") || status.equals("201") ? Integer.parseInt(status) : 204, null, new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to p. */
    private static void multipart(byte[] b, String type, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(b, sep, 0); i >= 0; ) {
            int start = i + sep.length, head = indexOf(b, blank, start);
            int next = head < 0 ? -1 : indexOf(b, sep, head + 4);
            if (next < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            if (name != null && filename != null) files.put(name, value);
            else if (name != null) p.put(name, new String(value, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    /** A refused request: answered with code "1001" and this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private JsonObject api(String path, Map<String, String> p, String token) {
        JsonObject me = users.get(tokens.get(token));
        if (me == null && !PUBLIC.contains(path)) return envelope("1002", "请先登录", null);
        try {
            return call(path, p, me, token);
        } catch (Refused e) {
            return envelope("1001", e.getMessage(), null);
        }
    }

    private JsonObject call(String path, Map<String, String> p, JsonObject me, String token) {
        switch (path) {
            case "auth/sms": {
                String mobile = need(p, "mobile");
                if (!mobile.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000)});
                System.out.println("[backend] SMS code for " + mobile + ": " + code);
                return ok("验证码已发送", null);
            }
            case "auth/login": {
                String mobile = need(p, "mobile"), code = need(p, "code");
                String[] sent = sms.get(mobile);
                if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis())
                    throw new Refused("验证码错误或已过期");
                sms.remove(mobile);
                JsonObject u = find(mobile);
                return ok("登录成功", login(u != null ? u : newUser(mobile, "", "用户" + mobile.substring(7)), p));
            }
            case "auth/wechat": {
                String code = need(p, "wx_code");
                JsonObject u = find(code);
                return ok("登录成功", login(u != null ? u : newUser("", code, "微信用户" + nextNo), p));
            }
            case "auth/logout":
                tokens.remove(token);
                return ok("退出成功", null);
            case "user_info/info":
                return ok("ok", o("mobile", me.get("mobile"), "role", me.get("role"), "is_real", me.get("is_real")));
            case "profile/edit":
                editProfile(me, p);
                return ok(p.isEmpty() ? "ok" : "修改成功", profile(me));
            case "oss/auth": {
                String dir = "app/" + LocalDate.now().toString().replace("-", "") + "/";
                String policy = Base64.getEncoder().encodeToString(gson.toJson(o("expiration", Instant.now().plusSeconds(3600).toString(),
                        "conditions", new Object[]{new Object[]{"starts-with", "$key", dir}})).getBytes(StandardCharsets.UTF_8));
                return ok("ok", o("policy", policy, "accessid", ACCESS_ID, "signature", sign(policy), "dir", dir));
            }
            case "user_info/upload": {
                JsonArray files = fileList(need(p, "files"));
                for (JsonElement f : files) me.getAsJsonArray("files").add(f);
                return ok("上传成功", me.getAsJsonArray("files"));
            }
            case "files/delete": {
                List<String> keys = Arrays.asList(need(p, "key").split(","));
                JsonArray left = new JsonArray();
                for (JsonElement f : me.getAsJsonArray("files"))
                    if (!keys.contains(f.getAsJsonObject().get("key").getAsString())) left.add(f);
                if (left.size() == me.getAsJsonArray("files").size()) throw new Refused("文件不存在");
                me.add("files", left);
                keys.forEach(objects::remove);
                return ok("删除成功", left);
            }
            case "addr/list": {
                JsonArray list = new JsonArray();
                for (JsonElement a : me.getAsJsonArray("addresses"))
                    if (a.getAsJsonObject().get("is_default").getAsInt() == 1) list.add(a);
                for (JsonElement a : me.getAsJsonArray("addresses"))
                    if (a.getAsJsonObject().get("is_default").getAsInt() != 1) list.add(a);
                return ok("ok", list);
            }
            case "addr/save":
                return ok("保存成功", saveAddress(me, p));
            case "addr/delete": {
                JsonObject a = address(me, need(p, "addr_id"));
                me.getAsJsonArray("addresses").remove(a);
                return ok("删除成功", null);
            }
            case "common/city": {
                String city = p.getOrDefault("city", "0");
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : parents.entrySet())
                    if (e.getValue().equals(city)) list.add(o("area_code", e.getKey(), "fullname", regions.get(e.getKey()).get("fullname")));
                return ok("ok", list);
            }
            case "feedback/add":
                return ok("反馈成功，感谢您的意见", receive("feedback", me, "note", need(p, "note"),
                        "file_image", keys(Arrays.asList(p.getOrDefault("file_image", "").split(",")))));
            case "report/create":
                return ok("举报已提交，我们会尽快处理", receive("report", me, "content", need(p, "content"),
                        "files", fileList(p.getOrDefault("files", "")), "fid", p.get("fid"), "relation", p.get("relation")));
            case "article/create": {
                String goods = p.getOrDefault("goods_id", "");
                if (!goods.isEmpty()) goods(goods);
                else if (p.getOrDefault("files", "").isEmpty()) throw new Refused("请选择要发布的商品或图片");
                return ok("发布成功", receive("article", me, "note", need(p, "note"), "type", p.get("type"), "cid", p.get("cid"),
                        "goods_id", goods, "files", goods.isEmpty() ? fileList(p.get("files")) : new JsonArray()));
            }
            case "scan/code": {
                String sign = need(p, "sign");
                for (JsonObject s : received.getOrDefault("scan", new ArrayList<>()))
                    if (s.get("sign").getAsString().equals(sign)) throw new Refused("二维码已失效");
                return ok("登录确认成功", receive("scan", me, "sign", sign));
            }
            case "user_info/recommend":
            case "user_info/nearby":
            case "user_info/god":
                return ok("ok", feed(path.substring("user_info/".length()), p));
            case "ads/items": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("ads")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (ad.get("group").getAsString().equals(p.getOrDefault("group", "1")))
                        list.add(o("files", o("key", link(ad.get("key").getAsString())), "scene", ad.get("scene"),
                                "fid", ad.get("fid"), "sales_id", ad.get("sales_id"), "url", ad.get("url")));
                }
                return ok("ok", list);
            }
            case "user_info/category": {
                JsonArray list = new JsonArray();
                for (JsonObject c : categoriesOf(p.getOrDefault("user_no", "")))
                    list.add(o("category", o("id", c.get("id").getAsString(), "name", c.get("name"))));
                return ok("ok", list);
            }
            case "user_info/goods": {
                String no = p.getOrDefault("user_no", ""), cid = p.getOrDefault("cid1", "");
                return ok("ok", page(goodsOf(no).filter(g -> cid.isEmpty() || g.get("cid").getAsString().equals(cid))
                        .map(g -> o("goods_id", g.get("id").getAsString(), "name", g.get("name"), "price", g.get("price"),
                                "thumb", links(g.getAsJsonArray("thumb")), "user_no", no, "unit", g.get("unit"))), p));
            }
            case "v10/goods/agent/category": {
                JsonArray list = new JsonArray();
                stream(seed.getAsJsonArray("categories")).forEach(c -> list.add(o("id", c.get("id"), "name", c.get("name"),
                        "parent_id", c.get("parent_id"), "list_img", link(c.get("list_img").getAsString()))));
                return ok("ok", list);
            }
            case "v10/goods/agent": {
                Set<Integer> mine = agents(me);
                String cate = p.getOrDefault("cate", "0"), type = p.getOrDefault("type", "1");
                Comparator<JsonObject> order = Comparator.comparingDouble(g -> g.get(type.equals("3") || type.equals("4") ? "bonus" : "price").getAsDouble());
                Stream<JsonObject> goods = stream(seed.getAsJsonArray("goods"))
                        .filter(g -> cate.isEmpty() || cate.equals("0") || g.get("cid").getAsString().equals(cate))
                        .filter(g -> !type.equals("5") || mine.contains(g.get("id").getAsInt()))
                        .filter(g -> !type.equals("6") || !mine.contains(g.get("id").getAsInt()));
                if (!type.equals("5") && !type.equals("6")) goods = goods.sorted(type.equals("2") || type.equals("4") ? order.reversed() : order);
                return ok("ok", page(goods.map(g -> o("id", g.get("id"), "name", g.get("name"), "thumb", link(g.getAsJsonArray("thumb").get(0).getAsString()),
                        "price", g.get("price"), "bonus", g.get("bonus"), "is_agent", mine.contains(g.get("id").getAsInt()))), p));
            }
            case "v10/goods/agent/act":
            case "v10/goods/agent/cancel": {
                int id = goods(need(p, "goods_id")).get("id").getAsInt();
                boolean act = path.endsWith("act");
                if (agents(me).contains(id) == act) throw new Refused(act ? "您已代理该商品" : "您未代理该商品");
                JsonArray agent = new JsonArray();
                agents(me).stream().filter(g -> g != id).forEach(agent::add);
                if (act) agent.add(id);
                me.add("agent", agent);
                return ok(act ? "代理成功" : "已取消代理", null);
            }
            case "common/version": {
                JsonObject v = seed.getAsJsonObject("version");
                return ok("ok", o("version", v.get("version"), "url", link(v.get("url").getAsString())));
            }
            default:
                throw new Refused("未知接口 " + path);
        }
    }

    private static JsonObject envelope(String code, String msg, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        env.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return env;
    }

    private static JsonObject ok(String msg, Object data) {
        return envelope("1000", msg, data);
    }

    /** A JSON object from name/value pairs. */
    private JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            obj.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return obj;
    }

    private static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new Refused("缺少参数 " + name);
        return v.trim();
    }

    private static Stream<JsonObject> stream(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list.stream();
    }

    /** Page "page" (from 1) of PAGE_SIZE items. */
    private static JsonArray page(Stream<JsonObject> items, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1));
        JsonArray out = new JsonArray();
        items.skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(out::add);
        return out;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** A stored key as a URL on the upload host. */
    private String link(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? key : base + "upload/" + key;
    }

    private JsonArray links(JsonArray keys) {
        JsonArray out = new JsonArray();
        keys.forEach(k -> out.add(link(k.getAsString())));
        return out;
    }

    // ---------------------------------------------------------------- users

    private JsonObject find(String id) {
        for (JsonObject u : users.values())
            if (id != null && !id.isEmpty() && (id.equals(u.get("mobile").getAsString()) || id.equals(u.get("no").getAsString())
                    || id.equals(u.get("wechat").getAsString()))) return u;
        return null;
    }

    private JsonObject newUser(String mobile, String wechat, String nick) {
        String no = String.valueOf(nextNo++);
        JsonObject u = o("no", no, "mobile", mobile, "wechat", wechat, "role", "1", "vip", "0", "money", "0.00", "nick_name", nick,
                "gender", 0, "province", "", "city", "", "county", "", "birthday", "", "height", "", "weight", "", "personality", "",
                "thumb_img", "", "is_real", "0", "im_id", "im" + no, "im_token", hex(16), "device", "", "device_id", "",
                "files", new JsonArray(), "agent", new JsonArray(), "addresses", new JsonArray());
        users.put(no, u);
        return u;
    }

    private JsonObject login(JsonObject u, Map<String, String> p) {
        if (p.containsKey("device")) u.addProperty("device", p.get("device"));
        if (p.containsKey("device_id")) u.addProperty("device_id", p.get("device_id"));
        String token = hex(16);
        tokens.put(token, u.get("no").getAsString());
        return o("token", token, "no", u.get("no"), "vip", u.get("vip"), "role", u.get("role"), "nick_name", u.get("nick_name"),
                "money", u.get("money"), "thumb", link(u.get("thumb_img").getAsString()), "im_id", u.get("im_id"),
                "im_token", u.get("im_token"), "mobile", u.get("mobile"));
    }

    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    private void editProfile(JsonObject me, Map<String, String> p) {
        if (p.containsKey("nick_name") && need(p, "nick_name").length() > 16) throw new Refused("昵称不能超过16个字");
        if (p.containsKey("gender") && !p.get("gender").matches("[12]")) throw new Refused("性别不正确");
        for (String n : new String[]{"height", "weight"})
            if (p.containsKey(n) && !p.get(n).matches("\\d{1,3}")) throw new Refused("输入的必须是整数哦");
        if (p.containsKey("personality") && p.get("personality").length() > 60) throw new Refused("签名不能超过60个字");
        if (p.containsKey("birthday")) {
            try {
                if (LocalDate.parse(p.get("birthday")).isAfter(LocalDate.now())) throw new Refused("生日不正确");
            } catch (java.time.format.DateTimeParseException e) {
                throw new Refused("生日格式应为 yyyy-MM-dd");
            }
        }
        if (p.containsKey("province") || p.containsKey("city") || p.containsKey("county"))
            area(p.get("province"), p.get("city"), p.get("county"));
        if (p.containsKey("thumb_img") && !objects.containsKey(p.get("thumb_img"))) throw new Refused("头像未上传");
        for (String n : new String[]{"nick_name", "height", "weight", "personality", "birthday", "province", "city", "county", "thumb_img"})
            if (p.containsKey(n)) me.addProperty(n, p.get(n).trim());
        if (p.containsKey("gender")) me.addProperty("gender", Integer.parseInt(p.get("gender")));
    }

    private JsonObject profile(JsonObject me) {
        String address = Stream.of("province", "city", "county").map(n -> regions.get(me.get(n).getAsString()))
                .filter(r -> r != null).map(r -> r.get("fullname").getAsString()).collect(Collectors.joining(" "));
        return o("nick_name", me.get("nick_name"), "no", me.get("no"), "gender", me.get("gender"), "address", address,
                "birthday", me.get("birthday"), "height", me.get("height"), "weight", me.get("weight"), "personality", me.get("personality"),
                "thumb_img", link(me.get("thumb_img").getAsString()), "vip", me.get("vip"));
    }

    /** The region nodes of a province/city/county code chain; refuses unknown or mismatched codes. */
    private JsonObject[] area(String province, String city, String county) {
        if (province == null || city == null || county == null || !"0".equals(parents.get(province))
                || !province.equals(parents.get(city)) || !city.equals(parents.get(county))) throw new Refused("所在地区不正确");
        return new JsonObject[]{regions.get(province), regions.get(city), regions.get(county)};
    }

    private void indexRegions(JsonArray nodes, String parent) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            String code = node.get("area_code").getAsString();
            regions.put(code, node);
            parents.put(code, parent);
            if (node.has("children")) indexRegions(node.getAsJsonArray("children"), code);
        }
    }

    private JsonObject address(JsonObject me, String id) {
        for (JsonElement a : me.getAsJsonArray("addresses"))
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) return a.getAsJsonObject();
        throw new Refused("地址不存在");
    }

    private JsonObject saveAddress(JsonObject me, Map<String, String> p) {
        String name = need(p, "addr_name"), mobile = need(p, "addr_mobile"), detail = need(p, "address");
        if (!mobile.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
        JsonObject[] area = area(p.get("province"), p.get("city"), p.get("county"));
        boolean edit = p.containsKey("addr_id") && !p.get("addr_id").isEmpty();
        JsonObject a = edit ? address(me, p.get("addr_id")) : o("id", String.valueOf(nextId++));
        int isDefault = "1".equals(p.get("is_default")) ? 1 : 0;
        if (isDefault == 1) me.getAsJsonArray("addresses").forEach(x -> x.getAsJsonObject().addProperty("is_default", 0));
        a.addProperty("name", name);
        a.addProperty("mobile", mobile);
        String[] levels = {"province", "city", "county"};
        for (int i = 0; i < 3; i++) {
            a.addProperty(levels[i] + "_name", area[i].get("fullname").getAsString());
            a.addProperty(levels[i] + "_short", area[i].get("name").getAsString());
            a.addProperty(levels[i] + "_code", area[i].get("area_code").getAsString());
        }
        a.addProperty("address", detail);
        a.addProperty("is_default", isDefault);
        if (!edit) me.getAsJsonArray("addresses").add(a);
        return a;
    }

    /** Records what the app sent under kind, with the sender's no and an id. */
    private JsonObject receive(String kind, JsonObject me, Object... kv) {
        JsonObject item = o(kv);
        item.addProperty("id", nextId++);
        item.addProperty("user_no", me.get("no").getAsString());
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        return item;
    }

    /** Uploaded keys; refuses any key the upload host has not received. */
    private JsonArray keys(List<String> keys) {
        JsonArray out = new JsonArray();
        for (String k : keys) {
            if (k.trim().isEmpty()) continue;
            if (!objects.containsKey(k.trim())) throw new Refused("文件未上传：" + k.trim());
            out.add(k.trim());
        }
        if (out.size() == 0) throw new Refused("请选择上传的图片");
        return out;
    }

    /** The "files" parameter: Base64 of a JSON array of {"type","key"}, every key uploaded. */
    private JsonArray fileList(String base64) {
        JsonArray files;
        try {
            files = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused("files 格式不正确");
        }
        List<String> keys = new ArrayList<>();
        files.forEach(f -> keys.add(f.getAsJsonObject().get("key").getAsString()));
        keys(keys);
        return files;
    }

    // ---------------------------------------------------------------- feeds and goods

    private JsonArray feed(String kind, Map<String, String> p) {
        double lon = parse(p.get("lon")), lat = parse(p.get("lat"));
        boolean located = !Double.isNaN(lon) && !Double.isNaN(lat);
        String gender = p.getOrDefault("gender", "");
        Stream<JsonObject> people = stream(seed.getAsJsonArray("users"))
                .filter(u -> !kind.equals("god") || gender.isEmpty() || u.get("gender").getAsString().equals(gender));
        people = kind.equals("nearby") && located ? people.sorted(Comparator.comparingDouble(u -> km(u, lon, lat)))
                : people.sorted(Comparator.comparingInt((JsonObject u) -> u.get("vip").getAsInt()).reversed());
        return page(people.map(u -> {
            LocalDate born = LocalDate.parse(u.get("birthday").getAsString());
            JsonArray files = new JsonArray();
            u.getAsJsonArray("files").forEach(k -> files.add(o("key", link(k.getAsString()))));
            JsonArray cats = new JsonArray();
            categoriesOf(u.get("no").getAsString()).forEach(c -> cats.add(o("category", o("id", c.get("id").getAsString(), "name", c.get("name")))));
            JsonObject info = o("user_real", u.has("is_real") ? o("is_real", u.get("is_real")) : JsonNull.INSTANCE,
                    "active", u.get("active"), "zodiac", zodiac(born), "distance", located ? String.format("%.2f", km(u, lon, lat)) : "",
                    "age", Period.between(born, LocalDate.now()).getYears(), "files", files, "default_cover", link(u.get("default_cover").getAsString()));
            JsonObject item = o("no", u.get("no"), "thumb_img", link(u.get("thumb_img").getAsString()), "vip", u.get("vip"),
                    "nick_name", u.get("nick_name"), "gender", u.get("gender"), "user_category", cats);
            if (kind.equals("nearby")) info.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
            else item.add("user_info", info);
            return item;
        }), p);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km from (lon, lat) to the user. */
    private static double km(JsonObject u, double lon, double lat) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(u.get("lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(u.get("lon").getAsDouble() - lon);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String zodiac(LocalDate d) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int m = d.getMonthValue() - 1;
        return names[d.getDayOfMonth() >= starts[m] ? m + 1 : m];
    }

    private JsonObject goods(String id) {
        return stream(seed.getAsJsonArray("goods")).filter(g -> g.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Refused("商品不存在"));
    }

    private Set<Integer> agents(JsonObject me) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (me != null) me.getAsJsonArray("agent").forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    /** A user's goods: the seed goods they own, then the goods an app user agents. */
    private Stream<JsonObject> goodsOf(String no) {
        Set<Integer> agented = agents(users.get(no));
        return stream(seed.getAsJsonArray("goods")).filter(g -> g.get("user_no").getAsString().equals(no) || agented.contains(g.get("id").getAsInt()));
    }

    private List<JsonObject> categoriesOf(String no) {
        Set<String> ids = goodsOf(no).map(g -> g.get("cid").getAsString()).collect(Collectors.toCollection(LinkedHashSet::new));
        return stream(seed.getAsJsonArray("categories")).filter(c -> ids.contains(c.get("id").getAsString())).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- upload host

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Why the policy refuses this key (expired, or the key outside its dir), or null. */
    private static String policyRefuses(String policy, String key) {
        JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (Instant.parse(json.get("expiration").getAsString()).isBefore(Instant.now())) return "Policy expired";
        for (JsonElement c : json.getAsJsonArray("conditions")) {
            JsonArray rule = c.getAsJsonArray();
            // Only the expiration and "starts-with" conditions on the key are checked; every other
            // policy condition, such as a content-length range, is ignored in this stub, while the
            // imitated object-storage service enforces them.
            if (rule.get(0).getAsString().equals("starts-with") && !key.startsWith(rule.get(2).getAsString()))
                return "Key must start with " + rule.get(2).getAsString();
        }
        return null;
    }

    /** A PNG for a seed image key (the data file names images it has no bytes for): a tile coloured by the key. */
    private static byte[] picture(String key) {
        try {
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.35f, 0.85f));
            g.fillRect(0, 0, 300, 300);
            g.setColor(Color.WHITE);
            g.fillOval(100, 100, 100, 100);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
