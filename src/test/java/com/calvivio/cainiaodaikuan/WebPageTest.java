/*
 * Robolectric tests for the app's web-based screens (product pages, the insurance page, the
 * credit-test page) and the topic product list, each run against StandInServer with a user logged
 * in during setUp. open builds an activity from alternating extra keys and values, and js calls
 * the page bridge on its own thread as a page script would. fileInput plays the system side of a
 * runtime permission request, including the pause and resume around it. Effects that land on the
 * server, such as loan records, are read back with loanRecords inside waitFor, since requests
 * complete on a background thread.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.bean.ProductTypeBean;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.LoadWebItemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.PYH5Activity;
import com.calvivio.cainiaodaikuan.ui.activity.TestPYActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.InsuranceRequestActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewHuanQiuActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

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

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.post;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String INSURANCE = ApiConfig.baseUrl + "Giveinsurance/html/index.html";
    /**
     * Kept so a later test can set InsureStatus on this user and push it back into the session.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        user = login("13800000000");
        // a fresh install: PackageManager.checkPermission, which these screens ask, reports nothing granted yet
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).requestedPermissions = new String[0];
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Checked exceptions are wrapped so the method can sit inside waitFor's BooleanSupplier
     * lambdas; the records come from the server, so they reflect what the app actually sent.
     */
    private static JSONArray loanRecords() {
        try {
            return new JSONObject(post("user/getLoanRecords", "token=" + UserSession.token)).getJSONObject("data").getJSONArray("records");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent();
        // Extras come in key-value pairs: open(X, "webUrl", u, "id", "1") puts webUrl=u and id=1;
        // an odd count leaves the last key without a value and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView web(Activity a) {
        // PYH5Activity lays out its WebView under a different id from the other screens.
        return a.findViewById(a instanceof PYH5Activity ? R.id.webview_py : R.id.webview);
    }

    private static WebViewClient client(Activity a) {
        return shadowOf(web(a)).getWebViewClient();
    }

    private static boolean back(Activity a) {
        // Returns onKeyDown's own result, so callers can tell whether the screen handled back.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Calls the page's bridge as its script does: on WebView's bridge thread, and only methods marked @JavascriptInterface are reachable. */
    private static void js(Activity a, String name, String... args) throws Exception {
        Object bridge = shadowOf(web(a)).getJavascriptInterface("MYOBJECT");
        // Bridge methods are looked up with no parameters or with a single String, matching every
        // call the tests make.
        Method m = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets the call go through even when the bridge's class is not public.
        m.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        // The call runs on a separate thread and is joined; any throwable is kept and rethrown as
        // an AssertionError here, because an exception on that thread alone would not fail the
        // test.
        Thread bridgeThread = new Thread(() -> {
            try {
                m.invoke(bridge, (Object[]) args);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
        // Idling afterwards runs whatever the bridge method posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** The file chooser the activity opened, if any. */
    private static Intent chooser(Activity a) {
        // Drains the started-activity queue up to the first chooser intent, so intents before it
        // are consumed and lost to later checks.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * The page's file input (its callback, as WebView's, takes one answer) asks for the permissions; the screen pauses
     * under the system's and resumes after its answer: refused, the page hears nothing was picked, once; granted, the
     * picker opens and the pick reaches the page.
     */
    private static void pickFileAfterGrant(Activity a) {
        // Refused, the callback got exactly one answer, null; granted, the chooser opens and its
        // result arrives later, filling the returned list.
        assertNull(fileInput(a, PackageManager.PERMISSION_DENIED).get(0));
        List<Uri[]> picked = fileInput(a, PackageManager.PERMISSION_GRANTED);
        // The chooser result carries a content Uri, which the page receives as a one-element
        // array.
        shadowOf(a).receiveResult(chooser(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", picked.get(0)[0].toString());
    }

    private static List<Uri[]> fileInput(Activity a, int answer) {
        List<Uri[]> answers = new ArrayList<>();
        // Each answer is recorded in the list; a second call fails through the assertion.
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), uris -> {
            assertTrue("answered twice", answers.isEmpty());
            answers.add(uris);
        }, null);
        // The chrome client's first step must be a runtime permission request, which Robolectric
        // records as a started intent with this action.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same answer; on a grant the shadow application is
        // updated too, so later permission checks on the context agree with the result.
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Instrumentation lifecycle = new Instrumentation();
        // Pause, result, resume mirrors the system dialog covering the screen while the user
        // answers.
        lifecycle.callActivityOnPause(a);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        lifecycle.callActivityOnResume(a);
        // and the screen goes away and back once more
        lifecycle.callActivityOnPause(a);
        lifecycle.callActivityOnResume(a);
        // The list is returned before the chooser answers, so callers read it after delivering a
        // result.
        return answers;
    }

    @Test
    public void productPageGetsTheAppParamsAndItsApplyLinkAddsALoanRecord() throws Exception {
        JSONObject product = new JSONObject(post("user/getLoanPlatformDetail", "id=1")).getJSONObject("data");
        String url = product.getString("url");
        // (?s) lets .* cross newlines, so the whole page reduces to the one app-scheme href it
        // contains.
        String link = post("page/p1.html", "").replaceFirst("(?s).*href=\"(cainiao://[^\"]*)\".*", "$1");
        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "webTitle", "闪电贷", "id", "1", "jsCode", product.getString("code"));
        // With a jsCode extra, the last loaded URL is that code as a javascript: URL.
        assertEquals("javascript:" + product.getString("code"), shadowOf(web(a)).getLastLoadedUrl());
        // The app params arrive as a localStorage.setItem call under cn_AppParam; the regex strips
        // that wrapper to leave the JSON, which must carry the product id and the session token.
        JSONObject params = new JSONObject(shadowOf(web(a)).getLastEvaluatedJavascript()
                .replaceFirst("^window.localStorage.setItem\\('cn_AppParam','(.*)'\\);$", "$1"));
        assertEquals("1 " + UserSession.token, params.getString("loan_platform_id") + " " + params.getString("token"));
        // The client consumes the app-scheme link, and the loan record it causes is posted in the
        // background, hence the wait.
        assertTrue(client(a).shouldOverrideUrlLoading(web(a), link));
        waitFor(() -> loanRecords().length() > 0);
        JSONObject record = loanRecords().getJSONObject(0);
        // The record's fields are joined so one comparison covers name, limit 500 and term 7.
        assertEquals("闪电贷 500 7", record.getString("productName") + " " + record.getString("loanLimit") + " " + record.getString("loanTerm"));

        // a download opens the viewer; without 应用宝 its link only says so
        assertFalse(client(a).shouldOverrideUrlLoading(web(a), ApiConfig.baseUrl + "app.apk"));
        assertEquals(ApiConfig.baseUrl + "app.apk", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(client(a).shouldOverrideUrlLoading(web(a), "tmast://appdetails?pname=x"));
        assertEquals("请先安装应用宝!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pageLoadsWithItsTitleItsBridgeWorksAndItsFileInputOpensThePickerOnceAllowed() throws Exception {
        String url = ApiConfig.baseUrl + "page/p2.html";
        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "webTitle", "月光借", "id", "2");
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
        // The webTitle extra becomes the header title.
        assertEquals("月光借", text(a, R.id.tv_public_title));
        pickFileAfterGrant(a);
        // the first load's own request: its grant opens no picker
        client(a).onPageFinished(web(a), url);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(chooser(a));

        // openwx starts an activity in another app's package, checked by package name only.
        js(a, "openwx");
        assertEquals("com.tencent.mm", nextStarted(a).getComponent().getPackageName());
        js(a, "img", "wechat");
        // cill puts its argument on the clipboard.
        js(a, "cill", "loan_helper");
        assertEquals("loan_helper", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, ApiConfig.baseUrl + "img/wechat.png"));
        // The long-press listener claims image hits and answers with a save dialog.
        assertTrue(shadowOf(web(a)).getOnLongClickListener().onLongClick(web(a)));
        assertEquals("是否保存二维码到相册？", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message));
        // after copying, back leaves without the apply question
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pagesShareTheLocationOnlyIfTheUserAllowsAndTakeNoPlainHttpIntoASecurePage() throws Exception {
        for (Activity a : new Activity[]{open(WebviewActivity.class, "webUrl", ApiConfig.baseUrl + "page/p2.html", "id", "2"),
                open(InsuranceRequestActivity.class, "webUrl", INSURANCE)}) {
            // Both screens forbid mixed content, so an http resource cannot load into an https
            // page.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());
            // a page asking for the location: the user is asked, and refuses, then allows
            List<Boolean> allowed = new ArrayList<>();
            for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                int answered = allowed.size();
                // The callback records each answer; right after the prompt it has not fired, so
                // nothing is granted before the dialog is answered.
                shadowOf(web(a)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map.example", (origin, allow, retain) -> allowed.add(allow));
                assertEquals(answered, allowed.size());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                ShadowLooper.idleMainLooper();
            }
            // The negative and then the positive button give false and then true, one answer each.
            assertEquals("[false, true]", allowed.toString());
        }
    }

    /** Whether two images (one as the stand-in serves it, one as saved to the gallery, a JPEG) have about the same centre colour. */
    private static boolean sameColour(Bitmap a, Bitmap b) {
        // The centre pixels' channel differences are summed and compared with 24, which tolerates
        // JPEG shifts: (200,10,10) against (190,15,12) sums to 10+5+2=17 and counts as the same.
        int x = a.getPixel(a.getWidth() / 2, a.getHeight() / 2), y = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(x) - Color.red(y)) + Math.abs(Color.green(x) - Color.green(y)) + Math.abs(Color.blue(x) - Color.blue(y)) < 24;
    }

    @Test
    public void eachLongPressedImageIsTheOneSaved() throws Exception {
        WebviewActivity a = open(WebviewActivity.class, "webUrl", ApiConfig.baseUrl + "page/p2.html", "id", "2");
        // storage allowed, as PackageManager.checkPermission (which the save asks) reports it
        PackageInfo app = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        // Both arrays line up by index: each listed permission carries the granted flag at the
        // same position.
        app.requestedPermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        app.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        js(a, "img", "img/");
        js(a, "cill", "loan_helper");
        File gallery = new File(Environment.getExternalStorageDirectory(), "CaiNiao");
        for (String image : new String[]{"img/wechat.png", "img/ad.png"}) {
            // The file count before each press lets the wait detect the new file, for both images
            // in turn.
            int saved = gallery.exists() ? gallery.list().length : 0;
            shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, ApiConfig.baseUrl + image));
            shadowOf(web(a)).getOnLongClickListener().onLongClick(web(a));
            // tv_nologout is the dialog's confirm button, which starts the download and save.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
            waitFor(() -> gallery.exists() && gallery.list().length > saved);
            File[] files = gallery.listFiles();
            // Sorted by name, the last file is taken as the one just saved.
            Arrays.sort(files);
            // The served image is fetched again so the saved copy is compared with its source,
            // catching a save of the wrong image.
            Bitmap served = BitmapFactory.decodeStream(new URL(ApiConfig.baseUrl + image).openStream());
            assertTrue(image, sameColour(served, BitmapFactory.decodeFile(files[files.length - 1].getPath())));
        }
    }

    @Test
    public void backGoesThroughThePagesThenAsksAboutTheApplyAndOffersInsurance() throws Exception {
        String url = ApiConfig.baseUrl + "page/p3.html";
        WebviewActivity a = open(WebviewActivity.class, "webUrl", url, "id", "3", "loanLimit", "20000", "loanTerm", "6");
        // With history, back goes back inside the page and reports the key as handled, with
        // exactly one goBack call.
        shadowOf(web(a)).setCanGoBack(true);
        assertTrue(back(a));
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        // Without history and with a session, back asks about the apply; tv_nologout answers it
        // and brings up the insurance offer.
        back(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_choice_offer), text(offer, R.id.dialog_choice_message));
        offer.findViewById(R.id.dialog_choice_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the offer starts the insurance page by its webUrl and finishes the product
        // page.
        assertEquals(INSURANCE, nextStarted(a).getStringExtra("webUrl"));
        assertTrue(a.isFinishing());
        waitFor(() -> loanRecords().length() > 0);
        // The record takes the loanLimit extra, 20000, that was passed when the page opened.
        assertEquals("20000", loanRecords().getJSONObject(0).getString("loanLimit"));

        // a user whose InsureStatus is 0 gets no offer; logged out, back just leaves
        UserSession.getInstance().update(user.put("InsureStatus", 0));
        // Same page, but with InsureStatus 0 the apply answer just finishes the screen, and the
        // latest dialog holds no offer message.
        WebviewActivity insured = open(WebviewActivity.class, "webUrl", url, "id", "3");
        back(insured);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
        assertTrue(insured.isFinishing());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_message));
        UserSession.token = "";
        WebviewActivity loggedOut = open(WebviewActivity.class, "webUrl", url, "id", "3");
        back(loggedOut);
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void huanQiuPageIsTheProductPageAsProductDetailOpensIt() throws Exception {
        // With a bannerJson extra, the injected parameters carry isbanner "1".
        WebviewHuanQiuActivity a = open(WebviewHuanQiuActivity.class, "loanLimit", "3000", "loanTerm", "30", "id", "5",
                "webUrl", ApiConfig.baseUrl + "page/p5.html", "webTitle", "环球黑卡", "jsCode", "apply();", "bannerJson", "{\"id\":5}");
        assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("\"isbanner\":\"1\""));
        // This screen's file input goes through the same permission round trip as the product
        // page.
        pickFileAfterGrant(a);
    }

    @Test
    public void insurancePageGetsTheUserAndShowsItsResultThenCloses() throws Exception {
        InsuranceRequestActivity a = open(InsuranceRequestActivity.class, "webUrl", INSURANCE, "webTitle", "免费领取保险");
        assertEquals("免费领取保险", text(a, R.id.tv_public_title));
        assertEquals(INSURANCE, shadowOf(web(a)).getLastLoadedUrl());
        // Once the page finishes, the screen loads a javascript: Obtain call carrying the user's
        // JSON, with its quotes escaped inside the string literal.
        client(a).onPageFinished(web(a), INSURANCE);
        String obtain = shadowOf(web(a)).getLastLoadedUrl();
        assertTrue(obtain, obtain.startsWith("javascript:Obtain(\"{") && obtain.contains("\\\"name\\\" : \\\"张三\\\""));

        // getResult with status 1 shows a success dialog built from inName.
        js(a, "getResult", "{\"status\":1,\"inName\":\"张三\"}");
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("张三，您的免费保险已领取成功！", text(result, R.id.dialog_choice_message));
        // Keys other than back go unhandled and leave the screen open.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(a.isFinishing());
        // Confirming the result dialog closes the screen.
        result.findViewById(R.id.dialog_choice_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        InsuranceRequestActivity b = open(InsuranceRequestActivity.class, "webUrl", INSURANCE);
        // Status 0 shows the empty-result message, whose close button also finishes the screen.
        js(b, "getResult", "{\"status\":0}");
        assertEquals(b.getString(R.string.dialog_choice_empty), text(ShadowDialog.getLatestDialog(), R.id.dialog_choice_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(b.isFinishing());

        InsuranceRequestActivity c = open(InsuranceRequestActivity.class, "webUrl", INSURANCE);
        // Back with history goes back once; without history, after the file input, back finishes
        // the screen.
        shadowOf(web(c)).setCanGoBack(true);
        back(c);
        assertEquals(1, shadowOf(web(c)).getGoBackInvocations());
        pickFileAfterGrant(c);
        shadowOf(web(c)).setCanGoBack(false);
        back(c);
        assertTrue(c.isFinishing());
    }

    /**
     * Type is the one extra this screen gets here; 1 and 2 select different header images.
     */
    private static TestPYActivity creditTest(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPYActivity.class).putExtra("Type", type);
        return Robolectric.buildActivity(TestPYActivity.class, intent).setup().get();
    }

    @Test
    public void creditTestOpensTheTestPageWhichClosesBothScreensWhenDone() throws Exception {
        // channelCode is set so the user agent built later can be checked against it.
        AppInfo.channelCode = "https://credit.example/entry?channel=7";
        String token = UserSession.token;
        UserSession.token = "";
        // Logged out, the get-report button leads to login.
        TestPYActivity t = creditTest(1);
        assertEquals(R.mipmap.ic_py_200000, shadowOf(((ImageView) t.findViewById(R.id.iv_top_number)).getDrawable()).getCreatedFromResId());
        t.findViewById(R.id.tv_get_credit_report).performClick();
        assertEquals("MyNewLoginActivity", started(t));

        UserSession.token = token;
        TestPYActivity t2 = creditTest(2);
        assertEquals(R.mipmap.ic_py_50000, shadowOf(((ImageView) t2.findViewById(R.id.iv_top_number)).getDrawable()).getCreatedFromResId());
        // For Type 2 with a session, the get-report button is gone and check-report is the way in.
        assertEquals(View.GONE, t2.findViewById(R.id.tv_get_credit_report).getVisibility());
        t2.findViewById(R.id.tv_check_credit_report).performClick();
        // The next activity starts asynchronously, so the test waits until one is queued.
        waitFor(() -> shadowOf(t2).peekNextStartedActivity() != null);
        Intent h5 = nextStarted(t2);
        assertEquals(1, h5.getIntExtra("html", 0));
        String uri = ApiConfig.baseUrl + "page/credit-test.html";
        // The user agent is the channelCode followed by "&" and the page URI.
        assertEquals(AppInfo.channelCode + "&" + uri, AppInfo.userAgent);

        PYH5Activity pyh5 = Robolectric.buildActivity(PYH5Activity.class, h5).setup().get();
        assertEquals(uri, shadowOf(web(pyh5)).getLastLoadedUrl());
        // The bridge's finish closes the H5 screen and the credit-test screen under it.
        js(pyh5, "finish");
        assertTrue(pyh5.isFinishing());
        assertTrue(t2.isFinishing());
    }

    /** The list as a home topic opens it, once its products arrived. */
    private static LoadWebItemActivity openList(JSONObject topic, ArrayList<ProductTypeBean> footer) throws Exception {
        // The intent carries what a home topic passes: its name as title, its id as value, its
        // icon0 and the footer categories.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadWebItemActivity.class).putExtra("title", topic.optString("name"))
                .putExtra("value", topic.optInt("id")).putExtra("icon0", topic.optString("icon0")).putExtra("categories", footer);
        LoadWebItemActivity a = Robolectric.buildActivity(LoadWebItemActivity.class, intent).setup().get();
        // empty_view becomes enabled once the product reply is in, which is the signal to return.
        waitFor(() -> a.findViewById(R.id.empty_view).isEnabled());
        return a;
    }

    /** A row (header, products, footer) after a layout pass. */
    private static View row(LoadWebItemActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.id_recyclerview);
        // The list is measured and laid out by hand at 1080x8000 so that the rows under test get
        // view holders; without a layout pass findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home categories after the first nine, which MainFragment hands to the list as its footer. */
    private static ArrayList<ProductTypeBean> homeFooter(JSONArray categories) throws Exception {
        // Categories from index 9 on form the footer; a list of nine or fewer gives an empty
        // footer.
        ArrayList<ProductTypeBean> footer = new ArrayList<>();
        for (int i = 9; i < categories.length(); i++) footer.add(new Gson().fromJson(categories.get(i).toString(), ProductTypeBean.class));
        return footer;
    }

    @Test
    public void topicListShowsTheCategoryProductsWithBannerAndFooter() throws Exception {
        JSONArray categories = new JSONObject(post("user/index", "")).getJSONObject("data").getJSONArray("categories");
        LoadWebItemActivity a = openList(categories.getJSONObject(3), homeFooter(categories));
        assertEquals("小额急用", text(a, R.id.tv_public_title));
        List<?> products = ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.id_recyclerview)).getAdapter()).getData();
        assertEquals("[闪电贷, 学生宝]", "[" + ((ProduceBean) products.get(0)).getProductName() + ", " + ((ProduceBean) products.get(1)).getProductName() + "]");
        assertEquals(2, products.size());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, ((ViewPager) row(a, 0).findViewById(R.id.vp_top_mainfg)).getAdapter().getCount());
        // Row 0 is the header, so row 2 is the second product, whose click opens its page with id
        // 4.
        row(a, 2).findViewById(R.id.re_item).performClick();
        assertEquals("4", nextStarted(a).getStringExtra("id"));

        // two footer images (and a gap); these are local loans: the overlay, whose button opens the loan form
        ViewGroup images = row(a, 3).findViewById(R.id.ll_comment_products);
        assertEquals(3, images.getChildCount());
        // Child 2 is the second image, after the first image and the gap.
        images.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_localloan).getVisibility());
        a.findViewById(R.id.tv_confirm).performClick();
        assertEquals("LoanActivity", started(a));

        // a failed reload whose reply carries no data object shows the failure state
        a.onRequestFailure(ApiConfig.PRODUCT_LIST, new JSONObject("{\"code\":500}"), "");
        assertEquals("加载失败,请检查网络状态!", text(a, R.id.tv_empty));
    }

    @Test
    public void footerCategoryWithoutUrlOpensItsListOneWithUrlItsPageAndLoggedOutLogin() throws Exception {
        JSONArray categories = new JSONObject(post("user/index", "")).getJSONObject("data").getJSONArray("categories");
        ArrayList<ProductTypeBean> footer = homeFooter(categories);
        // The first two footer entries are made non-native, and only the second gets a URL, so one
        // tests the list path and the other the page path.
        footer.get(0).isnative = 0;
        footer.get(1).isnative = 0;
        footer.get(1).url = ApiConfig.baseUrl + "page/p5.html";
        ViewGroup images = row(openList(categories.getJSONObject(0), footer), 2).findViewById(R.id.ll_comment_products);
        // The footer views' context is the list activity itself, which gives the test the screen
        // whose started intents to read.
        LoadWebItemActivity a = (LoadWebItemActivity) images.getContext();
        images.getChildAt(0).performClick();
        Intent list = nextStarted(a);
        // A non-native entry without a URL opens another list, for value 110.
        assertEquals("110 全部产品", list.getIntExtra("value", 0) + " " + list.getStringExtra("title"));
        images.getChildAt(2).performClick();
        assertEquals(ApiConfig.baseUrl + "page/p5.html", nextStarted(a).getStringExtra("webUrl"));
        // Opening a footer page also reports an event to the server naming the product, checked
        // through StandInServer.events().
        waitFor(() -> !StandInServer.events().isEmpty());
        assertEquals("身份证贷", StandInServer.events().get(0).get("productName").getAsString());

        UserSession.token = "";
        // Logged out, the same entry opens login instead of its page.
        images.getChildAt(2).performClick();
        assertEquals("MyNewLoginActivity", started(a));
    }

    @Test
    public void emptyCategorySaysSoAndAFailedLoadSaysToCheckTheNetwork() throws Exception {
        // An id with no products, and no footer, gives the no-data notice.
        LoadWebItemActivity a = openList(new JSONObject().put("id", 999), null);
        TextView notice = a.findViewById(R.id.tv_empty);
        assertEquals("暂无数据", notice.getText().toString());
        // With the server down, tapping the empty view retries the load, which fails and shows the
        // network notice with the no-net icon.
        StandInServer.stop();
        a.findViewById(R.id.empty_view).performClick();
        waitFor(() -> notice.getText().toString().equals("加载失败,请检查网络状态!"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no_net).getVisibility());
    }
}
