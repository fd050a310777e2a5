/* Stand-in for the app's HTTP backend (https://api.example/api/v1/): a small real server on 127.0.0.1
 * (JDK HttpServer + Gson). State lives in memory, loaded from the class path resource /backend-data.json;
 * replies are computed from that state and the request. Also serves lesson files (/files/), images
 * (/img/, /uploads/) and H5 pages (/h5/) under its own address. SMS codes go to an outbox file. */
package yuanke.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;

/**
 * Every request runs through route, and api calls get one parameter map built from the query
 * string, a JSON object body or multipart text fields (the first file part is kept apart), then
 * call runs while holding this object's lock, the same lock page takes, so the in-memory maps are
 * never changed by two requests at once. Except for token and config, a call needs an
 * authentication header carrying an access token from token, whose MD5 sign is checked against the
 * app secret, and it is refused with code 402 once the token's two hours pass. A login, loginSms,
 * register or password call returns user data, where only login and loginSms hand out a session
 * token; the calls in USER_CALLS then need that token in the loginusertoken header, else they fail
 * with 401. Results are wrapped as {code, msg, data} with HTTP 200 even when a Fail is thrown, and
 * only exceptions other than Fail become a plain-text 500.
 */
public class Backend {
    static class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }
    static class User { String id, mobile, pwd, nick, avatar = "", vip; final LinkedHashMap<String, long[]> progress = new LinkedHashMap<>(); }
    static class Sms { String mobile, code, type; long time; boolean used; }
    static class Order { String id, user, type, biz, title; double price; boolean paid; }

    private static final Set<String> USER_CALLS = Set.of("vipInfo", "profile", "avatar", "detailCourse", "lessonDone",
            "lessonHistory", "myCourse", "memberRemove", "bizorder", "makePay", "queryPay");
    private final JsonObject d;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    private final Path outbox;
    private final Map<String, Long> access = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> courses = new LinkedHashMap<>(), lessons = new HashMap<>(), articles = new LinkedHashMap<>();
    private final Map<String, String> lessonCourse = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>(), images = new ConcurrentHashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private int seq;

    private Backend() throws IOException {
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/backend-data.json"), UTF_8)) { d = JsonParser.parseReader(r).getAsJsonObject(); }
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject(); User u = new User();
            u.id = s(o, "id"); u.mobile = s(o, "mobile"); u.pwd = s(o, "password"); u.nick = s(o, "nickname"); u.vip = s(o, "vip");
            users.put(u.id, u);
        }
        for (JsonElement e : d.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject(); courses.put(s(c, "id"), c);
            for (JsonElement l : c.getAsJsonArray("lessons")) { lessons.put(s(l.getAsJsonObject(), "id"), l.getAsJsonObject()); lessonCourse.put(s(l.getAsJsonObject(), "id"), s(c, "id")); }
        }
        for (JsonElement e : d.getAsJsonArray("articles")) articles.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        outbox = Files.createTempFile("yuanke-sms-outbox", ".txt");
        outbox.toFile().deleteOnExit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try { route(ex); } catch (Exception e) { e.printStackTrace(); send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } finally { ex.close(); }
        });
    }

    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.server.start();
        System.out.println("[backend] " + b.baseUrl() + " ; SMS outbox: " + b.outbox);
        return b;
    }
    public String address() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
    public String baseUrl() { return address() + "api/v1/"; }

    public String lastSmsCode(String mobile) {
        try {
            String code = null;
            if (!Files.exists(outbox)) return null;
            for (String l : Files.readAllLines(outbox, UTF_8)) { String[] f = l.split("\t"); if (f[0].equals(mobile)) code = f[1]; }
            return code;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ---- HTTP plumbing
    private void route(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        if (p.startsWith("/api/v1/")) api(ex, p.substring(8));
        else if (p.startsWith("/files/")) file(ex, p.substring(7));
        else if (p.startsWith("/img/")) send(ex, 200, "image/png", images.computeIfAbsent(p.substring(5), this::png));
        else if (p.startsWith("/uploads/") && uploads.containsKey(p.substring(9))) send(ex, 200, "image/" + (p.endsWith(".png") ? "png" : "jpeg"), uploads.get(p.substring(9)));
        else if (p.startsWith("/h5/")) {
            String html; synchronized (this) { html = page(p.substring(4)); }
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html).getBytes(UTF_8));
        } else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, "HEAD".equals(ex.getRequestMethod()) || b.length == 0 ? -1 : b.length);
        if (!"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(b);
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) { int i = kv.indexOf('='); if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1))); }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[][] file = null;
        if (ct.startsWith("multipart") || body.length > 2 && body[0] == '-' && body[1] == '-') file = multipart(body, q);
        else if (body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, UTF_8));
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                if (!m.getValue().isJsonNull()) q.put(m.getKey(), m.getValue().isJsonPrimitive() ? m.getValue().getAsString() : m.getValue().toString());
        }
        JsonObject r = new JsonObject();
        try {
            JsonElement data;
            synchronized (this) { data = call(name, q, ex, file); }
            r.addProperty("code", 0); r.addProperty("msg", "ok"); r.add("data", data);
        } catch (Fail f) { r.addProperty("code", f.code); r.addProperty("msg", f.getMessage()); }
        send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
    }

    /** Parses a multipart body: text fields go into q, the first file part is returned as {name, bytes}. */
    private static byte[][] multipart(byte[] body, Map<String, String> q) {
        String s = new String(body, ISO_8859_1);
        String delim = s.substring(0, s.indexOf("\r\n"));
        byte[][] file = null;
        for (String part : s.split(java.util.regex.Pattern.quote(delim))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null && file == null) file = new byte[][]{fn.getBytes(UTF_8), content.getBytes(ISO_8859_1)};
            else if (name != null) q.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
        }
        return file;
    }
    private static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- API
    private JsonElement call(String name, Map<String, String> q, HttpExchange ex, byte[][] file) {
        long now = System.currentTimeMillis();
        if (name.equals("token")) return token(q, now);
        if (name.equals("config")) return abs(d.get("config"));
        String a = ex.getRequestHeaders().getFirst("authentication"), tok = null;
        try {
            String dc = new String(Base64.getDecoder().decode(a.substring(6).trim()), UTF_8);
            if (a.startsWith("TOKEN ") && dc.startsWith("test:")) tok = dc.substring(5);
        } catch (RuntimeException e) { /* missing or malformed: no token */ }
        Long exp = tok == null ? null : access.get(tok);
        if (exp == null || exp < now) throw new Fail(402, "access token invalid or expired");
        User u = users.get(sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("loginusertoken"))));
        if (u == null && USER_CALLS.contains(name)) throw new Fail(401, "请先登录");
        switch (name) {
            case "mobile": return sendSms(q, now);
            case "login": {
                User v = byMobile(req(q, "mobile"), true);
                if (!v.pwd.equalsIgnoreCase(req(q, "password"))) throw new Fail(1, "密码错误");
                return session(v);
            }
            case "loginSms": return session(checkSms(q, "2", byMobile(req(q, "mobile"), true), now));
            case "register": {
                if (byMobile(req(q, "mobile"), false) != null) throw new Fail(1, "该手机号已注册");
                User v = new User();
                v.mobile = q.get("mobile"); v.pwd = req(q, "password"); v.vip = "";
                checkSms(q, "1", v, now);
                v.id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
                v.nick = "用户" + v.mobile.substring(Math.max(0, v.mobile.length() - 4));
                users.put(v.id, v);
                return login(v, "");
            }
            case "password": {
                User v = checkSms(q, "3", byMobile(req(q, "mobile"), true), now);
                v.pwd = req(q, "new_pwd");
                sessions.values().removeIf(v.id::equals);
                return login(v, "");
            }
            case "checkToken": {
                String t = q.getOrDefault("loginusertoken", ex.getRequestHeaders().getFirst("loginusertoken"));
                if (t == null || !sessions.containsKey(t)) throw new Fail(404, "登录已失效，请重新登录");
                return info("token valid");
            }
            case "vipInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("redvip", vip(u));
                o.addProperty("avatar", address() + (u.avatar.isEmpty() ? "img/avatar.png" : u.avatar));
                o.addProperty("nickname", u.nick);
                o.addProperty("redvipExpireDate", vip(u) ? u.vip : "未开通会员");
                return o;
            }
            case "vipUrl": return info(address() + "h5/vip");
            case "profile": {
                if (q.getOrDefault("nickname", "").isBlank()) throw new Fail(1, "昵称不能为空");
                u.nick = q.get("nickname").trim();
                return info("修改成功");
            }
            case "avatar": {
                if (file == null || file[1].length == 0) throw new Fail(1, "请选择图片");
                String fn = new String(file[0], UTF_8).toLowerCase();
                String n = "u" + u.id + "-" + (++seq) + (fn.endsWith(".png") ? ".png" : ".jpg");
                uploads.put(n, file[1]);
                u.avatar = "uploads/" + n;
                return info(address() + u.avatar);
            }
            case "kcfl": return d.get("kcfl").deepCopy();
            case "wzfl": {
                JsonArray r = d.getAsJsonArray("wzfl").deepCopy();
                r.forEach(e -> e.getAsJsonObject().addProperty("select", false));
                return r;
            }
            case "course": {
                String menu = q.getOrDefault("menu_id", ""), key = q.getOrDefault("key", "").toLowerCase();
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject c : courses.values())
                    if ((menu.isEmpty() || menu.equals(s(c, "menu"))) && (s(c, "title") + " " + s(c, "subtitle")).toLowerCase().contains(key)) l.add(course(c, u));
                return paged(l, q);
            }
            case "myCourse": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject c : courses.values()) if (bought(u, s(c, "id"))) l.add(course(c, u));
                return paged(l, q);
            }
            case "detailCourse": {
                JsonObject c = get(courses, req(q, "course_id"), "课程不存在"), o = new JsonObject();
                o.addProperty("is_pay", bought(u, s(c, "id")));
                o.add("lessons", course(c, u).get("lessons"));
                return o;
            }
            case "lessonDone": {
                String id = req(q, "lesson_id");
                get(lessons, id, "课时不存在");
                long done;
                try { done = Long.parseLong(req(q, "lesson_done")); } catch (NumberFormatException e) { throw new Fail(1, "进度格式错误"); }
                u.progress.remove(id);
                u.progress.put(id, new long[]{done, now});
                return new JsonPrimitive("已记录");
            }
            case "lessonHistory": {
                JsonArray r = new JsonArray();
                List<String> ids = new ArrayList<>(u.progress.keySet());
                Collections.reverse(ids);
                for (String id : ids) {
                    JsonObject c = courses.get(lessonCourse.get(id)), o = lesson(c, lessons.get(id), u, bought(u, s(c, "id")));
                    o.addProperty("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.progress.get(id)[1])));
                    o.addProperty("course_title", s(c, "title"));
                    o.addProperty("course_imgurl", address() + "img/course" + s(c, "id") + ".png");
                    r.add(o);
                }
                return r;
            }
            case "memberRemove":
                users.remove(u.id);
                sessions.values().removeIf(u.id::equals);
                return new JsonPrimitive("账号已注销");
            case "article": {
                String menu = q.getOrDefault("menu_id", ""), key = q.getOrDefault("key", "").toLowerCase();
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject t : articles.values())
                    if ((menu.isEmpty() || menu.equals(s(t, "menu"))) && (s(t, "name") + " " + s(t, "full")).toLowerCase().contains(key)) l.add(article(t));
                return paged(l, q);
            }
            case "fullArticle": {
                JsonObject t = get(articles, req(q, "article_id"), "文章不存在");
                if (t.get("free").getAsInt() != 1 && !vip(u)) throw new Fail(1, "开通会员后可阅读全文");
                return info(s(t, "full"));
            }
            case "likeArticle": {
                JsonObject t = get(articles, req(q, "article_id"), "文章不存在");
                t.addProperty("like", t.get("like").getAsInt() + 1);
                return info(s(t, "like"));
            }
            case "bizorder": return bizorder(q, u);
            case "makePay": return makePay(q, order(q, u), now);
            case "queryPay": {
                Order o = order(q, u);
                JsonObject r = new JsonObject();
                r.addProperty("order_id", o.id);
                r.addProperty("is_pay", o.paid ? 1 : 0);
                return r;
            }
            default: throw new Fail(1, "unknown endpoint: " + name);
        }
    }

    private JsonObject token(Map<String, String> q, long now) {
        String app = req(q, "appid"), nonce = req(q, "nonce"), ts = req(q, "timestamp");
        JsonElement secret = d.getAsJsonObject("apps").get(app);
        if (secret == null) throw new Fail(1, "unknown appid");
        if (!md5("appid=" + app + "&appsercet=" + secret.getAsString() + "&nonce=" + nonce + "&timestamp=" + ts).equals(req(q, "sign")))
            throw new Fail(1, "sign error");
        String t = rand(16);
        access.put(t, now + 7_200_000L);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.addProperty("expires_time", (int) (now / 1000 + 7200));
        o.addProperty("refresh_expires_time", (int) (now / 1000 + 2_592_000));
        o.addProperty("refresh_token", rand(16));
        return o;
    }

    private JsonObject sendSms(Map<String, String> q, long now) {
        String m = req(q, "mobile"), type = q.getOrDefault("type", "2");
        if (!m.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        User u = byMobile(m, !type.equals("1"));
        if (type.equals("1") && u != null) throw new Fail(1, "该手机号已注册");
        Sms s = new Sms();
        s.mobile = m; s.type = type; s.time = now; s.code = String.format("%06d", rnd.nextInt(1_000_000));
        String no = rand(12);
        sms.put(no, s);
        String line = m + "\t" + s.code + "\t" + no + "\t验证码" + s.code + "，10分钟内有效。";
        try { Files.writeString(outbox, line + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND); } catch (IOException e) { throw new UncheckedIOException(e); }
        System.out.println("[backend] SMS " + line);
        JsonObject o = new JsonObject();
        o.addProperty("captcha", ""); o.addProperty("captcha_img_url", ""); o.addProperty("seria_no", no);
        return o;
    }

    private User checkSms(Map<String, String> q, String type, User u, long now) {
        Sms s = sms.get(req(q, "seria_no"));
        if (s == null || s.used || !s.type.equals(type) || !s.mobile.equals(u.mobile) || now - s.time > 600_000) throw new Fail(1, "验证码已失效，请重新获取");
        if (!s.code.equals(req(q, "code"))) throw new Fail(1, "验证码错误");
        s.used = true;
        return u;
    }

    private JsonObject bizorder(Map<String, String> q, User u) {
        String type = req(q, "biz_type"), id = req(q, "biz_id");
        Order o = new Order();
        if (type.equals("course")) {
            JsonObject c = get(courses, id, "课程不存在");
            for (Order p : orders.values()) if (p.paid && p.user.equals(u.id) && p.type.equals("course") && p.biz.equals(id)) return orderJson(p);
            o.price = c.get("price").getAsDouble(); o.title = s(c, "title");
        } else if (type.equals("redvip")) {
            for (JsonElement e : d.getAsJsonArray("vip_products"))
                if (s(e.getAsJsonObject(), "id").equals(id)) { o.price = e.getAsJsonObject().get("price").getAsDouble(); o.title = s(e.getAsJsonObject(), "name"); }
            if (o.title == null) throw new Fail(1, "会员商品不存在");
        } else throw new Fail(1, "不支持的订单类型");
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
        o.user = u.id; o.type = type; o.biz = id;
        o.paid = type.equals("course") && o.price == 0;
        orders.put(o.id, o);
        return orderJson(o);
    }
    private static JsonObject orderJson(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("is_pay", o.paid ? 1 : 0);
        r.addProperty("order_id", o.id);
        return r;
    }
    private Order order(Map<String, String> q, User u) {
        Order o = orders.get(req(q, "order_id"));
        if (o == null || !o.user.equals(u.id)) throw new Fail(1, "订单不存在");
        return o;
    }

    private JsonObject makePay(Map<String, String> q, Order o, long now) {
        if (o.paid) throw new Fail(1, "订单已支付");
        JsonObject pay = d.getAsJsonObject("pay"), r = new JsonObject();
        String ts = String.valueOf(now / 1000);
        switch (req(q, "type")) {
            case "wechatpay": {
                String prepay = "wx" + rand(14), nonce = rand(16);
                r.addProperty("partnerid", s(pay, "wx_partnerid"));
                r.addProperty("prepayid", prepay);
                r.addProperty("noncestr", nonce);
                r.addProperty("timestamp", ts);
                r.addProperty("sign", md5("appid=" + s(pay, "wx_appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(pay, "wx_partnerid")
                        + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s(pay, "wx_key")).toUpperCase());
                r.addProperty("info", "");
                return r;
            }
            case "alipay": {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", o.id);
                biz.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", o.price));
                biz.addProperty("subject", o.title);
                String fq = q.getOrDefault("hb_fq_num", "0");
                if (!fq.isEmpty() && !fq.equals("0")) biz.addProperty("hb_fq_num", fq);
                String p = "app_id=" + s(pay, "ali_appid") + "&biz_content=" + URLEncoder.encode(biz.toString(), UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=MD5&timestamp=" + ts + "&version=1.0";
                r.addProperty("info", p + "&sign=" + md5(p + s(pay, "ali_key")));
                return r;
            }
            default: throw new Fail(1, "不支持的支付方式");
        }
    }

    // ---- model builders
    private JsonObject course(JsonObject c, User u) {
        String id = s(c, "id");
        boolean b = bought(u, id);
        JsonArray ls = new JsonArray();
        for (JsonElement l : c.getAsJsonArray("lessons")) ls.add(lesson(c, l.getAsJsonObject(), u, b));
        long last = 0, buyers = orders.values().stream().filter(o -> o.paid && o.type.equals("course") && o.biz.equals(id)).count();
        if (u != null) for (String l : u.progress.keySet()) if (id.equals(lessonCourse.get(l))) last = Long.parseLong(l);
        JsonObject o = new JsonObject();
        o.addProperty("course_detail", address() + "h5/course/" + id);
        o.addProperty("course_id", id);
        o.addProperty("course_imgurl", address() + "img/course" + id + ".png");
        o.addProperty("course_newprice", c.get("price").getAsDouble());
        o.addProperty("course_oldprice", c.get("old_price").getAsDouble());
        o.addProperty("course_people", c.get("people").getAsLong() + buyers);
        o.addProperty("course_subtitle", s(c, "subtitle"));
        o.addProperty("course_title", s(c, "title"));
        o.addProperty("course_total", c.get("total").getAsLong());
        o.addProperty("course_update", ls.size());
        o.addProperty("is_purchased", b);
        o.addProperty("position", 0);
        o.add("lessons", ls);
        o.addProperty("type", c.get("type").getAsInt());
        o.addProperty("lastLessonId", last);
        return o;
    }
    private JsonObject lesson(JsonObject c, JsonObject l, User u, boolean bought) {
        String id = s(l, "id"), suffix = c.get("type").getAsInt() == 2 ? "mp3" : "mp4";
        long[] p = u == null ? null : u.progress.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("course_id", s(c, "id"));
        o.addProperty("lesson_detail", s(l, "detail"));
        o.addProperty("lesson_fileurl", address() + "files/" + id + "." + suffix);
        o.addProperty("lesson_filepath", "");
        o.addProperty("lesson_filesuffix", suffix);
        o.addProperty("lesson_id", id);
        o.addProperty("lesson_title", s(l, "title"));
        o.addProperty("lesson_type", c.get("type").getAsInt());
        o.addProperty("lesson_done", p == null ? 0 : p[0]);
        o.addProperty("lesson_total", l.get("total").getAsInt());
        o.addProperty("need_pay", bought || l.get("free").getAsInt() == 1 ? 0 : 1);
        return o;
    }
    private JsonObject article(JsonObject t) {
        String id = s(t, "id"), full = s(t, "full");
        JsonObject o = new JsonObject();
        o.addProperty("article_id", id);
        o.addProperty("article_name", s(t, "name"));
        o.addProperty("article_content", full.substring(0, full.contains("。") ? full.indexOf('。') + 1 : Math.min(full.length(), 40)));
        o.addProperty("article_url", address() + "h5/article/" + id);
        o.addProperty("full_url", address() + "h5/article/" + id + "/full");
        o.addProperty("article_read", t.get("read").getAsInt());
        o.addProperty("article_like", t.get("like").getAsInt());
        o.addProperty("is_free", t.get("free").getAsInt());
        return o;
    }
    private static JsonObject paged(List<JsonElement> all, Map<String, String> q) {
        int size = Math.max(1, num(q, "size", 10)), page = Math.max(1, num(q, "page", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (all.size() + size - 1) / size));
        o.add("page_data", a);
        o.addProperty("per_page", String.valueOf(size));
        o.addProperty("total", all.size());
        return o;
    }
    private JsonObject session(User u) {
        String t = rand(20);
        sessions.put(t, u.id);
        return login(u, t);
    }
    private JsonObject login(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("lguser_avatar", u.avatar.isEmpty() ? address() + "img/avatar.png" : address() + u.avatar);
        o.addProperty("lguser_id", u.id);
        o.addProperty("lguser_mobile", u.mobile);
        o.addProperty("lguser_nickname", u.nick);
        o.addProperty("redvip", vip(u));
        o.addProperty("lguser_token", token);
        return o;
    }
    private static JsonObject info(String s) { JsonObject o = new JsonObject(); o.addProperty("info", s); return o; }

    /** Copies JSON, making paths this server serves (h5/..., img/...) absolute. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) { JsonObject o = new JsonObject(); e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), abs(x.getValue()))); return o; }
        if (e.isJsonArray()) { JsonArray a = new JsonArray(); e.getAsJsonArray().forEach(x -> a.add(abs(x))); return a; }
        return e.isJsonPrimitive() && e.getAsString().matches("(h5|img|files)/.*") ? new JsonPrimitive(address() + e.getAsString()) : e;
    }

    // ---- state helpers
    private boolean bought(User u, String course) {
        if (u == null) return false;
        for (Order o : orders.values()) if (o.paid && o.user.equals(u.id) && o.type.equals("course") && o.biz.equals(course)) return true;
        return false;
    }
    private static boolean vip(User u) { return u != null && !u.vip.isEmpty() && !LocalDate.parse(u.vip).isBefore(LocalDate.now()); }
    private User byMobile(String m, boolean mustExist) {
        for (User u : users.values()) if (u.mobile.equals(m)) return u;
        if (mustExist) throw new Fail(1, "该手机号未注册");
        return null;
    }
    private static JsonObject get(Map<String, JsonObject> m, String id, String err) {
        JsonObject o = m.get(id);
        if (o == null) throw new Fail(1, err);
        return o;
    }
    private static String req(Map<String, String> q, String k) {
        String v = q.get(k);
        if (v == null || v.isEmpty()) throw new Fail(1, "缺少参数: " + k);
        return v;
    }
    private static int num(Map<String, String> q, String k, int def) {
        try { return Integer.parseInt(q.getOrDefault(k, "" + def)); } catch (NumberFormatException e) { throw new Fail(1, "参数错误: " + k); }
    }
    private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }
    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }
    private String rand(int n) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(Integer.toHexString(rnd.nextInt(16))); return b.toString(); }
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    // ---- files, images, pages
    /** Lesson file: generated bytes (total/10 of them, seeded by the lesson id); honours "Range: bytes=a-[b]". */
    private void file(HttpExchange ex, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        JsonObject l = dot < 0 ? null : lessons.get(name.substring(0, dot));
        if (l == null || !name.endsWith(courses.get(lessonCourse.get(s(l, "id"))).get("type").getAsInt() == 2 ? ".mp3" : ".mp4")) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        byte[] b = new byte[l.get("total").getAsInt() / 10];
        new Random(s(l, "id").hashCode()).nextBytes(b);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + md5(name) + "\"");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r[1]));
            if (from < b.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                send(ex, 206, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", Arrays.copyOfRange(b, from, to + 1));
                return;
            }
        }
        send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", b);
    }

    /** A 160x100 PNG in a colour taken from the name. */
    private byte[] png(String name) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int c = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, (x + y) % 40 < 20 ? c : c - 0x101010);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private String page(String p) {
        String[] f = p.split("/");
        StringBuilder b = new StringBuilder();
        String title;
        if (p.equals("vip")) {
            title = "会员中心";
            for (JsonElement e : d.getAsJsonArray("vip_products"))
                b.append("<p>").append(esc(s(e.getAsJsonObject(), "name"))).append(" ￥").append(s(e.getAsJsonObject(), "price")).append("</p>");
        } else if (f.length == 2 && f[0].equals("page") && d.getAsJsonObject("pages").has(f[1])) {
            JsonObject o = d.getAsJsonObject("pages").getAsJsonObject(f[1]);
            title = s(o, "title");
            b.append("<p>").append(esc(s(o, "body"))).append("</p>");
        } else if (f.length == 2 && f[0].equals("course") && courses.containsKey(f[1])) {
            JsonObject c = courses.get(f[1]);
            title = s(c, "title");
            b.append("<p>").append(esc(s(c, "subtitle"))).append("</p><p>").append(esc(s(c, "detail"))).append("</p><ol>");
            for (JsonElement l : c.getAsJsonArray("lessons")) b.append("<li>").append(esc(s(l.getAsJsonObject(), "title"))).append("</li>");
            b.append("</ol>");
        } else if (f.length >= 2 && f[0].equals("article") && articles.containsKey(f[1])) {
            JsonObject t = articles.get(f[1]);
            title = s(t, "name");
            t.addProperty("read", t.get("read").getAsInt() + 1);
            b.append("<p>").append(esc(f.length == 3 && f[2].equals("full") ? s(t, "full") : article(t).get("article_content").getAsString())).append("</p>");
        } else return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + b + "</body></html>";
    }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
