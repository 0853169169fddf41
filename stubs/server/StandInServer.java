package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend HTTP JSON API, which cannot be had. Runs on 127.0.0.1 on the JDK's
 * com.sun.net.httpserver, keeps its state in memory, seeded from server/data.json (a class-path
 * resource), and answers every path the app calls by computing from the request and that state.
 * Reply envelope: {"code":200,"data":{...}}; failure {"code":n,"data":{"msg":"..."}}; an unknown
 * token where one is needed gives code 501. The SMS gateway and the captcha image are part of it:
 * each code it issues is printed on System.out and can be read with lastSmsCode / captchaCode.
 *
 * Start by hand: java -cp <classes>:gson.jar server.StandInServer [port]  (or -Dcainiao.port=...).
 * The app finds it through -Dcainiao.baseUrl=http://127.0.0.1:<port>/ (default port 18080).
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    private static final long SMS_VALID_MS = 5 * 60 * 1000;
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A failed request: code and message go into the envelope. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form/query fields, plus top-level extras for the reply. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final JsonObject top = new JsonObject();

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Handler {
        JsonObject handle(Req q) throws Fail;
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static final Object lock = new Object();
    private static final Random random = new Random();
    private static HttpServer http;
    private static int port;

    // state
    private static JsonObject seed, version;
    private static Map<String, JsonObject> users;          // phone -> user (with password)
    private static Map<String, String> tokens;             // token -> phone
    private static Map<String, String[]> sms;              // purpose:phone -> {code, expiry ms}
    private static Map<String, String> lastSms;            // phone -> last code sent
    private static Map<String, String> captchas;           // captcha id -> code
    private static Map<String, String> tickets;            // password-reset number -> phone
    private static List<JsonObject> products, comments, orders, loanRecords, hidden, notices, events, machines, advices;
    private static int nextId;
    private static JsonObject local;                       // the app's own loans, rated from the loan history

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cainiao.port", DEFAULT_PORT));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    /** Loads the data file afresh and serves on 127.0.0.1:port. */
    public static void start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        load();
        StandInServer.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", StandInServer::serve);
        http.start();
    }

    public static void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The last SMS code sent to phone (null if none). */
    public static String lastSmsCode(String phone) {
        synchronized (lock) {
            return lastSms.get(phone);
        }
    }

    /** The captcha code for an image id, issued as the image request would if not fetched yet. */
    public static String captchaCode(String id) {
        synchronized (lock) {
            return captcha(id);
        }
    }

    /** Reported events and machines, in arrival order. */
    public static List<JsonObject> events() {
        synchronized (lock) {
            return new ArrayList<>(events);
        }
    }

    public static List<JsonObject> machines() {
        synchronized (lock) {
            return new ArrayList<>(machines);
        }
    }

    /** Publishes a new app version: getLatestVersion answers with it from now on. */
    public static void publishVersion(int latest, String content) {
        synchronized (lock) {
            version = obj("latest_version", latest, "update_content", content);
        }
    }

    // ---------------- transport ----------------

    private static void load() throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/server/data.json");
        seed = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), JsonObject.class);
        in.close();
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        sms = new HashMap<>();
        lastSms = new HashMap<>();
        captchas = new HashMap<>();
        tickets = new HashMap<>();
        products = list(seed, "products");
        comments = list(seed, "comments");
        local = seed.getAsJsonObject("local").deepCopy();
        notices = list(seed, "notices");
        orders = list(seed, "orders");
        loanRecords = new ArrayList<>();
        hidden = new ArrayList<>();
        events = new ArrayList<>();
        machines = new ArrayList<>();
        advices = new ArrayList<>();
        nextId = 1000;
        version = seed.getAsJsonObject("version").deepCopy();
        for (JsonObject u : list(seed, "users")) users.put(u.get("mobileNo").getAsString(), u);
    }

    private static void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        synchronized (lock) {
            if (path.startsWith("captcha/")) {
                String id = path.substring("captcha/".length());
                body = captchaPng(captcha(id));
                type = "image/png";
            } else if (path.startsWith("img/")) {
                body = namePng(path);
                type = "image/png";
            } else if (path.startsWith("page/") || path.startsWith("Giveinsurance/")) {
                body = page(path);
                type = "text/html; charset=UTF-8";
            } else {
                Req q = new Req();
                parse(ex.getRequestURI().getRawQuery(), q.fields);
                parse(new String(readAll(ex.getRequestBody()), "UTF-8"), q.fields);
                JsonObject reply = q.top;
                Handler h = routes.get(path);
                try {
                    if (h == null) throw new Fail(404, "没有这个接口：" + path);
                    reply.addProperty("code", 200);
                    reply.add("data", h.handle(q));
                } catch (Fail e) {
                    reply = fail(e.code, e.getMessage());
                } catch (RuntimeException e) {
                    reply = fail(400, "请求有误：" + e);
                }
                body = reply.toString().getBytes("UTF-8");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonObject fail(int code, String msg) {
        return obj("code", code, "data", obj("msg", msg));
    }

    private static void parse(String form, Map<String, String> into) throws java.io.IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
            else into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    // ---------------- helpers ----------------

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** records of one page, with totalRecords */
    private static JsonObject page(List<JsonObject> l, int page, int size) {
        int from = Math.min(l.size(), Math.max(0, (page - 1) * size));
        return obj("records", array(l.subList(from, Math.min(l.size(), from + size))), "totalRecords", l.size(),
                "page", page, "pageSize", size);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** data-file paths ("img/a.png") become addresses on this server */
    private static String abs(String s) {
        return s.isEmpty() || s.startsWith("http") ? s : "http://127.0.0.1:" + port + "/" + s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String phone(Req q) throws Fail {
        String phone = q.get("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号码");
        return phone;
    }

    /** the logged-in user of the request's token, else 501 */
    private static JsonObject user(Req q) throws Fail {
        String phone = tokens.get(q.get("token"));
        if (phone == null) throw new Fail(501, "登录已过期，请重新登录");
        return users.get(phone);
    }

    private static JsonObject userOrNull(Req q) {
        String phone = tokens.get(q.get("token"));
        return phone == null ? null : users.get(phone);
    }

    /** the user fields UserSession.update reads */
    private static JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.addProperty("token", token);
        o.addProperty("pwassord", str(u, "password"));
        o.add("gradeObj", obj("grade", num(u, "grade")));
        o.addProperty("news", notices.size());
        return o;
    }

    private static JsonObject login(JsonObject u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "mobileNo"));
        JsonObject o = userInfo(u, token);
        o.addProperty("msg", msg);
        return o;
    }

    private static String captcha(String id) {
        String code = captchas.get(id);
        if (code == null) {
            // The four-digit code comes from java.util.Random and is printed, and captchaCode
            // hands it to any in-process caller without fetching the image, which a real captcha
            // service gives no way to do.
            code = String.format("%04d", random.nextInt(10000));
            captchas.put(id, code);
            System.out.println("Captcha code for " + id + ": " + code);
        }
        return code;
    }

    /** checks the captcha, then sends a 6-digit SMS code for purpose */
    private static JsonObject sendSms(Req q, String purpose, Boolean mustBeRegistered) throws Fail {
        String phone = phone(q);
        String id = q.get("captchaId");
        if (!captchas.containsKey(id) || !captchas.get(id).equals(q.get("captchaCode"))) {
            throw new Fail(400, "图形验证码错误");
        }
        captchas.remove(id);
        if (mustBeRegistered != null && mustBeRegistered != users.containsKey(phone)) {
            throw new Fail(400, mustBeRegistered ? "该手机号未注册" : "该手机号已注册");
        }
        // The six-digit code is only stored in sms and lastSms and printed. No text message leaves
        // the process, so a real phone never receives it. Tests must read it with lastSmsCode or
        // from the console.
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(purpose + ":" + phone, new String[]{code, "" + (System.currentTimeMillis() + SMS_VALID_MS)});
        lastSms.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return obj("msg", "短信发送成功");
    }

    private static void checkSms(String purpose, String phone, String code) throws Fail {
        String[] s = sms.get(purpose + ":" + phone);
        if (s == null || Long.parseLong(s[1]) < System.currentTimeMillis()) throw new Fail(400, "验证码已失效，请重新获取");
        if (!s[0].equals(code)) throw new Fail(400, "验证码错误");
        sms.remove(purpose + ":" + phone);
    }

    private static JsonObject newUser(String phone, String password) {
        JsonObject u = obj("id", nextId++, "mobileNo", phone, "password", password, "nickname", "用户" + phone.substring(7),
                "credits", 0, "grade", 1, "registerTime", now());
        users.put(phone, u);
        return u;
    }

    private static JsonObject product(String id) throws Fail {
        for (JsonObject p : products) if (str(p, "id").equals(id)) return p;
        throw new Fail(404, "产品不存在");
    }

    private static JsonObject productByName(String name) throws Fail {
        for (JsonObject p : products) if (str(p, "productName").equals(name)) return p;
        if (str(local, "productName").equals(name)) return local;
        throw new Fail(404, "产品不存在");
    }

    /** a product as the app reads it: loanScope, absolute icon/url, isHide */
    private static JsonObject productOut(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("loanScope", num(p, "loanScopeStart") + "-" + num(p, "loanScopeEnd"));
        o.addProperty("icon", abs(str(p, "icon")));
        o.addProperty("url", abs(str(p, "url")));
        o.addProperty("isHide", false);
        return o;
    }

    private static List<JsonObject> productsOut(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : l) out.add(productOut(p));
        return out;
    }

    /** products the request's user has not hidden */
    private static List<JsonObject> visible(Req q) {
        JsonObject u = userOrNull(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : products) {
            boolean hid = false;
            for (JsonObject h : hidden) {
                hid |= u != null && num(h, "userId") == num(u, "id") && num(h, "loanPlatformId") == num(p, "id");
            }
            if (!hid) l.add(p);
        }
        return l;
    }

    private static List<JsonObject> withFlag(List<JsonObject> l, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : l) if (!str(p, key).isEmpty() && !str(p, key).equals("0")) out.add(p);
        return out;
    }

    private static List<JsonObject> ofUser(List<JsonObject> l, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) if (num(l.get(i), "userId") == num(u, "id")) out.add(l.get(i));
        return out;
    }

    /** [min, max] of a filter id: "2000m", "2000-5000", "10000p", "7-14天", "1-3月", "1" (over 12 months) */
    private static long[] range(String id, boolean period) {
        if (period && id.equals("1")) return new long[]{360, Long.MAX_VALUE};
        int unit = id.endsWith("月") ? 30 : 1;
        String s = id.replaceAll("[天月]", "");
        if (s.endsWith("m")) return new long[]{0, Long.parseLong(s.substring(0, s.length() - 1))};
        if (s.endsWith("p")) return new long[]{Long.parseLong(s.substring(0, s.length() - 1)), Long.MAX_VALUE};
        String[] ab = s.split("-");
        return new long[]{Long.parseLong(ab[0]) * unit, Long.parseLong(ab[1]) * unit};
    }

    private static boolean overlaps(long[] r, long lo, long hi) {
        return lo <= r[1] && hi >= r[0];
    }

    /** rate per day, so day, month and year rates compare */
    private static double dailyRate(JsonObject p) {
        int t = num(p, "rateType");
        return Double.parseDouble(str(p, "rate")) / (t == 0 ? 1 : t == 1 ? 30 : 360);
    }

    // ---------------- images and pages ----------------

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** the code's digits drawn in a 3x5 pixel font, scaled 5 times */
    private static byte[] captchaPng(String code) {
        BufferedImage img = new BufferedImage(20 * code.length() + 10, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xF2F2F7);
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (glyph.charAt(k) != '1') continue;
                for (int dx = 0; dx < 5; dx++) for (int dy = 0; dy < 5; dy++) {
                    img.setRGB(10 + i * 20 + (k % 3) * 5 + dx, 7 + (k / 3) * 5 + dy, 0x1E6FD9);
                }
            }
        }
        return png(img);
    }

    /** a 64x64 tile in a colour taken from the name, with a lighter frame */
    private static byte[] namePng(String name) {
        int rgb = name.hashCode() & 0x7F7F7F | 0x202020;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) {
            img.setRGB(x, y, x < 4 || y < 4 || x > 59 || y > 59 ? rgb | 0x808080 : rgb);
        }
        return png(img);
    }

    /**
     * a product's web page: names the product of that url, with its apply link (cainiao://, shown by the product's code
     * in the app); the insurance page: Obtain(user) answers MYOBJECT.getResult, the insurance in the user's name if
     * known; the credit test: done, it calls MYOBJECT.finish()
     */
    private static byte[] page(String path) throws java.io.IOException {
        String title = path, body = "";
        for (JsonObject p : products) {
            if (!str(p, "url").equals(path)) continue;
            title = str(p, "productName") + " - " + str(p, "tittle");
            body = "<a id=\"apply\" style=\"display:none\" href=\"cainiao://apply?loanLimit=" + num(p, "loanScopeStart")
                    + "&loanTerm=" + p.getAsJsonArray("periodDays").get(0).getAsInt() + "\">立即申请</a>";
        }
        if (path.equals("Giveinsurance/html/index.html")) {
            title = "免费领取保险";
            body = "<script>function Obtain(user) { var u = JSON.parse(user); window.MYOBJECT.getResult(JSON.stringify("
                    + "u.name ? {status: 1, inName: u.name} : {status: 0})); }</script>";
        } else if (path.equals(str(seed, "pengYuanUri"))) {
            title = "测一测";
            body = "<p>信用测评已完成</p><button onclick=\"window.MYOBJECT.finish()\">查看结果</button>";
        }
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes("UTF-8");
    }

    // ---------------- paths ----------------

    static {
        // start info
        routes.put("user/getSInfo", q -> {
            JsonObject start = seed.getAsJsonObject("start");
            JsonObject ad = seed.getAsJsonObject("ad");
            JsonObject p = product(str(ad, "productId"));
            return obj("client", client(), "dengji", num(start, "dengji"), "jifen", num(start, "jifen"),
                    "ninaling", num(start, "ninaling"),
                    "ad", obj("url", abs(str(p, "url")), "productName", str(p, "productName"), "image", abs(str(ad, "image"))));
        });

        // login, register, password reset
        routes.put("user/sendVerifyCode", q -> sendSms(q, "login", null));
        routes.put("user/login", q -> {
            String phone = phone(q);
            checkSms("login", phone, q.get("code"));
            JsonObject u = users.containsKey(phone) ? users.get(phone) : newUser(phone, "");
            return login(u, "登录成功");
        });
        routes.put("user/login0", q -> {
            JsonObject u = users.get(phone(q));
            if (u == null) throw new Fail(400, "该手机号未注册");
            if (str(u, "password").isEmpty() || !str(u, "password").equals(q.get("password"))) throw new Fail(400, "密码错误");
            return login(u, "登录成功");
        });
        routes.put("user/sendSMSForRegister", q -> sendSms(q, "register", false));
        routes.put("user/register", q -> {
            String phone = phone(q);
            if (users.containsKey(phone)) throw new Fail(400, "该手机号已注册");
            if (q.get("password").isEmpty()) throw new Fail(400, "请输入密码");
            checkSms("register", phone, q.get("code"));
            return login(newUser(phone, q.get("password")), "注册成功");
        });
        routes.put("user/sendSMSForFindPasswdNew", q -> sendSms(q, "reset", true));
        routes.put("user/sendSMSForChangePasswd", q -> sendSms(q, "reset", true));
        routes.put("user/changePasswdNext", q -> {
            String phone = phone(q);
            if (!users.containsKey(phone)) throw new Fail(400, "该手机号未注册");
            checkSms("reset", phone, q.get("code"));
            String number = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            tickets.put(number, phone);
            q.top.addProperty("number", number);
            return obj("msg", "验证成功");
        });
        routes.put("user/changePasswdFinish", q -> {
            String phone = tickets.get(q.get("number"));
            if (phone == null || !phone.equals(q.get("phone"))) throw new Fail(400, "验证已失效，请重新获取验证码");
            if (q.get("password").isEmpty()) throw new Fail(400, "请输入密码");
            users.get(phone).addProperty("password", q.get("password"));
            tickets.remove(q.get("number"));
            return obj("msg", "修改完成");
        });
        routes.put("user/logout", q -> {
            tokens.remove(q.get("token"));
            return obj("msg", "已退出登录");
        });
        routes.put("user/getUserInfo", q -> userInfo(user(q), q.get("token")));
        routes.put("user/advise", q -> {
            if (q.get("content").isEmpty()) throw new Fail(400, "请输入反馈内容");
            advices.add(obj("content", q.get("content"), "mobileNo", q.get("mobileNo"), "dateTime", now()));
            return obj("msg", "感谢您的反馈");
        });

        // home, version, events, machines, notices
        routes.put("user/index", q -> {
            List<JsonObject> vis = visible(q);
            JsonObject d = seed.getAsJsonObject("switches").deepCopy();
            List<JsonObject> banners = new ArrayList<>(), popups = new ArrayList<>(), cats = new ArrayList<>(), amountCats = new ArrayList<>();
            for (JsonObject p : withFlag(vis, "bannerImage")) banners.add(brief(p, "bannerImage"));
            for (JsonObject b : list(seed, "banners")) banners.add(absAll(b, "image", "url"));
            for (JsonObject p : withFlag(vis, "popupImage")) popups.add(brief(p, "popupImage"));
            for (JsonObject c : list(seed, "categories")) cats.add(absAll(c, "icon", "icon0", "background", "url"));
            for (JsonObject c : list(seed, "amountCategories")) amountCats.add(absAll(c, "icon"));
            d.add("main.banner0", array(banners));
            d.add("categories", array(cats));
            d.add("loanPlatformsStick", array(productsOut(withFlag(vis, "stick"))));
            d.add("categories0", array(amountCats));
            d.add("badges", new JsonArray());
            d.add("loanPlatformsHot", array(productsOut(withFlag(vis, "hot"))));
            d.add("client", client());
            d.add("loanPlatformsSimple", array(productsOut(vis)));
            d.add("popup0", array(popups));
            d.addProperty("version", q.get("version"));
            return d;
        });
        routes.put("getLatestVersion", q -> version.deepCopy());
        routes.put("user/addEvent", q -> {
            JsonObject u = userOrNull(q);
            events.add(obj("action", q.get("action"), "category", q.get("category"), "productName", q.get("productName"),
                    "label", q.get("label"), "key", q.get("key"), "mobileNo", u == null ? "" : str(u, "mobileNo"), "dateTime", now()));
            return obj("msg", "ok");
        });
        routes.put("user/addMachine", q -> {
            JsonObject m = new JsonObject();
            for (Map.Entry<String, String> e : q.fields.entrySet()) if (!e.getKey().equals("token")) m.addProperty(e.getKey(), e.getValue());
            m.addProperty("dateTime", now());
            machines.add(m);
            return obj("msg", "ok");
        });
        routes.put("user/getSystemNotices", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : notices) {
                JsonObject o = absAll(n, "image", "url");
                o.remove("records");
                l.add(o);
            }
            l.sort(Comparator.comparing((JsonObject o) -> str(o, "publishTime")).reversed());
            return page(l, q.num("page", 1), q.num("pageSize", 10));
        });
        routes.put("user/getNoticeRecords", q -> {
            for (JsonObject n : notices) {
                if (!str(n, "id").equals(q.get("id"))) continue;
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject r : list(n, "records")) l.add(absAll(r, "icon", "url"));
                return obj("records", array(l), "tittle", str(n, "tittle"));
            }
            throw new Fail(404, "消息不存在");
        });

        // products, comments, hidden products
        Handler productList = q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : visible(q)) {
                if (!q.get("amount").isEmpty() && !overlaps(range(q.get("amount"), false), num(p, "loanScopeStart"), num(p, "loanScopeEnd"))) continue;
                JsonArray days = p.getAsJsonArray("periodDays");
                if (!q.get("period").isEmpty() && !overlaps(range(q.get("period"), true), days.get(0).getAsLong(), days.get(1).getAsLong())) continue;
                if (!q.get("type").isEmpty() && !p.getAsJsonArray("types").contains(new com.google.gson.JsonPrimitive(q.num("type", -1)))) continue;
                l.add(p);
            }
            String order = q.get("order");
            Comparator<JsonObject> c = order.equals("1") ? Comparator.comparingDouble(StandInServer::dailyRate)
                    : order.equals("2") ? Comparator.comparingInt(p -> num(p, "obtainMinutes"))
                    : order.equals("3") ? Comparator.comparingInt((JsonObject p) -> num(p, "loanScopeEnd")).reversed()
                    : order.equals("4") ? Comparator.comparing((JsonObject p) -> str(p, "dateTime")).reversed()
                    : Comparator.comparingInt((JsonObject p) -> -num(p, "stick")).thenComparingInt(p -> num(p, "id"));
            l.sort(c);
            return page(productsOut(l), q.num("page", 1), q.num("pageSize", 20));
        };
        routes.put("user/getLoanPlatforms", productList);
        routes.put("user/refreshLoanPlatforms", productList);
        routes.put("user/getLoanPlatformDetail", q -> productOut(product(q.get("id"))));
        routes.put("user/getBannerLoanPlatformDetail", q -> productOut(product(q.get("id"))));
        routes.put("user/getLoanPlatformsByTuijian", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : visible(q)) if (!str(p, "productName").equals(q.get("productName"))) l.add(p);
            l.sort(Comparator.comparingLong((JsonObject p) -> Long.parseLong(str(p, "applyNum"))).reversed());
            return obj("records", array(productsOut(l.subList(0, Math.min(3, l.size())))));
        });
        routes.put("user/getLoanPlatformComments", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : comments) if (str(c, "productName").equals(q.get("productName"))) l.add(c);
            l.sort(Comparator.comparing((JsonObject c) -> str(c, "dateTime")).reversed());
            return page(l, q.num("page", 1), q.num("pageSize", 10));
        });
        routes.put("user/getLoanPlatformByProductName", q -> {
            JsonObject p = productByName(q.get("productName"));
            return obj("id", num(p, "id"), "productName", str(p, "productName"), "tittle", str(p, "tittle"),
                    "icon", abs(str(p, "icon")), "labels0", str(p, "labels0"), "labels1", str(p, "labels1"));
        });
        routes.put("user/addLoanPlatformComment", q -> {
            JsonObject u = user(q);
            JsonObject p = productByName(q.get("productName"));
            if (q.get("content").isEmpty()) throw new Fail(400, "请输入评论内容");
            // the product's starPoints stands for its earlier comments; the new stars are averaged in
            int n = 0;
            for (JsonObject c : comments) if (str(c, "productName").equals(q.get("productName"))) n++;
            p.addProperty("starPoints", Math.round((num(p, "starPoints") * n + q.num("starPoints", 0)) / (n + 1f)));
            comments.add(obj("id", nextId++, "productName", q.get("productName"), "mobileNo", str(u, "mobileNo"), "dateTime", now(),
                    "starPoints", q.num("starPoints", 0), "labels", q.get("labels"), "content", q.get("content"),
                    "isLocal", q.num("isLocal", 0), "loanPlatformId", q.get("loanPlatformId")));
            for (JsonObject r : ofUser(loanRecords, u)) if (str(r, "productName").equals(q.get("productName"))) r.addProperty("iscomment", 1);
            for (JsonObject r : ofUser(orders, u)) if (str(r, "id").equals(q.get("loanPlatformId"))) r.addProperty("iscomment", 1);
            return obj("msg", "评论成功");
        });
        routes.put("user/updateLoanHide", q -> {
            JsonObject u = user(q);
            JsonObject p = product(q.get("id"));
            hidden.add(obj("id", nextId++, "loanPlatformId", num(p, "id"), "userId", num(u, "id"), "client", "android",
                    "dataTime", now(), "productName", str(p, "productName"), "icon", abs(str(p, "icon")),
                    "tittle", str(p, "tittle"), "isHide", false));
            return obj("msg", "已隐藏");
        });
        routes.put("user/selectLoanHideList", q -> obj("records", array(ofUser(hidden, user(q)))));
        routes.put("user/updateLoanHideCancel", q -> {
            JsonObject u = user(q);
            boolean found = false;
            for (Iterator<JsonObject> it = hidden.iterator(); it.hasNext(); ) {
                JsonObject h = it.next();
                if (num(h, "userId") == num(u, "id") && str(h, "productName").equals(q.get("productName"))) {
                    it.remove();
                    found = true;
                }
            }
            if (!found) throw new Fail(400, "该产品未隐藏");
            return obj("msg", "已取消隐藏");
        });

        // orders, loan records, time, credit test
        routes.put("user/addOrder", q -> {
            JsonObject u = user(q);
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : q.fields.entrySet()) if (!e.getKey().equals("token")) o.addProperty(e.getKey(), e.getValue());
            o.addProperty("id", nextId++);
            o.addProperty("userId", num(u, "id"));
            o.addProperty("applicationTime", now());
            o.addProperty("status", 0);
            o.addProperty("iscomment", 0);
            o.addProperty("type", q.num("type", 0));
            o.addProperty("icon", abs(str(seed, "orderImage")));
            o.addProperty("image", abs(str(seed, "orderImage")));
            o.add("amaldar0", obj("name", "客户经理", "account", str(seed.getAsJsonObject("client"), "weChat")));
            orders.add(o);
            return obj("msg", "提交成功", "id", num(o, "id"));
        });
        routes.put("user/getOrderList", q -> {
            List<JsonObject> l = ordersOut(user(q));
            return obj("records", array(l.subList(0, Math.min(l.size(), q.num("pageSize", 10)))));
        });
        routes.put("user/getOrders", q -> {
            JsonObject d = page(ordersOut(user(q)), q.num("page", 1), 20);
            d.addProperty("currentTime", System.currentTimeMillis());
            return d;
        });
        routes.put("user/getLoanRecords", q -> page(ofUser(loanRecords, user(q)), q.num("page", 1), 20));
        routes.put("user/addLoanRecord", q -> {
            JsonObject u = user(q);
            JsonObject p = product(q.get("loan_platform_id"));
            loanRecords.add(obj("id", nextId++, "userId", num(u, "id"), "loanPlatformId", num(p, "id"),
                    "productName", str(p, "productName"), "tittle", str(p, "tittle"), "icon", abs(str(p, "icon")),
                    "url", abs(str(p, "url")), "dateTime", now(), "iscomment", 0,
                    "loanLimit", q.get("loanLimit"), "loanTerm", q.get("loanTerm")));
            return obj("msg", "ok");
        });
        routes.put("getCurrentTime", q -> obj("currentTime", System.currentTimeMillis()));
        routes.put("user/getPengYuanUri", q -> obj("uri", abs(str(seed, "pengYuanUri"))));
    }

    /** the user's orders, newest first, with absolute images */
    private static List<JsonObject> ordersOut(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : ofUser(orders, u)) l.add(absAll(o, "icon", "image"));
        return l;
    }

    private static JsonObject client() {
        return absAll(seed.getAsJsonObject("client"), "weChatUrl");
    }

    /** a copy with the named image/page fields made absolute */
    private static JsonObject absAll(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) if (c.has(k)) c.addProperty(k, abs(str(c, k)));
        return c;
    }

    /** banner/popup entry of a product */
    private static JsonObject brief(JsonObject p, String imageKey) {
        return obj("id", num(p, "id"), "key", str(p, "key"), "productName", str(p, "productName"), "tittle", str(p, "tittle"),
                "url", abs(str(p, "url")), "image", abs(str(p, imageKey)));
    }
}
