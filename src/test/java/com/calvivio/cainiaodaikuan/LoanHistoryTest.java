/*
 * Tests LoanHistoryAllActivity, which lists loan orders and loan records side by side, and the
 * LoanDetailActivity that an order opens. Data is seeded through send against StandInServer before
 * the screen is built. row renders adapter rows fresh, so asserts read the adapter's current data.
 * A comment returns result 991 carrying isLocal and itemPosition; isLocal 0 marks a record row and
 * 1 marks an order row.
 */
package com.calvivio.cainiaodaikuan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.LoanDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanHistoryAllActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.name;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.pull;
import static com.calvivio.cainiaodaikuan.TestSupport.send;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanHistoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void historyListsOrdersAndRecordsOpensThemAndMarksComments() throws Exception {
        login("13900000000");
        // For this user the server holds two orders and no records, so the record added here is
        // the only one.
        send(api -> api.submitLoanApply("user/addLoanRecord", UserSession.token, "2", "3000", "30"));
        LoanHistoryAllActivity a = Robolectric.buildActivity(LoanHistoryAllActivity.class).setup().get();
        ListView orders = a.findViewById(R.id.lv_recomment_mainfg), records = a.findViewById(R.id.lv_recomment_third);
        // The two lists load through separate requests, so the test waits for both counts.
        waitFor(() -> orders.getAdapter().getCount() == 2 && records.getAdapter().getCount() == 1);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals("2018-03-10", text(row(orders, 0), R.id.tv_hid_time));
        assertEquals("月光借", text(row(records, 0), R.id.tv_product_name));

        row(orders, 0).findViewById(R.id.tv_watch_index).performClick();
        Intent detail = nextStarted(a);
        assertEquals("LoanDetailActivity", name(detail));
        // The detail Intent carries the whole order as a JSON string in the "json" extra.
        assertEquals(902, new org.json.JSONObject(detail.getStringExtra("json")).getInt("id"));
        row(records, 0).findViewById(R.id.tv_watch_index).performClick();
        Intent web = nextStarted(a);
        assertEquals("WebviewActivity 月底不再愁", name(web) + " " + web.getStringExtra("webTitle"));
        assertTrue(web.getStringExtra("webUrl").endsWith("/page/p2.html"));

        row(records, 0).findViewById(R.id.tv_comment_btn).performClick();
        Intent comment = nextStarted(a);
        assertEquals("CommentActivity 月光借", name(comment) + " " + comment.getStringExtra("productName"));
        // isLocal 0 with itemPosition 0 marks the first record; order row 1 stays unmarked.
        shadowOf(a).receiveResult(comment, 991, new Intent().putExtra("isLocal", 0).putExtra("itemPosition", 0));
        assertEquals("已评价", text(row(records, 0), R.id.tv_comment_btn));
        assertEquals("评论", text(row(orders, 1), R.id.tv_comment_btn));

        row(orders, 1).findViewById(R.id.tv_comment_btn).performClick();
        comment = nextStarted(a);
        assertEquals("财鸟贷款", comment.getStringExtra("productName"));
        // isLocal 1 sends the same mark to the order list instead.
        shadowOf(a).receiveResult(comment, 991, new Intent().putExtra("isLocal", 1).putExtra("itemPosition", 1));
        assertEquals("已评价", text(row(orders, 1), R.id.tv_comment_btn));

        // Pulling the list down reloads it: a record added meanwhile shows up. Orders failing on
        // the load before and records on this one is no failure of both: the orders stay.
        a.onRequestFailure("user/getOrders", new JSONObject("{\"code\":-1}"), "");
        send(api -> api.submitLoanApply("user/addLoanRecord", UserSession.token, "3", "20000", "90"));
        pull(a.findViewById(R.id.pull_to_refresh));
        waitFor(() -> records.getAdapter().getCount() == 2);
        // The newest record is listed first, so the one added during the test moves to row 0.
        assertEquals("大额通", text(row(records, 0), R.id.tv_product_name));
        a.onRequestFailure("user/getLoanRecords", new JSONObject("{\"code\":-1}"), "");
        assertEquals(View.VISIBLE, orders.getVisibility());
    }

    @Test
    public void emptyHistoryOffersToApplyAndAFailureReloads() throws Exception {
        // With the server down, the first load fails and the screen shows the no-network text and
        // icon.
        StandInServer.stop();
        LoanHistoryAllActivity a = Robolectric.buildActivity(LoanHistoryAllActivity.class).setup().get();
        waitFor(() -> "加载失败,请检查网络状态!".equals(text(a, R.id.tv_empty)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no_net).getVisibility());

        TestSupport.startServer();
        login("13800000000");
        // A tap on the empty view reloads the list; once the user is found to have no history, the
        // button label changes and the next tap finishes the screen.
        a.findViewById(R.id.empty_view).performClick();
        waitFor(() -> "暂无申请记录".equals(text(a, R.id.tv_empty)));
        assertEquals("去申请", text(a, R.id.tv_refresh));
        a.findViewById(R.id.empty_view).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailShowsCountdownNoTakerOrHandler() throws Exception {
        login("13900000000");
        HashMap<String, String> order = new HashMap<>();
        order.put("name", "李四");
        order.put("loanAmount", "6000");
        order.put("type", "1");
        // A third order is added for this user; it lists first, as row 0.
        send(api -> api.post(order, "user/addOrder", false));
        LoanHistoryAllActivity a = Robolectric.buildActivity(LoanHistoryAllActivity.class).setup().get();
        ListView orders = a.findViewById(R.id.lv_recomment_mainfg);
        waitFor(() -> orders.getAdapter().getCount() == 3);

        ActivityController<LoanDetailActivity> fresh = detail(a, orders, 0);
        LoanDetailActivity d = fresh.get();
        assertEquals("贷款人 : 李四 贷款金额 : 6000", text(d, R.id.tv_name) + " " + text(d, R.id.tv_money));
        // The countdown runs from the order's time, so an order made a moment ago shows 23 in the
        // hour field once it starts ticking.
        waitFor(() -> "23".equals(text(d, R.id.tv_hour)) && !text(d, R.id.tv_second).isEmpty());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_timecount).getVisibility());
        // left and come back to, the countdown goes on
        fresh.pause().resume();
        // After pause and resume, 100 ms of real time plus an idle must change the seconds field,
        // which proves the timer runs again.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        String second = text(d, R.id.tv_second);
        waitFor(() -> !second.equals(text(d, R.id.tv_second)));
        fresh.pause().stop().destroy();

        LoanDetailActivity old = detail(a, orders, 1).get();
        waitFor(() -> "暂无人接单".equals(text(old, R.id.tv_blue_statue)));
        // The older order has nobody taking it yet, so its status and the full time with seconds
        // are shown.
        assertEquals("申请时间 : 2018-03-10 09:00:00", text(old, R.id.tv_time));

        LoanDetailActivity taken = detail(a, orders, 2).get();
        // The third order has a handler, and its status line opens with the handler's name and
        // account.
        assertTrue(text(taken, R.id.tv_status).startsWith("王经理 wang_loan 将为您服务"));
    }

    /** Taps an order's view button and opens the detail it starts. */
    private static ActivityController<LoanDetailActivity> detail(LoanHistoryAllActivity a, ListView orders, int position) {
        row(orders, position).findViewById(R.id.tv_watch_index).performClick();
        // setup runs create, start and resume; the controller is returned so a test can drive the
        // later lifecycle steps.
        return Robolectric.buildActivity(LoanDetailActivity.class, nextStarted(a)).setup();
    }

    private static View row(ListView list, int position) {
        // A null convertView inflates a new row on each call, so reads reflect data changed by
        // receiveResult, and clicks still reach the listeners that getView attaches.
        return list.getAdapter().getView(position, null, list);
    }
}
