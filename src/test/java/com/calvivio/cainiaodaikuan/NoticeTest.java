/*
 * Drives the system notice list, the loan-notice page, the FAQ page and the feedback page under
 * Robolectric against a local server. open() builds the list activity and keeps its RecyclerView.
 * data(), titles(), lastRow() and lastRowText() read the adapter, and scrollDown(), pull() and
 * tap() imitate gestures. Each gesture helper idles the main looper so that posted layout and
 * callbacks run before the test checks anything. setUp clears the token and sets a mobile number.
 * The tests stop and restart the server partway through to force failed loads and then recover
 * from them.
 */
package com.calvivio.cainiaodaikuan;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.FeedBackActivity;
import com.calvivio.cainiaodaikuan.ui.activity.NormalProblemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeLoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.name;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.port;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Set only by open(). Every helper below reads it, so open() must run first.
     */
    private SystemNoticeRecyleVActivity list;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        UserSession.token = "";
        UserSession.mobileNo = "13800000000";
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void noticesLoadOnOpenPageByPageAndRefresh() throws Exception {
        // A notice count of "12" and the flagged mark are set before opening, so the screen's
        // handling of both can be checked once it is open.
        UserSession.getInstance().setNoticeCount("12");
        UserSession.getInstance().setFlagged(true);
        open();
        // Opening the list copies the count into the "SysNotice" preferences under "Num" and
        // clears the session's private flagged field.
        assertEquals("12", PreferenceUtil.getString(list, "SysNotice", "Num"));
        assertFalse(ReflectionHelpers.<Boolean>getField(UserSession.getInstance(), "flagged"));

        // The server pages notices 10 at a time out of 12. Page 1 gives 10, page 2 adds 2, and a
        // third load-more finds nothing and shows the end footer.
        waitFor(() -> data().size() == 10);
        assertEquals("新品上线", data().get(0).getTittle());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        scrollDown();
        waitFor(() -> data().size() == 12);
        assertEquals("活动结束通知", data().get(11).getTittle());
        scrollDown();
        waitFor(() -> "没有更多数据了".equals(lastRowText()));
        assertEquals(12, data().size());

        // The list object is kept so the check below can compare by reference. A refresh replaces
        // the adapter's list, so a new object shows the reply was handled, and its size of 10
        // shows that page 1 was loaded again.
        List<SystemNoticeBean> before = data();
        pull();
        waitFor(() -> data() != before);
        assertEquals(10, data().size());

        // a notice with a url opens it and reports the tap; a plain one does nothing
        tap(2);
        assertNull(started(list));
        tap(0);
        Intent web = nextStarted(list);
        assertEquals("WebviewActivity", name(web));
        assertEquals("http://127.0.0.1:" + port() + "/page/p1.html", web.getStringExtra("webUrl"));
        // The tap report is sent to the server asynchronously, so the test waits until the server
        // has recorded it.
        waitFor(() -> !StandInServer.events().isEmpty());
        JsonObject event = StandInServer.events().get(0);
        assertEquals("闪电贷", event.get("productName").getAsString());
        assertEquals("推送产品点击", event.get("category").getAsString());
    }

    @Test
    public void failedLoadsLeaveThePagingUsable() throws Exception {
        // The server is stopped before the activity opens, so the first page load fails.
        StandInServer.stop();
        open();
        TextView emptyText = list.findViewById(R.id.tv_empty);
        waitFor(() -> "加载失败,请检查网络状态!".equals(emptyText.getText().toString()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_no_net).getVisibility());
        // a failure reply without a data object shows the same state
        list.onRequestFailure(ApiConfig.SYS_NOTICE_LIST, new JSONObject("{\"code\":500}"), "");
        assertEquals("加载失败,请检查网络状态!", emptyText.getText().toString());

        // the retry asks for page 1 again, and the next page follows it without repeats
        TestSupport.startServer();
        list.findViewById(R.id.empty_view).performClick();
        waitFor(() -> data().size() == 10);
        scrollDown();
        // The test waits for at least 12 rather than exactly 12, so that a repeated page would
        // show up. A set of 12 distinct titles alongside a size of 12 then proves there is no
        // duplicate.
        waitFor(() -> data().size() >= 12);
        assertEquals(12, new HashSet<>(titles()).size());
        assertEquals(12, data().size());

        // a failed load-more: a tap on the row asks for the same page again
        pull();
        waitFor(() -> data().size() == 10);
        // The server is stopped only after page 1 is in, so only the load-more request fails.
        StandInServer.stop();
        scrollDown();
        waitFor(() -> "加载失败，点击重试".equals(lastRowText()));
        TestSupport.startServer();
        // After a failed load-more, the last row is the retry footer, and clicking it asks for the
        // same page again.
        lastRow().performClick();
        waitFor(() -> data().size() == 12);
        assertEquals(12, new HashSet<>(titles()).size());

        // after a failed load-more, pull to refresh still reloads the first page
        pull();
        waitFor(() -> data().size() == 10);
        StandInServer.stop();
        scrollDown();
        waitFor(() -> "加载失败，点击重试".equals(lastRowText()));
        TestSupport.startServer();
        // Kept for the reference check below, as in the first test.
        List<SystemNoticeBean> before = data();
        pull();
        waitFor(() -> data() != before);
        assertEquals(10, data().size());
    }

    @Test
    public void aLoanNoticeListsItsProductsAndARowOpensItsPage() throws Exception {
        open();
        waitFor(() -> data().size() == 10);
        // The row at position 1 is a loan notice. Tapping it opens the loan-notice activity
        // instead of a web page.
        assertEquals("本周贷款推荐", data().get(1).getTittle());
        tap(1);
        Intent intent = nextStarted(list);
        assertEquals("SystemNoticeLoanActivity", name(intent));

        // The intent captured from the list is passed on, so the loan page gets the notice's
        // extras. Its title shows that.
        SystemNoticeLoanActivity loan = Robolectric.buildActivity(SystemNoticeLoanActivity.class, intent).setup().get();
        assertEquals("本周贷款推荐", text(loan, R.id.tv_public_title));
        ListView lv = loan.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The adapter reports 2 items before the ListView has laid out its rows. Idling runs the
        // layout, so getChildAt can return a row.
        ShadowLooper.idleMainLooper();
        View row = lv.getChildAt(1);
        assertEquals("月光借额度提升", text(row, R.id.tv_title));
        row.performClick();
        Intent web = nextStarted(loan);
        assertEquals("http://127.0.0.1:" + port() + "/page/p2.html", web.getStringExtra("webUrl"));
        assertEquals("月光借", web.getStringExtra("productName"));
    }

    @Test
    public void faqOpensFeedbackWhichSendsTheText() throws Exception {
        NormalProblemActivity faq = Robolectric.buildActivity(NormalProblemActivity.class).setup().get();
        assertEquals("常见问题", text(faq, R.id.tv_public_title));
        // The feedback link opens the feedback page, and the back arrow finishes the FAQ page.
        faq.findViewById(R.id.tv_feed_back).performClick();
        Intent intent = nextStarted(faq);
        assertEquals("FeedBackActivity", name(intent));
        faq.findViewById(R.id.img_public_left).performClick();
        assertTrue(faq.isFinishing());

        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        EditText edit = feedback.findViewById(R.id.content_edit);
        View send = feedback.findViewById(R.id.tv_commit_feed_back);
        // Sending with an empty field only shows the empty-content toast.
        send.performClick();
        assertEquals("内容不能为空哟", ShadowToast.getTextOfLatestToast());

        edit.setText("希望多一些低息产品");
        send.performClick();
        // A successful send finishes the page and shows the thanks toast, so the test waits for
        // the finish.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    private void open() {
        list = Robolectric.buildActivity(SystemNoticeRecyleVActivity.class).setup().get();
        recycler = list.findViewById(R.id.id_recyclerview);
    }

    @SuppressWarnings("unchecked")
    private List<SystemNoticeBean> data() {
        // Returns the adapter's own backing list rather than a copy, which is why the reference
        // comparisons in the tests work.
        return ((BaseQuickAdapter<SystemNoticeBean, ?>) recycler.getAdapter()).getData();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (SystemNoticeBean b : data()) titles.add(b.getTittle());
        return titles;
    }

    private void scrollDown() {
        // The last adapter position includes the footer row. Scrolling there and idling makes the
        // adapter's load-more fire.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    private View lastRow() {
        // Returns null when the last position has no bound holder, for example before layout.
        RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(recycler.getAdapter().getItemCount() - 1);
        return h == null ? null : h.itemView;
    }

    private String lastRowText() {
        View row = lastRow();
        // The footer is a TextView. Any other row yields null, so a wait on the footer text keeps
        // polling.
        return row instanceof TextView ? ((TextView) row).getText().toString() : null;
    }

    /** A finger tap on the row of a data position. */
    private void tap(int position) {
        // The row must be on screen and laid out before findViewByPosition can return it.
        recycler.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = recycler.getLayoutManager().findViewByPosition(position);
        // The touch lands at x = 50, halfway down the row. A row at top 100 with height 80 is hit
        // at y = 140.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same point 10 ms apart, dispatched to the RecyclerView,
        // make the item listener see a tap rather than a scroll.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** A finger pulling the list down from its top. */
    private void pull() {
        // The pull starts from the top of the list.
        recycler.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // The looper is idled after the drag so the refresh request goes out and its reply is
        // handled.
        TestSupport.pull(list.findViewById(R.id.pull_to_refresh));
        ShadowLooper.idleMainLooper();
    }
}
