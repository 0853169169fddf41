/*
 * Tests the loan tab, a LoanChooseFragment inside MainActivity. It covers the lazy first load,
 * paging to the end, the one-time guide cover, the filter panels, row taps that need a login and
 * send a click event, and hiding a product. setUp resets the static flags and the token, because
 * they outlive each test in one JVM. openLoanTab, pick and panel drive the tab: they open it,
 * choose a filter and read a panel's options.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.adapter.ProductAdapter;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.loanchoose.LoanChooseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.name;
import static com.calvivio.cainiaodaikuan.TestSupport.names;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.pull;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanMarketTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // An empty token means logged out, so row taps lead to the login screen until login is
        // called.
        UserSession.token = "";
        // Static flags survive between tests; resetting them gives each new MainActivity a
        // first-load state.
        LoanChooseFragment.dataLoadable = false;
        MainActivity.loanRefreshPending = false;
        MainActivity.homeRefreshPending = false;
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        MainActivity.instance = null;
    }

    /** Opens the loan tab of a new main screen and waits for its first page. */
    static MainActivity openLoanTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_1).performClick();
        // Non-empty adapter data means page 1 has arrived.
        waitFor(() -> !main.loanFragment.produceAdapter.getData().isEmpty());
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void tabLoadsWhenFirstShownPagesToTheEndAndShowsTheGuideOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoanChooseFragment f = main.loanFragment;
        // A full second of looper time passes while the tab is hidden, and still nothing is
        // requested: the load waits for the tab to be shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("nothing asked before the tab shows", f.produceAdapter.getData().isEmpty());

        main.findViewById(R.id.ll_1).performClick();
        waitFor(() -> !f.produceAdapter.getData().isEmpty());
        assertEquals("闪电贷,大额通,信用花,月光借,学生宝,卡卡贷", names(f));
        // The guide cover shows over the tab the first time it opens.
        assertEquals(View.VISIBLE, main.loanChooseCover.getVisibility());

        // the load-more row asks for page 2, which holds the last two, then page 3, which is empty: the list ends
        f.recyclerView.scrollToPosition(6);
        // Page 1 held six, so the two from page 2 bring the list to 8.
        waitFor(() -> f.produceAdapter.getData().size() == 8);
        f.recyclerView.scrollToPosition(8);
        waitFor(() -> {
            View last = f.recyclerView.getChildAt(f.recyclerView.getChildCount() - 1);
            return last instanceof TextView && ((TextView) last).getText().toString().equals("没有更多数据了");
        });
        assertEquals("闪电贷,大额通,信用花,月光借,学生宝,卡卡贷,财鸟快借,环球黑卡", names(f));

        // Dismissing the cover is remembered across tab switches and across a new MainActivity.
        main.findViewById(R.id.iv_get_try).performClick();
        assertEquals(View.GONE, main.loanChooseCover.getVisibility());
        main.findViewById(R.id.ll_0).performClick();
        main.findViewById(R.id.ll_1).performClick();
        assertEquals(View.GONE, main.loanChooseCover.getVisibility());
        // Reset again because the first load set it; otherwise the new activity's tab would not
        // load and openLoanTab would keep waiting.
        LoanChooseFragment.dataLoadable = false;
        MainActivity again = openLoanTab();
        assertEquals(View.GONE, again.loanChooseCover.getVisibility());
    }

    /** Opens a filter tab, taps the row named name, then the mask as the panel slides away, and waits until the loading dialog closes. */
    private static void pick(View root, int tab, String name) throws Exception {
        root.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = root.findViewById(R.id.lv_first);
        // Only rows laid out as children are searched; if the name is not among them, nothing is
        // clicked and no error is raised.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_item_content);
            if (row.getText().toString().equals(name)) row.performClick();
        }
        root.findViewById(R.id.v_selected).performClick();
        // After a row has been picked, the mask tap starts a reload with a loading dialog, which
        // must show before the wait for it to close.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // 200 ms lets the panel's slide-away finish before ll_select is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_select).getVisibility());
    }

    private static String panel(View root, int tab) {
        root.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = root.findViewById(R.id.lv_first);
        List<String> l = new ArrayList<>();
        // Reads every option label, then closes the panel with the mask without picking a row.
        for (int i = 0; i < rows.getChildCount(); i++) l.add(text(rows.getChildAt(i), R.id.tv_item_content));
        root.findViewById(R.id.v_selected).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return String.join(",", l);
    }

    @Test
    public void filtersFromTheHomeAmountScopesReloadPageOneAndANoMatchEmptiesTheList() throws Exception {
        MainActivity main = openLoanTab();
        LoanChooseFragment f = main.loanFragment;
        View root = f.getView();
        assertEquals("所有金额,2000以下,2000-5000,5000以上", panel(root, R.id.rl_sort1));

        pick(root, R.id.rl_sort1, "5000以上");
        assertEquals("5000以上", text(root, R.id.tv_sort1));
        // The amount scope keeps four of the six products on page 1.
        assertEquals("大额通,信用花,月光借,卡卡贷", names(f));

        pick(root, R.id.rl_sort2, "7-14天");
        // A matching term added to the amount scope leaves nothing, so the list empties and the
        // empty view shows the no-data text.
        assertEquals("", names(f));
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无数据", text(root, R.id.tv_empty));

        // Clearing the term and sorting by largest amount gives the same four products in a new
        // order, and the empty view hides.
        pick(root, R.id.rl_sort2, "不限");
        pick(root, R.id.rl_sort3, "额度最大");
        assertEquals("大额通,卡卡贷,信用花,月光借", names(f));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void rowShowsTheRangeInWanAndOpensTheDetailAfterLogin() throws Exception {
        MainActivity main = openLoanTab();
        RecyclerView list = main.loanFragment.recyclerView;
        // The first row prints its bounds as plain numbers; the second prints them in 万 units,
        // giving 1万-5万.
        assertEquals("500-3000", text(list.getChildAt(0), R.id.tv_arrange));
        assertEquals("1万-5万", text(list.getChildAt(1), R.id.tv_arrange));

        list.getChildAt(1).findViewById(R.id.re_item).performClick();
        // While logged out, a row tap starts login instead of the detail.
        assertEquals("MyNewLoginActivity", started(main));

        login("13800000000");
        list.getChildAt(1).findViewById(R.id.re_item).performClick();
        Intent detail = nextStarted(main);
        assertEquals("ProductDetailActivity", name(detail));
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("大额通", detail.getStringExtra("productName"));
        assertEquals("产品点击", detail.getStringExtra("eventName"));
        // The click event reaches the server asynchronously; the last one logged holds the
        // product, the label, key p3 built from product id 3, and the user's number.
        waitFor(() -> !StandInServer.events().isEmpty());
        JsonObject event = StandInServer.events().get(StandInServer.events().size() - 1);
        assertEquals("大额通 产品点击 p3 13800000000", event.get("productName").getAsString() + " " + event.get("label").getAsString()
                + " " + event.get("key").getAsString() + " " + event.get("mobileNo").getAsString());
    }

    @Test
    public void hidingCollapsesTheRowRefreshesHomeAndStaysHiddenOnPullToRefresh() throws Exception {
        MainActivity main = openLoanTab();
        LoanChooseFragment f = main.loanFragment;
        RecyclerView homeList = main.homeFragment.getView().findViewById(R.id.recylerv);
        // The home list shows three items before any product is hidden.
        assertEquals(3, ((BaseQuickAdapter) homeList.getAdapter()).getData().size());
        login("13800000000");

        f.recyclerView.getChildAt(0).findViewById(R.id.iv_is_hide_order).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_pick_hid).performClick();
        // The hidden row is collapsed to a height of 1, and the product leaves the adapter data.
        waitFor(() -> f.recyclerView.getChildAt(0).getLayoutParams().height == 1);
        assertEquals("大额通,信用花,月光借,学生宝,卡卡贷", names(f));
        // Hiding a product also refreshes the home list, which drops to two.
        waitFor(() -> ((BaseQuickAdapter) homeList.getAdapter()).getData().size() == 2);

        // pull the list down past the drag distance: page 1 comes again, without the hidden product
        pull(f.getView().findViewById(R.id.pull_to_refresh));
        // The reloaded page 1 still has six products without the hidden one, so the next product
        // moves up into it.
        waitFor(() -> names(f).equals("大额通,信用花,月光借,学生宝,卡卡贷,财鸟快借"));
        assertEquals(6, f.produceAdapter.getData().size());
    }

    @Test
    public void hidePopupOutsideABaseActivityClosesAndOpensNothing() throws Exception {
        // A plain Activity hosts the adapter here, not the app's own screens.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(plain);
        list.setLayoutManager(new LinearLayoutManager(plain));
        plain.setContentView(list);
        ProductAdapter adapter = new ProductAdapter(R.layout.fg_choose, new ArrayList<>(Collections.singletonList(new ProduceBean())), plain, null, null);
        // The popup is anchored on hideTagView, so it must be set before a row's hide icon is
        // tapped.
        adapter.hideTagView = list;
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.iv_is_hide_order).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pick_hid).performClick(); // logged out
        // In this host the confirm just closes the popup and starts nothing.
        assertFalse(popup.isShowing());
        assertNull(nextStarted(plain));
    }
}
