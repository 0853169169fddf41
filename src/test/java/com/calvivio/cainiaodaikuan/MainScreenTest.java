/*
 * Tests MainActivity's tabs, home list, banner carousels, popup banner, update dialog, session
 * refresh, notice flag, location and mine-tab rows under Robolectric against StandInServer. start
 * builds a resumed MainActivity into the controller and main fields that view, row and leave use,
 * and leave finishes and destroys it so a later start in the same test begins afresh. Replies
 * arrive asynchronously, so tests poll with waitFor until a view or session value changes, and
 * drain reloads the home tab and waits for its reply so earlier requests are done. setUp resets
 * Glide, the session and AppInfo.weChat so no test inherits another's state.
 */
package com.calvivio.cainiaodaikuan;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calvivio.cainiaodaikuan.bean.BannerBean;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.galrarel.AutoScrollViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.name;
import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.post;
import static com.calvivio.cainiaodaikuan.TestSupport.pull;
import static com.calvivio.cainiaodaikuan.TestSupport.send;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by start and read by leave; null until the first start.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Still points at the destroyed activity after leave, so a later start must come before using
     * view again.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown"); // Glide would keep the last test's cache directory
        UserSession.getInstance().clear();
        // weChat is a static field, so a value left by one test would otherwise carry into the
        // next.
        AppInfo.weChat = "";
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void leave() {
        main.finish();
        controller.pause().stop().destroy();
    }

    private View view(int id) {
        // Looks up through the decor view so views inside any attached fragment are found.
        return main.getWindow().getDecorView().findViewById(id);
    }

    private void homeLoaded() throws InterruptedException {
        // The home tab counts as loaded once the first tile title has text from the index reply.
        waitFor(() -> text(main, R.id.tv_title1).length() > 0);
    }

    /** The row of the home list at an adapter position, scrolled into view. */
    private View row(int position) {
        RecyclerView list = (RecyclerView) view(R.id.recylerv);
        // Rows off screen have no view holder, so the list is scrolled first and the looper idled
        // for the layout to run; otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndBackTwiceLeaves() {
        start();
        // Tab indices are zero-based, so ll_2 selects page 2, whose tv_3 and img_3 become
        // selected.
        view(R.id.ll_2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(view(R.id.tv_3).isSelected() && view(R.id.img_3).isSelected());
        assertFalse(view(R.id.tv_1).isSelected() || view(R.id.img_1).isSelected());

        // Moving the pager directly, as a swipe would, updates the selection through the page
        // listener too.
        main.viewPager.setCurrentItem(1, true);
        assertTrue(view(R.id.tv_2).isSelected() && view(R.id.img_2).isSelected());
        assertFalse(view(R.id.tv_3).isSelected() || view(R.id.img_3).isSelected());

        // Worked sequence: the first back shows the exit hint; after 2 seconds that window has
        // lapsed, so the second back only hints again; the third comes within the window and
        // finishes.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabShowsTheIndexScrollsAndReloads() throws Exception {
        login("13800000000");
        // Baseline taken before start, so the end check only requires the carousel timers this
        // screen started to be gone.
        long timersBefore = timers();
        start();
        homeLoaded();
        int[] ids = {R.id.tv_item_name1, R.id.tv_item_name2, R.id.tv_item_name3, R.id.tv_item_name4, R.id.tv_item_name5,
                R.id.tv_title1, R.id.tv_max_loan1, R.id.tv_title2, R.id.tv_max_loan2};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(main, id)).append(' ');
        assertEquals("新品专区 极速放款 大额贷款 小额急用 信用卡 最快5分钟到账 最高3000元 最高5万 最高50000元 ", shown.toString());
        assertEquals("最快5分钟到账", text(row(1), R.id.tv_title));
        row(0);
        // Five items: one header, three hot products and one footer row.
        assertEquals(1 + 3 + 1, ((RecyclerView) view(R.id.recylerv)).getAdapter().getItemCount()); // header, 3 hot, footers
        waitFor(() -> ((TextView) ((TextSwitcher) view(R.id.textSwitcher1)).getCurrentView()).getText().toString().contains("成功下款"));

        AutoScrollViewPager banners = (AutoScrollViewPager) view(R.id.vp_top_mainfg);
        // Four banners plus one wraparound copy at each end; item 1 is the first real banner, and
        // one auto-scroll step within 3 seconds moves to 2.
        assertEquals(4 + 2, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, banners.getCurrentItem());

        // a hidden product leaves the hot list and the banner after a pull to refresh
        post("user/updateLoanHide", "token=" + UserSession.token + "&id=2");
        pull(view(R.id.pull_to_refresh));
        waitFor(() -> ((RecyclerView) view(R.id.recylerv)).getAdapter().getItemCount() == 1 + 2 + 1);
        assertEquals(3 + 2, banners.getAdapter().getCount());
        List<String> opened = new ArrayList<>();
        // Pages 1 to 3 are the real banners; of the three child views only the one whose left edge
        // equals the scroll position is on screen and gets tapped.
        for (int page = 1; page <= 3; page++) {
            banners.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            assertEquals(3, banners.getChildCount()); // the page and its neighbours, none left from the old list
            for (int i = 0; i < banners.getChildCount(); i++) {
                if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
            }
            Intent next = nextStarted(main);
            opened.add(name(next) + " " + next.getStringExtra("productName"));
        }
        assertEquals("[ProductDetailActivity 闪电贷, TestPYActivity null, WebviewActivity ]", opened.toString());

        // a reply without categories hides the topics and the loan tiles
        JSONObject index = send(api -> api.request("user/index", AppInfo.versionName, false));
        index.getJSONObject("data").remove("categories");
        main.homeFragment.onRequestSuccess("user/index", index);
        assertEquals(View.GONE, view(R.id.ll_loan_type).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_logn_list_data).getVisibility());

        // closing the screen ends the two carousels' timers
        leave();
        // java.util.Timer threads must drop back to the baseline, showing both carousels stopped
        // their timers on destroy.
        waitFor(() -> timers() <= timersBefore);
    }

    /** Live java.util.Timer threads. */
    private static long timers() {
        // Unnamed java.util.Timer threads are named "Timer-" plus a number, so the prefix finds
        // them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void homeTabTapsOpenWhatTheyName() throws Exception {
        start();
        homeLoaded();
        // Logged out, the first tile sends the user to login instead of the list.
        view(R.id.get_money_page1).performClick();
        assertEquals("MyNewLoginActivity", started(main));

        login("13800000000");
        view(R.id.get_money_page1).performClick();
        Intent list = nextStarted(main);
        // Logged in, the same tile opens the list screen with value 101.
        assertTrue(list.getComponent().getClassName().endsWith("LoadWebItemActivity") && list.getIntExtra("value", 0) == 101);
        view(R.id.get_money_page2).performClick();
        Intent web = nextStarted(main);
        assertTrue(web.getComponent().getClassName().endsWith("WebviewActivity") && web.getStringExtra("webUrl").endsWith("page/p1.html"));
        view(R.id.rl_comment_2).performClick();
        assertEquals("大额通", nextStarted(main).getStringExtra("productName"));

        // the banner pages around the third: 月光借, 天下信用 and 新手指南
        AutoScrollViewPager banners = (AutoScrollViewPager) view(R.id.vp_top_mainfg);
        // At page 3 the pager holds pages 2, 3 and 4 as children; children are not in page order,
        // so the opened names are sorted before comparing.
        banners.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            opened.add(started(main));
        }
        Collections.sort(opened);
        assertEquals("[ProductDetailActivity, TestPYActivity, WebviewActivity]", opened.toString());
        // One of these banner taps leaves the credit-test page address in AppInfo.channelCode.
        assertTrue(AppInfo.channelCode.endsWith("page/credit-test.html"));

        row(2).performClick();
        assertEquals("月光借", nextStarted(main).getStringExtra("productName"));
        ((ViewGroup) row(4)).getChildAt(0).performClick(); // all products
        // The all-products footer switches tabs through a posted step, so the looper runs before
        // the pager is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(view(R.id.tv_2).isSelected());
    }

    @Test
    public void homeTabShowsTheFailureAndRetries() throws Exception {
        // The server is down before the first load, so the home tab shows the failure text on its
        // empty view.
        StandInServer.stop();
        start();
        waitFor(() -> text(main, R.id.tv_empty).equals("加载失败,请检查网络状态!"));
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        TestSupport.startServer();
        // Tapping the empty view retries, now against the restarted server.
        view(R.id.empty_view).performClick();
        homeLoaded();
        // After success the empty view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.empty_view).getVisibility());
    }

    @Test
    public void popupBannerShowsInTurnOpensAndCloses() throws Exception {
        login("13800000000");
        start();
        // The popup appears again on the second start; it is not suppressed after being closed
        // once.
        waitFor(() -> view(R.id.rl_main_banner).getVisibility() == View.VISIBLE);
        view(R.id.img_cancel_main_banner).performClick();
        assertEquals(View.INVISIBLE, view(R.id.rl_main_banner).getVisibility());
        leave();

        start();
        waitFor(() -> view(R.id.rl_main_banner).getVisibility() == View.VISIBLE);
        // another app's broadcast under the popup's action changes nothing
        BannerBean other = new BannerBean();
        other.url = "http://127.0.0.1:9/other.html";
        Bundle extras = new Bundle();
        extras.putSerializable("bannerArr", new ArrayList<>(Collections.singletonList(other)));
        // The broadcast carries a different banner, yet the tap below still opens the popup's own
        // product.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("MainBanner").putExtras(extras));
        ShadowLooper.idleMainLooper();
        view(R.id.img_main_banner).performClick();
        assertEquals("月光借", nextStarted(main).getStringExtra("productName"));
        assertEquals(View.INVISIBLE, view(R.id.rl_main_banner).getVisibility());
        // The popup tap reports one event to the server asynchronously, labelled as a popup click.
        waitFor(() -> StandInServer.events().size() == 1);
        assertEquals("弹窗点击", StandInServer.events().get(0).get("label").getAsString());
    }

    @Test
    public void localLoanOverlayOpensTheLoanApplication() throws Exception {
        login("13800000000");
        start();
        homeLoaded();
        // The third tile shows the local-loan overlay; tapping the overlay itself dismisses it.
        view(R.id.get_money_page3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(R.id.rl_localloan).getVisibility());
        view(R.id.rl_localloan).performClick();
        assertEquals(View.INVISIBLE, view(R.id.rl_localloan).getVisibility());

        view(R.id.rl_loan_list_first).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(R.id.rl_localloan).getVisibility());
        // Confirm opens the loan application and hides the overlay in the same tap.
        view(R.id.tv_confirm).performClick();
        assertEquals("LoanActivity", started(main));
        assertEquals(View.INVISIBLE, view(R.id.rl_localloan).getVisibility());
    }

    @Test
    public void newerVersionPromptsAndFiveBehindForces() throws Exception {
        // One version ahead gives an optional prompt showing the server's release note, with a
        // dismiss button.
        StandInServer.publishVersion(AppInfo.versionCode + 1, "新增借款记录");
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新增借款记录", text(dialog, R.id.tv_dialog_message));
        dialog.findViewById(R.id.tv_logout).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ((ImageView) view(R.id.img_main_banner)).getDrawable() instanceof GlideBitmapDrawable);
        // The popup image loads, yet the popup is held back while the update prompt is pending.
        assertEquals("no popup while an update is pending", View.INVISIBLE, view(R.id.rl_main_banner).getVisibility());
        leave();

        // Five versions ahead makes the update forced: a fixed message and no dismiss button.
        StandInServer.publishVersion(AppInfo.versionCode + 5, "新增借款记录");
        start();
        // getLatestDialog still returns the old dialog until the new one shows, so the wait is for
        // a different instance.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("您的APP不是最新版", text(forced, R.id.tv_dialog_message));
        assertEquals(View.GONE, forced.findViewById(R.id.tv_logout).getVisibility());
        forced.findViewById(R.id.tv_nologout).performClick();
        // The update tap may start other intents first; the loop skips any without data until the
        // market intent.
        Intent market = shadowOf(main).getNextStartedActivity();
        while (market.getData() == null) market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getData().toString());
        // Resuming shows the forced dialog again as a new instance, so it cannot be left behind.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog().isShowing()); // again
    }

    /** Waits until the replies to earlier requests are handled: ServiceApi sends one at a time, in order. */
    private void drain() throws InterruptedException {
        main.homeFragment.initListeners(); // reloads the home tab, whose reply comes last
        // The empty view is enabled once the home reply is handled, which marks all earlier
        // replies as handled too.
        waitFor(() -> view(R.id.empty_view).isEnabled());
    }

    @Test
    public void resumeRefreshesTheUserAndOnlyThatReplyEntersTheSession() throws Exception {
        login("13800000000");
        JSONObject stale = new JSONObject().put("token", UserSession.token).put("mobileNo", "13800000000").put("nickname", "旧名");
        // Stored user data with an old nickname; the resume refresh must replace it with the
        // server's "小菜".
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "UserData", "json", stale.toString());
        start();
        waitFor(() -> "小菜".equals(UserSession.getInstance().nickname));
        // Robolectric grants the manifest's permissions, so the first launch reports the device at once
        drain();
        // One machine report with the device model, sent on the first launch.
        assertEquals(1, StandInServer.machines().size());
        assertEquals(android.os.Build.MODEL, StandInServer.machines().get(0).get("model").getAsString());

        // where READ_PHONE_STATE is asked for first, the report goes out on the grant, after the user refresh
        PreferenceUtil.putBoolean(main, "Open", "isFirstTime", true);
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};
        main.onRequestPermissionsResult(100, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        drain();
        assertEquals(2, StandInServer.machines().size());
        assertEquals("小菜", UserSession.getInstance().nickname);
        assertEquals("13800000000", UserSession.mobileNo);
        // A later resume refresh keeps the nickname from the server reply.
        controller.pause().resume();
        assertEquals("小菜", UserSession.getInstance().nickname);

        // A repeated grant sends no further report; the count stays at 2.
        main.onRequestPermissionsResult(100, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        drain();
        assertEquals("only the first time", 2, StandInServer.machines().size());
    }

    @Test
    public void unreadNoticeFlagFollowsTheNoticeCount() throws Exception {
        start();
        // With no stored count the server's "12" sets the unread flag.
        waitFor(() -> UserSession.getInstance().getNoticeCount().equals("12"));
        assertTrue(ReflectionHelpers.<Boolean>getField(UserSession.getInstance(), "flagged"));
        leave();

        // With "12" already stored and the in-memory count emptied, the same server count is
        // nothing new, so the flag stays off.
        PreferenceUtil.putString(main, "SysNotice", "Num", "12");
        UserSession.getInstance().setNoticeCount("");
        start();
        waitFor(() -> UserSession.getInstance().getNoticeCount().equals("12"));
        assertFalse(ReflectionHelpers.<Boolean>getField(UserSession.getInstance(), "flagged"));
    }

    /** Stands in for the platform geocoder, which has no service here. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Returns a single address with locality "上海市" for any coordinates, so the city lookup has
         * a result.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationSetsTheCityAndAnErrorLeavesItEmpty() {
        start();
        // A preset city makes clearing or replacing it visible.
        MyApplication.city = "北京市";
        // a grant the system does not hold: the location SDK answers with an error
        main.onRequestPermissionsResult(300, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("", MyApplication.city);
        leave();

        // Now the permission is really granted and GPS enabled, so a simulated fix runs through
        // the geocoder shadow to the city.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals("上海市", MyApplication.city);

        // a closed main screen locates no more
        leave();
        // After leave the city is reset, and a later fix must not change it back.
        MyApplication.city = "北京市";
        here.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(2)); // past the minute between updates
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals("北京市", MyApplication.city);
    }

    @Test
    public void mineTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        start();
        assertEquals("点击登录", text(main, R.id.tv_login));
        // Logged out, each of these rows opens login with a please-log-in toast.
        for (int id : new int[]{R.id.ll_my_daikuan, R.id.ll_normal_attention, R.id.ll_setting, R.id.ll_wechat}) {
            view(id).performClick();
            assertEquals("MyNewLoginActivity", started(main));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        leave();

        login("13800000000");
        // Without a nickname the label shows the phone masked: "13813812345" keeps the first three
        // and last four digits, giving "138****2345".
        JSONObject noNickname = new JSONObject().put("token", UserSession.token).put("mobileNo", "13813812345");
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "UserData", "json", noNickname.toString());
        start();
        assertEquals("138****2345", text(main, R.id.tv_login));
        // The notice icon on the mine tab opens the system notice list.
        main.mineFragment.getView().findViewById(R.id.img_notice_round_bg).performClick();
        assertEquals("SystemNoticeRecyleVActivity", started(main));
        String[] screens = {"LoanHistoryAllActivity", "NormalProblemActivity", "SettingActivity"};
        int[] rows = {R.id.ll_my_daikuan, R.id.ll_normal_attention, R.id.ll_setting};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            assertEquals(screens[i], started(main));
        }
        view(R.id.ll_wechat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatDialogCopiesTheIdAndOpensWeChatOrSaysItIsMissing() throws Exception {
        start();
        homeLoaded();
        ((ViewGroup) row(4)).getChildAt(1).performClick(); // WeChat footer
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_go_wx).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The dialog copies the WeChat id to the clipboard, starts an activity in the WeChat
        // package and dismisses itself.
        assertEquals("loan_helper", clipboard.getText().toString());
        assertEquals("com.tencent.mm", nextStarted(main).getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        // checkActivities(true) makes starting an intent nobody resolves fail, so WeChat now
        // counts as not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Unlike the home footer, the mine-tab WeChat row requires login first.
        view(R.id.ll_wechat).performClick();
        assertEquals("MyNewLoginActivity", started(main));
        login("13800000000");
        view(R.id.ll_wechat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_wx).performClick();
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        // With WeChat missing only the toast appears and no activity is started.
        assertNull(nextStarted(main));
    }
}
