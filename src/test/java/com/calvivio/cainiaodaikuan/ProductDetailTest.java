/*
 * Exercises ProductDetailActivity for loading and display, failed loads and the retry overlay, the
 * loan calculator, the apply button, and its links to recommended products and comments. open()
 * builds the activity from the extras a list row or banner passes. loaded() waits until the
 * overlay is gone and the recommended rows exist, because the detail, recommendation and comment
 * replies arrive separately. setUp starts the server, sets a token and turns mainSwitch on, so by
 * default the user counts as logged in and the apply button shows.
 */
package com.calvivio.cainiaodaikuan;

import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RecommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.example.hc.rating.Star;
import com.google.android.flexbox.FlexboxLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.pick;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        UserSession.token = "t-1";
        AppInfo.mainSwitch = 1;
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The detail as a list row opens it (id, productName, tittle, eventName), or a banner (plus bannerJson). */
    private static ProductDetailActivity open(String id, String name, String bannerJson) {
        // A null bannerJson marks a list-row open with eventName "产品点击". Any other value marks a
        // banner open with "banner点击". The tittle extra is the name plus "-标题".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("id", id).putExtra("productName", name).putExtra("tittle", name + "-标题")
                .putExtra("eventName", bannerJson == null ? "产品点击" : "banner点击").putExtra("bannerJson", bannerJson);
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private static ProductDetailActivity openLoaded(String id, String name, String bannerJson) throws Exception {
        return loaded(open(id, name, bannerJson));
    }

    private static ProductDetailActivity loaded(ProductDetailActivity a) throws Exception {
        // Hiding the overlay alone is not enough. The recommended rows come from a separate reply,
        // so the wait also needs at least one of them.
        waitFor(() -> a.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE
                && ((ViewGroup) a.findViewById(R.id.ll_product_command)).getChildCount() > 0);
        return a;
    }

    @Test
    public void detailShowsRangesLabelsStarsAndMaskedCommentsAndReloadsCleanly() throws Exception {
        ProductDetailActivity a = openLoaded("1", "闪电贷", null);
        assertEquals("闪电贷", text(a, R.id.tv_public_title));
        // Several fields are joined with spaces so that one assertion shows every mismatch at
        // once.
        assertEquals("参考日利率 0.05% 500-3000 7-30天 5分钟", text(a, R.id.tv_persent) + " " + text(a, R.id.tv_persent_title)
                + " " + text(a, R.id.tv_range_title) + " " + text(a, R.id.tv_times_title) + " " + text(a, R.id.tv_loan_time));
        assertEquals("18-55周岁，有身份证 随借随还", text(a, R.id.tv_condition) + " " + text(a, R.id.tv_comment));
        FlexboxLayout labels = a.findViewById(R.id.flex_ll);
        assertEquals(3, labels.getChildCount());
        assertEquals("(2) 5星", text(a, R.id.tv_replaynum) + " " + text(a, R.id.tv_star));
        assertEquals(4.5f, ((Star) a.findViewById(R.id.star)).getMark(), 0.001);
        LinearLayout comments = a.findViewById(R.id.ll_comments);
        assertEquals(2, comments.getChildCount());
        // The commenter's phone appears with its middle four digits masked.
        assertEquals("137****2222 2018-03-03 额度有点低", text(comments.getChildAt(0), R.id.tv_phone) + " "
                + text(comments.getChildAt(0), R.id.tv_loandate) + " " + text(comments.getChildAt(0), R.id.tv_coment));
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_product_command)).getChildCount());

        // The overlay's retry loads the detail again: labels and recommended rows are replaced, not added.
        a.findViewById(R.id.empty_view).performClick();
        waitFor(() -> a.findViewById(R.id.empty_view).isEnabled()); // the comments reply, which comes last
        assertEquals(3, labels.getChildCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_product_command)).getChildCount());

        // From a banner: the banner detail request, a month rate.
        ProductDetailActivity b = openLoaded("2", "月光借", "{\"id\":2}");
        assertEquals("参考月利率 1-3月 月", text(b, R.id.tv_persent) + " " + text(b, R.id.tv_times_title) + " " + text(b, R.id.tv_loan_time_unit));
        assertEquals(2, ((FlexboxLayout) b.findViewById(R.id.flex_ll)).getChildCount());
    }

    @Test
    public void failedLoadsShowTheRetryStateOrLeaveTheDetailShown() throws Exception {
        // Detail fails: the overlay stays with the no-network image and the refresh hint.
        StandInServer.stop();
        ProductDetailActivity a = open("1", "闪电贷", null);
        waitFor(() -> a.findViewById(R.id.iv_no_net).getVisibility() == View.VISIBLE);
        assertEquals("加载失败,请检查网络状态!", text(a, R.id.tv_empty));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());

        // Detail arrives, then the comment load fails: the overlay does not stay up over the detail.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ServiceApi.class, "executor");
        waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
        ShadowLooper.idleMainLooper(); // the failed recommendation reply too
        TestSupport.startServer();
        // The count is noted before the retry. One more completed task means the detail reply has
        // been fetched, and the server is stopped at that point so the later requests fail after
        // the detail has been shown.
        long done = requests.getCompletedTaskCount();
        a.findViewById(R.id.empty_view).performClick();
        waitFor(() -> requests.getCompletedTaskCount() > done); // the detail reply is in, not yet handled
        StandInServer.stop();
        waitFor(() -> a.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
        // The rate from the detail reply is still displayed after the later failure.
        assertEquals("0.05%", text(a, R.id.tv_persent_title));
    }

    @Test
    public void calculatorCapsResetsPicksTermAndTotals() throws Exception {
        ProductDetailActivity a = openLoaded("1", "闪电贷", null);
        EditText amount = a.findViewById(R.id.et_loanmoney_input);
        // The first total is amount × daily rate × days: 500 × 0.05% × 7 = 1.75.
        assertEquals("500 7 天 1.75", amount.getText() + " " + text(a, R.id.tv_times_input) + " "
                + text(a, R.id.tv_loan_time_unit) + " " + text(a, R.id.tv_loan_total_pay));

        // 5000 is over the 3000 cap. The amount falls back to 500, a toast names the cap, and the
        // phone vibrates for 300 ms.
        amount.setText("5000");
        assertEquals("该产品借款不得多于3000", ShadowToast.getTextOfLatestToast());
        assertEquals("500", amount.getText().toString());
        assertEquals(300, shadowOf((Vibrator) a.getSystemService(Vibrator.class)).getMilliseconds());
        amount.setText("2000");
        // 2000 × 0.05% × 7 = 7.00.
        assertEquals("7.00", text(a, R.id.tv_loan_total_pay));

        // Under the minimum: a touch on the page resets it, to the last grade as coded.
        amount.setText("100");
        a.findViewById(R.id.sv_scroll_view).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("金额不在可借范围内，已重置", ShadowToast.getTextOfLatestToast());
        assertEquals("3000", amount.getText().toString());

        // pick selects index 2 of the term picker, whose choices are 7, 14 and 30, so the term
        // becomes 30 and the total becomes 3000 × 0.05% × 30 = 45.00.
        assertArrayEquals(new String[]{"7", "14", "30"}, pick(a, R.id.tv_times_input, 2).getDisplayedValues());
        assertEquals("30 45.00", text(a, R.id.tv_times_input) + " " + text(a, R.id.tv_loan_total_pay));
    }

    @Test
    public void applyNeedsLoginThenOpensTheProductPageOrTheLoanFlow() throws Exception {
        ProductDetailActivity a = openLoaded("1", "闪电贷", null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_start).getVisibility());
        // Without a token, apply opens the login page instead of the product.
        UserSession.token = "";
        a.findViewById(R.id.tv_start).performClick();
        assertEquals("MyNewLoginActivity", started(a));

        UserSession.token = "t-1";
        // With a token, apply opens the product's web page, passing the calculator's amount and
        // term. It finishes the detail and reports one click event to the server.
        a.findViewById(R.id.tv_start).performClick();
        Intent web = nextStarted(a);
        assertEquals(".ui.activity.webactivity.WebviewActivity", web.getComponent().getShortClassName());
        assertEquals("500 7 " + ApiConfig.baseUrl + "page/p1.html 最快5分钟到账", web.getStringExtra("loanLimit") + " "
                + web.getStringExtra("loanTerm") + " " + web.getStringExtra("webUrl") + " " + web.getStringExtra("webTitle"));
        assertTrue(a.isFinishing());
        waitFor(() -> StandInServer.events().size() == 1);
        // The server records events as Gson objects. Re-parsing the text as a JSONObject allows
        // getString.
        JSONObject event = new JSONObject(StandInServer.events().get(0).toString());
        assertEquals("产品申请点击 闪电贷 产品立即申请 p1", event.getString("category") + " " + event.getString("productName")
                + " " + event.getString("label") + " " + event.getString("key"));

        // Opened from the loan market: 财鸟快借 has no url and goes to the app's own loan form, 环球黑卡 to its own page.
        MainActivity main = LoanMarketTest.openLoanTab();
        RecyclerView list = main.loanFragment.recyclerView;
        list.scrollToPosition(6); // the second page
        waitFor(() -> main.loanFragment.produceAdapter.getData().size() == 8);
        List<String> opened = new ArrayList<>();
        // For rows 6 and 7, the loop opens each detail, presses apply and records the product name
        // with the activity that apply started.
        for (int position = 6; position <= 7; position++) {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.re_item).performClick();
            Intent detail = nextStarted(main);
            ProductDetailActivity d = loaded(Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get());
            d.findViewById(R.id.tv_start).performClick();
            opened.add(detail.getStringExtra("productName") + " " + started(d));
        }
        assertEquals("[财鸟快借 LoanActivity, 环球黑卡 WebviewHuanQiuActivity]", opened.toString());

        // The home reply's switch hides the apply button.
        AppInfo.mainSwitch = 0;
        assertEquals(View.GONE, open("1", "闪电贷", null).findViewById(R.id.fl_start).getVisibility());
    }

    @Test
    public void recommendedRowsAndMoreOpenTheirPages() throws Exception {
        ProductDetailActivity a = openLoaded("1", "闪电贷", null);
        ViewGroup rows = a.findViewById(R.id.ll_product_command);
        assertEquals("月底不再愁", text(rows.getChildAt(0), R.id.tv_title));
        // A recommended row opens another detail page with that product's id and name.
        rows.getChildAt(0).findViewById(R.id.re_item).performClick();
        Intent detail = nextStarted(a);
        assertEquals(".ui.activity.productdetail.ProductDetailActivity 2 月光借", detail.getComponent().getShortClassName()
                + " " + detail.getStringExtra("id") + " " + detail.getStringExtra("productName"));

        // "More" lists all the product's comments, under its labels.
        a.findViewById(R.id.ll_getmore).performClick();
        Intent more = nextStarted(a);
        assertEquals(".ui.activity.RecommentActivity", more.getComponent().getShortClassName());
        RecommentActivity r = Robolectric.buildActivity(RecommentActivity.class, more).setup().get();
        RecyclerView list = r.findViewById(R.id.rv_recomment_list);
        // The comment list arrives asynchronously. Its label area shows the same 3 labels as the
        // detail page.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(3, ((ViewGroup) r.findViewById(R.id.flex_recomment_labels)).getChildCount());
        // The right title button opens the comment form, passing the product's name and its detail
        // id as loanPlatformId.
        r.findViewById(R.id.tv_public_right).performClick();
        Intent write = nextStarted(r);
        assertEquals(".ui.activity.CommentActivity 闪电贷 1", write.getComponent().getShortClassName()
                + " " + write.getStringExtra("productName") + " " + write.getStringExtra("loanPlatformId"));
    }
}
