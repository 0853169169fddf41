/*
 * Robolectric tests for the settings screen and the hidden-product list it opens, run against
 * StandInServer, which each test starts fresh and stops afterwards. Activities are built by hand
 * from the intents that clicks record, and dialogs are reached through ShadowDialog. waitFor pumps
 * the main looper until a reply from the background network thread has been applied. The first
 * test hides two products with direct posts, unhides them one row at a time and expects
 * MainActivity's loan tab to list them again after a resume. The second checks that a failed
 * logout keeps the session while a successful one clears it and opens login.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.HidProductActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SettingActivity;
import com.calvivio.cainiaodaikuan.ui.loanchoose.LoanChooseFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.names;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.post;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // These are static fields, so a token or pending-refresh flag set by an earlier test could
        // otherwise carry into this one.
        UserSession.token = "";
        LoanChooseFragment.dataLoadable = false;
        MainActivity.loanRefreshPending = false;
        MainActivity.homeRefreshPending = false;
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's startServer, and clearing
        // MainActivity.instance keeps this test's activity from being reached by the next.
        StandInServer.stop();
        MainActivity.instance = null;
    }

    /** Taps hidden row i and confirms; waits for the reply. */
    private static void unhide(HidProductActivity screen, int i) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recylerv);
        // Tapping a row opens a confirm dialog; in it tv_nologout confirms the unhide, while
        // tv_logout, used further down, closes it without unhiding.
        rows.getChildAt(i).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
        // Right after confirming, the latest dialog is the loading one; it is captured first so
        // the wait watches that dialog and not one shown later.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hiddenListUnhidesRowByRowAndLeavingReloadsTheLoanList() throws Exception {
        String token = login("13800000000").getString("token");
        // Products 1 and 2 are hidden at the server directly, without the UI, so the hidden list
        // starts with two rows.
        post("user/updateLoanHide", "token=" + token + "&id=1");
        post("user/updateLoanHide", "token=" + token + "&id=2");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.ll_1).performClick();
        waitFor(() -> !main.loanFragment.produceAdapter.getData().isEmpty());
        assertEquals("大额通,信用花,学生宝,卡卡贷,财鸟快借,环球黑卡", names(main.loanFragment));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_hid_product_list).performClick();
        // nextStarted skips component-less intents; building the hidden list from this intent
        // gives it the extras the settings screen put in.
        Intent intent = nextStarted(settings);
        ActivityController<HidProductActivity> controller = Robolectric.buildActivity(HidProductActivity.class, intent).setup();
        HidProductActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recylerv);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        ShadowLooper.idleMainLooper();
        assertEquals("月光借", text(rows.getChildAt(0), R.id.tv_product_name));
        // a failed unhide whose reply carries no data object leaves the list as it was
        screen.onRequestFailure("user/updateLoanHideCancel", new JSONObject("{\"code\":500}"), "");
        assertEquals(2, rows.getAdapter().getItemCount());

        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        unhide(screen, 0);
        // An unhidden row is not removed: its height drops to 1 and the adapter count stays, which
        // is why the empty view is still invisible with one hidden row left.
        assertEquals(1, rows.getChildAt(0).getLayoutParams().height);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        // Index 1, not 0, because the collapsed first row still holds position 0.
        unhide(screen, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无数据", text(screen, R.id.tv_empty));

        // Destroying the hidden list and then resuming MainActivity is what makes the loan tab
        // reload; the wait expects the reloaded list to include both unhidden products.
        controller.pause().stop().destroy();
        mainController.pause().resume();
        waitFor(() -> names(main.loanFragment).equals("闪电贷,大额通,信用花,月光借,学生宝,卡卡贷"));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLoginAndAFailedOneClosesTheLoadingDialog() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.tv_logout_personfg).getVisibility());
        settings.findViewById(R.id.ll_aboutus).performClick();
        assertEquals("AboutAuActivity", started(settings));

        String token = login("13800000000").getString("token");
        // MainActivity is built so the test can check that logout finishes it too; a new
        // SettingActivity is needed because the first one was created before login and still hides
        // the logout entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = settings.findViewById(R.id.tv_logout_personfg);
        assertEquals(View.VISIBLE, logout.getVisibility());

        StandInServer.stop();
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog is dismissed on failure as well, while the token stays and the screen
        // remains open.
        waitFor(() -> !loading.isShowing());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(token, UserSession.token);
        assertFalse(settings.isFinishing());

        TestSupport.startServer();
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        SettingActivity s = settings;
        waitFor(s::isFinishing);
        assertEquals("", UserSession.token);
        // Logout also empties the "json" entry of the UserData preferences, besides the in-memory
        // token.
        assertEquals("", settings.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("json", ""));
        assertEquals("MyNewLoginActivity", started(settings));
        assertTrue(main.isFinishing());
    }
}
