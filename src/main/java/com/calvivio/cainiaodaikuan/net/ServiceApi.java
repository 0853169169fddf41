/*
 * Turns each screen's request into an ordered form-field map and queues it on one background
 * thread shared by every instance. The HTTP call runs on that thread, and the parsed JSON goes
 * back to the instance's callback on the main thread. The public methods differ only in field
 * names and HTTP method, and all of them end in send. send adds the session token, fetch builds
 * and runs the request, and deliver picks success or failure by the top-level code. Transport and
 * parse errors become a synthetic failure JSON, so each request ends in one callback call.
 */
package com.calvivio.cainiaodaikuan.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.project.netmodule.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 网络请求：在后台线程发往 ApiConfig.baseUrl + path（POST 表单，名字带 get 的用 GET），
 * 在主线程回调 onRequestSuccess(path, json)（code == 200）或 onRequestFailure(path, json, data.msg)。
 * 回调里的 path 就是调用方传入的字符串。用户已登录时，请求里没有 token 字段就带上 UserSession.token。
 *
 * request(path, args...) 各路径按位置的字段：
 *   user/index               version
 *   user/addMachine          MACHINE_FIELDS（40 项设备信息，顺序同 MainActivity.reportDeviceInfo）
 *   user/changePasswdFinish  phone, password, number
 *   user/selectLoanHideList  -
 *   user/getPengYuanUri      -
 *   /getCurrentTime          -
 */
public class ServiceApi {

    private static final int SUCCESS_CODE = 200;

    /**
     * Order matters: request maps the 40 positional arguments of user/addMachine onto these names
     * by index, so adding or moving a name shifts every later value.
     */
    private static final String[] MACHINE_FIELDS = {"imei", "model", "imsi", "deviceId", "brand", "osVersion",
            "androidId", "displayId", "sdkVersion", "manufacturer", "screenSize", "networkType",
            "processor", "ram", "simSerialNumber", "phoneNumber",
            "operatorName", "simCountryIso", "wifiSsid", "cpuAbi", "kernelVersion", "basebandVersion",
            "totalMemory", "totalStorage", "availableStorage", "board", "bootloader", "device",
            "display", "fingerprint", "hardware", "host", "product", "tags",
            "language", "buildId", "buildType", "buildUser", "buildTime", "serial"};

    /**
     * Paths absent from this map, such as user/selectLoanHideList, still go through request but
     * send no positional fields, only the token when logged in.
     */
    private static final Map<String, String[]> REQUEST_FIELDS = new HashMap<>();

    static {
        REQUEST_FIELDS.put("user/index", new String[]{"version"});
        REQUEST_FIELDS.put("user/addMachine", MACHINE_FIELDS);
        REQUEST_FIELDS.put("user/changePasswdFinish", new String[]{"phone", "password", "number"});
    }

    /** 一个后台线程依次发送（守护线程，不拦住进程退出） */
    private static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // One named daemon thread serves every ServiceApi instance. Requests from all screens
            // therefore run strictly in submission order, and a slow request delays the ones
            // behind it.
            Thread t = new Thread(r, "ServiceApi");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Receives every result; each call carries the original path, so one callback can tell several
     * requests apart.
     */
    private final ResponseCallback callback;
    /**
     * Bound to the main looper at construction, so results reach the callback on the UI thread
     * whichever thread created this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ServiceApi(ResponseCallback callback, Activity activity) {
        this.callback = callback;
    }

    // ---------------- 登录注册 ----------------

    /** 短信验证码登录 */
    public void login(String phone, String code, String path, String channel, boolean unused) {
        // The caller supplies the path, so these login and account methods fix only the field
        // names, not the endpoint.
        send(path, "POST", fields("phone", phone, "code", code, "channel", channel));
    }

    /** 密码登录 */
    public void loginWithPassword(String phone, String password, String path, String channel, boolean unused) {
        send(path, "POST", fields("phone", phone, "password", password, "channel", channel));
    }

    /** 登录短信验证码，需图形验证码 */
    public void sendVerifyCode(String phone, String captchaCode, String captchaId, String path, String channel, boolean unused) {
        send(path, "POST", fields("phone", phone, "captchaCode", captchaCode, "captchaId", captchaId, "channel", channel));
    }

    public void register(String phone, String code, String password, String path, String channel, boolean unused) {
        send(path, "POST", fields("phone", phone, "code", code, "password", password, "channel", channel));
    }

    /** 注册短信验证码 */
    public void sendSmsCode(String captchaCode, String phone, String captchaId, String path, boolean unused) {
        send(path, "POST", fields("phone", phone, "captchaCode", captchaCode, "captchaId", captchaId));
    }

    /** 找回密码短信验证码 */
    public void sendSmsForFindPassword(String path, String phone, String captchaCode, String captchaId) {
        send(path, "POST", fields("phone", phone, "captchaCode", captchaCode, "captchaId", captchaId));
    }

    /** 修改密码短信验证码 */
    public void sendSmsForChangePassword(String captchaCode, String phone, String captchaId, String path, boolean unused) {
        send(path, "POST", fields("phone", phone, "captchaCode", captchaCode, "captchaId", captchaId));
    }

    /** 校验短信验证码，返回顶层 number 供 changePasswdFinish 使用 */
    public void changePasswordNext(String path, String phone, String code) {
        send(path, "POST", fields("phone", phone, "code", code));
    }

    /**
     * An explicit token field is kept as given, because send adds the session token only when no
     * token key exists.
     */
    public void logout(String path, String token) {
        send(path, "POST", fields("token", token));
    }

    public void requestWithToken(String path, String token) {
        send(path, "POST", fields("token", token));
    }

    public void submitAdvise(String content, String path, String mobileNo, boolean unused) {
        send(path, "POST", fields("content", content, "mobileNo", mobileNo));
    }

    // ---------------- 启动、首页、事件 ----------------

    public void getStartInfo(String path) {
        // With no fields, the GET URL has no query string unless send adds a session token, as in
        // ?token=abc.
        send(path, "GET", fields());
    }

    public void requestGet(String path) {
        send(path, "GET", fields());
    }

    /** 统计事件：动作、类别、产品名、事件名、key */
    public void reportEvent(String path, String action, String category, String productName, String label, String key) {
        send(path, "POST", fields("action", action, "category", category, "productName", productName, "label", label, "key", key));
    }

    /** 让后台线程先起来，之后的上报不用等线程创建 */
    public void prepare(String path) {
        // Starts the single core thread now; the path argument is ignored.
        executor.prestartAllCoreThreads();
    }

    /** 字段按位置命名，见类注释 */
    public void request(String path, Object... args) {
        // Example: request("user/changePasswdFinish", phone, pw, 5) yields phone, password and
        // number="5". Arguments beyond the name list are dropped, and missing ones are simply
        // absent.
        String[] names = REQUEST_FIELDS.get(path);
        Map<String, String> map = fields();
        for (int i = 0; names != null && i < names.length && i < args.length; i++) {
            // String.valueOf turns a null argument into the text "null" rather than an empty
            // value.
            map.put(names[i], String.valueOf(args[i]));
        }
        send(path, "POST", map);
    }

    // ---------------- 产品 ----------------

    public void requestPage(String path, int page, int pageSize) {
        send(path, "POST", fields("page", "" + page, "pageSize", "" + pageSize));
    }

    /** 某一类产品 */
    public void requestByType(String path, int type) {
        send(path, "POST", fields("type", "" + type));
    }

    public void requestProductList(String path, int page, String amount, String type, String period, String order, int pageSize) {
        send(path, "POST", fields("page", "" + page, "amount", amount, "type", type, "period", period,
                "order", order, "pageSize", "" + pageSize));
    }

    public void getProductDetail(String id, String path) {
        send(path, "GET", fields("id", id));
    }

    public void getBannerProductDetail(String id, String path) {
        send(path, "GET", fields("id", id));
    }

    public void getRecommendProducts(String path, String productName) {
        send(path, "GET", fields("productName", productName));
    }

    public void getLoanPlatform(String path, String productName) {
        send(path, "GET", fields("productName", productName));
    }

    public void getComments(String path, String token, String page, String pageSize, String productName) {
        send(path, "GET", fields("token", token, "page", page, "pageSize", pageSize, "productName", productName));
    }

    public void addLoanPlatformComment(String path, String token, String productName, int starPoints, String content,
                                       String labels, int isLocal, String loanPlatformId) {
        send(path, "POST", fields("token", token, "productName", productName, "starPoints", "" + starPoints,
                "content", content, "labels", labels, "isLocal", "" + isLocal, "loanPlatformId", loanPlatformId));
    }

    /** 隐藏产品 */
    public void hideProduct(String path, String id) {
        send(path, "POST", fields("id", id));
    }

    /** 取消隐藏产品 */
    public void cancelHideProduct(String path, String productName) {
        send(path, "POST", fields("productName", productName));
    }

    // ---------------- 消息、借款 ----------------

    public void getNoticeList(String path, String id) {
        send(path, "GET", fields("id", id));
    }

    public void requestForUser(String path, String mobileNo, String token, int page) {
        send(path, "POST", fields("mobileNo", mobileNo, "token", token, "page", "" + page));
    }

    public void post(Map<String, String> params, String path, boolean unused) {
        // Copied into a new map because send may add a token, which would otherwise change the
        // caller's map.
        send(path, "POST", new LinkedHashMap<>(params));
    }

    public void get(String path, String pageSize) {
        send(path, "GET", fields("pageSize", pageSize));
    }

    public void postParams(String path, Map<String, String> params) {
        send(path, "POST", new LinkedHashMap<>(params));
    }

    public void submitLoanApply(String path, String token, String loanPlatformId, String loanLimit, String loanTerm) {
        send(path, "POST", fields("token", token, "loan_platform_id", loanPlatformId, "loanLimit", loanLimit, "loanTerm", loanTerm));
    }

    // ---------------- 发送 ----------------

    private static Map<String, String> fields(String... pairs) {
        // LinkedHashMap keeps insertion order, so form fields and query parameters go out in the
        // order listed.
        Map<String, String> map = new LinkedHashMap<>();
        // Pairs must come as name then value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void send(final String path, final String method, final Map<String, String> fields) {
        // The token is read when the request is queued, not when it is sent; a null or empty token
        // adds nothing.
        if (!fields.containsKey("token") && UserSession.token != null && !UserSession.token.equals("")) {
            fields.put("token", UserSession.token);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                String msg;
                try {
                    // Any failure here, from connection errors to a body that is not JSON, lands
                    // in the catch below.
                    json = new JSONObject(fetch(path, method, fields));
                    JSONObject data = json.optJSONObject("data");
                    // A missing data object gives "", and optString also gives "" for a missing
                    // msg.
                    msg = data == null ? "" : data.optString("msg");
                } catch (Exception e) {
                    msg = "网络错误：" + e.getMessage();
                    // A synthetic body with code -1 and data.msg set lets the callback handle
                    // network errors the same way as server errors.
                    json = new JSONObject();
                    try {
                        json.put("code", -1).put("data", new JSONObject().put("msg", msg));
                    } catch (JSONException ignored) {
                    }
                }
                // Runs on the worker thread; deliver moves the result to the main thread.
                deliver(path, json, msg);
            }
        });
    }

    private void deliver(final String path, final JSONObject json, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // optInt returns 0 when code is missing or not numeric, so such replies count
                    // as failures, as do -1 and any value other than 200.
                    if (json.optInt("code") == SUCCESS_CODE) {
                        callback.onRequestSuccess(path, json);
                    } else {
                        callback.onRequestFailure(path, json, msg);
                    }
                } catch (JSONException e) {
                    // The callback methods may throw JSONException, which is rethrown unchecked on
                    // the main thread rather than swallowed.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static String fetch(String path, String method, Map<String, String> fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Keys and values are URL-encoded as UTF-8 and joined with & and =; a null value is
            // sent empty, so {a=1, b=null} becomes a=1&b=.
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        String url = ApiConfig.baseUrl + (path.startsWith("/") ? path.substring(1) : path);
        // GET puts the encoded fields in the query string; POST sends them as the request body
        // below.
        if (method.equals("GET") && form.length() > 0) url += "?" + form;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if (method.equals("POST")) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        // Statuses of 400 or more are read from the error stream, so the server's JSON error body
        // still reaches the callback.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4 KB chunks until read stops returning data, then decodes the whole buffer as
        // UTF-8 so multibyte characters are not split across chunks.
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        conn.disconnect();
        return buf.toString("UTF-8");
    }
}
