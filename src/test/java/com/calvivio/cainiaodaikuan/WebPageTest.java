package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.PYH5Activity;
import com.calvivio.cainiaodaikuan.ui.activity.TestPYActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.InsuranceRequestActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewHuanQiuActivity;
import com.calvivio.cainiaodaikuan.ui.dialog.ChoiceDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        user = new JSONObject(get("user/login0?phone=13800000000&password=abc123")).getJSONObject("data");
        UserSession.getInstance().update(user);
        // a fresh install: PackageManager.checkPermission, which these screens ask, reports nothing granted yet
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).requestedPermissions = new String[0];
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(ApiConfig.baseUrl + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static JSONArray loanRecords() {
        try {
            return new JSONObject(get("user/getLoanRecords?token=" + UserSession.token)).getJSONObject("data").getJSONArray("records");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView web(Activity a) {
        return a.findViewById(a instanceof PYH5Activity ? R.id.webview_py : R.id.webview);
    }

    /** Calls the page's bridge as its script does: only methods marked @JavascriptInterface are reachable. */
    private static void js(Activity a, String name, String... args) throws Exception {
        Object bridge = shadowOf(web(a)).getJavascriptInterface("MYOBJECT");
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The file chooser the activity opened, if any (permission requests and the like are skipped). */
    private static Intent chooser(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
        }
        return null;
    }

    /** The user grants what the activity asked for, answered as the system's permission screen does. */
    private static void grantRequestedPermissions(Activity a) {
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /** The page's file input: the picker opens once the permission it asked for is granted; the picked file reaches the page. */
    private static void pickFileAfterGrant(Activity a) {
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), picked::add, null);
        grantRequestedPermissions(a);
        Intent chooser = chooser(a);
        assertNotNull("chooser", chooser);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", picked.get(0)[0].toString());
    }

    @Test
    public void productPageGetsTheAppParamsAndItsApplyLinkAddsALoanRecord() throws Exception {
        JSONObject product = new JSONObject(get("user/getLoanPlatformDetail?id=1")).getJSONObject("data");
        String url = product.getString("url");
        String link = get("page/p1.html").replaceFirst("(?s).*href=\"(cainiao://[^\"]*)\".*", "$1");

        // opened without the product's code (as from a list): the page alone, no app params, its link posts nothing
        WebviewActivity plain = open(WebviewActivity.class, "webUrl", url, "webTitle", "闪电贷", "id", "1");
        assertEquals(url, shadowOf(web(plain)).getLastLoadedUrl());
        assertEquals("闪电贷", ((TextView) plain.findViewById(R.id.tv_public_title)).getText().toString());
        assertTrue(shadowOf(web(plain)).getWebViewClient().shouldOverrideUrlLoading(web(plain), link));

        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "webTitle", "闪电贷", "id", "1", "jsCode", product.getString("code"));
        ShadowWebView page = shadowOf(web(a));
        assertEquals("javascript:" + product.getString("code"), page.getLastLoadedUrl());
        JSONObject params = new JSONObject(page.getLastEvaluatedJavascript()
                .replaceFirst("^window.localStorage.setItem\\('cn_AppParam','(.*)'\\);$", "$1"));
        assertEquals("1", params.getString("loan_platform_id"));
        assertEquals(UserSession.token, params.getString("token"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web(a), link));
        waitFor(() -> loanRecords().length() > 0);
        JSONArray records = loanRecords();
        assertEquals(1, records.length());
        assertEquals("闪电贷", records.getJSONObject(0).getString("productName"));
        assertEquals("500", records.getJSONObject(0).getString("loanLimit"));
        assertEquals("7", records.getJSONObject(0).getString("loanTerm"));

        // a download opens the viewer; without 应用宝 its link only says so
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web(a), ApiConfig.baseUrl + "app.apk"));
        assertEquals(ApiConfig.baseUrl + "app.apk", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web(a), "tmast://appdetails?pname=x"));
        assertEquals("请先安装应用宝!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void bridgeOpensWeChatCopiesTheTextAndOffersToSaveItsImage() throws Exception {
        WebviewActivity a = open(WebviewActivity.class, "webUrl", ApiConfig.baseUrl + "page/p2.html", "webTitle", "月光借", "id", "2");
        js(a, "openwx");
        assertEquals("com.tencent.mm", nextStarted(a).getComponent().getPackageName());
        js(a, "img", "wechat");
        js(a, "cill", "loan_helper");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("loan_helper", clipboard.getText().toString());

        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                ApiConfig.baseUrl + "img/wechat.png"));
        assertTrue(shadowOf(web(a)).getOnLongClickListener().onLongClick(web(a)));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertEquals("是否保存二维码到相册？", message.getText().toString());

        // after copying, back leaves without the apply question
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesThroughThePagesThenAsksAboutTheApplyAndOffersInsurance() throws Exception {
        String url = ApiConfig.baseUrl + "page/p3.html";
        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "webTitle", "大额通", "id", "3", "loanLimit", "20000", "loanTerm", "6");
        shadowOf(web(a)).setCanGoBack(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();

        ChoiceDialog offer = (ChoiceDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_choice_offer), ((TextView) offer.findViewById(R.id.dialog_choice_message)).getText().toString());
        offer.findViewById(R.id.dialog_choice_confirm).performClick();
        ShadowLooper.idleMainLooper();
        Intent insurance = nextStarted(a);
        assertEquals(InsuranceRequestActivity.class.getName(), insurance.getComponent().getClassName());
        assertEquals(ApiConfig.baseUrl + "Giveinsurance/html/index.html", insurance.getStringExtra("webUrl"));
        assertTrue(a.isFinishing());
        waitFor(() -> loanRecords().length() > 0);
        assertEquals("20000", loanRecords().getJSONObject(0).getString("loanLimit"));

        // "没有" leaves without a record; a user whose InsureStatus is 0 gets no offer; logged out, back just leaves
        WebviewActivity no = open(WebviewActivity.class, "webUrl", url, "id", "3");
        no.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        assertTrue(no.isFinishing());
        UserSession.getInstance().update(user.put("InsureStatus", 0));
        WebviewActivity insured = open(WebviewActivity.class, "webUrl", url, "id", "3");
        insured.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_nologout).performClick();
        assertTrue(insured.isFinishing());
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        UserSession.token = "";
        WebviewActivity loggedOut = open(WebviewActivity.class, "webUrl", url, "id", "3");
        loggedOut.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void fileChooserOpensOnceThePermissionItAskedForIsGranted() throws Exception {
        String url = ApiConfig.baseUrl + "page/p4.html";
        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "webTitle", "学生宝", "id", "4");
        pickFileAfterGrant(a);
        // the first load's own request: its grant opens no picker
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), url);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(chooser(a));
    }

    @Test
    public void huanQiuPageIsTheProductPageAsProductDetailOpensIt() throws Exception {
        String url = ApiConfig.baseUrl + "page/p5.html";
        WebviewHuanQiuActivity a = open(WebviewHuanQiuActivity.class, "loanLimit", "3000", "loanTerm", "30", "id", "5", "webUrl", url,
                "webTitle", "环球黑卡", "jsCode", "apply();", "bannerJson", "{\"id\":5}");
        assertEquals("环球黑卡", ((TextView) a.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals("javascript:apply();", shadowOf(web(a)).getLastLoadedUrl());
        assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("\"isbanner\":\"1\""));
        pickFileAfterGrant(a);
    }

    @Test
    public void insurancePageGetsTheUserAndShowsItsResultThenCloses() throws Exception {
        String url = ApiConfig.baseUrl + "Giveinsurance/html/index.html";
        String page = get("Giveinsurance/html/index.html");
        assertTrue(page.contains("function Obtain(") && page.contains("window.MYOBJECT.getResult("));
        InsuranceRequestActivity a = open(InsuranceRequestActivity.class, "webUrl", url, "webTitle", "免费领取保险");
        assertEquals("免费领取保险", ((TextView) a.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "http://127.0.0.2/elsewhere.html");
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), url);
        String obtain = shadowOf(web(a)).getLastLoadedUrl();
        assertTrue(obtain, obtain.startsWith("javascript:Obtain(\"{") && obtain.contains("\\\"name\\\" : \\\"张三\\\""));

        js(a, "getResult", "{\"status\":1,\"inName\":\"张三\"}");
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("张三，您的免费保险已领取成功！", ((TextView) result.findViewById(R.id.dialog_choice_message)).getText().toString());
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(a.isFinishing());
        result.findViewById(R.id.dialog_choice_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        InsuranceRequestActivity b = open(InsuranceRequestActivity.class, "webUrl", url, "webTitle", "免费领取保险");
        js(b, "getResult", "{\"status\":0}");
        assertEquals(b.getString(R.string.dialog_choice_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(b.isFinishing());

        InsuranceRequestActivity c = open(InsuranceRequestActivity.class, "webUrl", url);
        shadowOf(web(c)).setCanGoBack(true);
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(1, shadowOf(web(c)).getGoBackInvocations());
        assertFalse(c.isFinishing());
        pickFileAfterGrant(c);
        shadowOf(web(c)).setCanGoBack(false);
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(c.isFinishing());
    }

    @Test
    public void creditTestOpensTheTestPageWhichClosesBothScreensWhenDone() throws Exception {
        AppInfo.channelCode = "https://credit.example/entry?channel=7";
        String token = UserSession.token;
        UserSession.token = "";
        Intent type1 = new Intent(RuntimeEnvironment.getApplication(), TestPYActivity.class).putExtra("Type", 1);
        TestPYActivity t = Robolectric.buildActivity(TestPYActivity.class, type1).setup().get();
        assertEquals(R.mipmap.ic_py_200000, shadowOf(((ImageView) t.findViewById(R.id.iv_top_number)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, t.findViewById(R.id.ll_get_credit_report_again).getVisibility());
        t.findViewById(R.id.tv_get_credit_report).performClick();
        assertEquals("MyNewLoginActivity", started(t));

        UserSession.token = token;
        Intent type2 = new Intent(RuntimeEnvironment.getApplication(), TestPYActivity.class).putExtra("Type", 2);
        t = Robolectric.buildActivity(TestPYActivity.class, type2).setup().get();
        assertEquals(R.mipmap.ic_py_50000, shadowOf(((ImageView) t.findViewById(R.id.iv_top_number)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, t.findViewById(R.id.tv_get_credit_report).getVisibility());
        t.findViewById(R.id.tv_check_credit_report).performClick();
        TestPYActivity test = t;
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        Intent h5 = nextStarted(t);
        assertEquals(PYH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(1, h5.getIntExtra("html", 0));
        String uri = ApiConfig.baseUrl + "page/credit-test.html";
        assertEquals(AppInfo.channelCode + "&" + uri, AppInfo.userAgent);

        PYH5Activity pyh5 = Robolectric.buildActivity(PYH5Activity.class, h5).setup().get();
        assertEquals(uri, shadowOf(web(pyh5)).getLastLoadedUrl());
        assertTrue(get("page/credit-test.html").contains("window.MYOBJECT.finish()"));
        js(pyh5, "finish");
        assertTrue(pyh5.isFinishing());
        assertTrue(t.isFinishing());
    }
}
