/*
 * Tests the multi-step loan form in LoanActivity, whose answers live in the UserLocalLoanBean
 * singleton. Because of that, a new LoanActivity reopens already filled, and fillBasic can set up
 * step one without any taps. Each step is a fragment: shown names the one on show and tapNext
 * returns the toast a Next tap gives. The test covers validation order, the next step for each
 * identity, a successful and a failed submit, and the city picker that chooseCity drives.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.fenrevio.citylist.hccitylist.ChooseCityActivity;
import com.fenrevio.citylist.hccitylist.SelectedCityActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.pick;
import static com.calvivio.cainiaodaikuan.TestSupport.send;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.type;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanApplyTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The singleton outlives each test in the same JVM, so it is cleared before login to keep
        // one test's answers out of the next.
        UserLocalLoanBean.getInstance().clear();
        login("13800000000");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void basicStepEnablesNextOnceFilledAndChecksItsFields() throws Exception {
        LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
        View next = a.findViewById(R.id.tv_nextStep);
        type(a, R.id.et_username, "zhang");
        type(a, R.id.et_userage, "17");
        type(a, R.id.et_loanmoney, "4000");
        type(a, R.id.et_identitycard, "110101199001011234");
        // Picker indexes are zero-based; picking identity index 3 is stored as "4", the value that
        // leads to BusinessLoanFragment.
        pick(a, R.id.ll_sex, 1);
        pick(a, R.id.ll_identity, 3);
        pick(a, R.id.ll_loandate, 4);
        chooseCity(a, R.id.ll_workcity, R.id.tv_shanghai);
        // Next is only marked selected once every field is set, so it stays off until the home
        // city is chosen.
        assertFalse(next.isSelected());
        chooseCity(a, R.id.ll_homecity, R.id.tv_hangzhou);
        assertTrue(next.isSelected());

        // The validations run in order, and each fix moves on to the next message. Age 17 fails
        // the 18-60 range and 30 passes; amount 4000 fails and 5000 passes, so 5000 itself is
        // accepted.
        assertEquals("姓名必须为中文", tapNext(a));
        type(a, R.id.et_username, "张");
        assertEquals("请输入正确的姓名", tapNext(a));
        type(a, R.id.et_username, "张三");
        assertEquals("年龄必须在 18-60 之间", tapNext(a));
        type(a, R.id.et_userage, "30");
        assertEquals("贷款金额必须大于5000", tapNext(a));
        type(a, R.id.et_loanmoney, "5000");
        tapNext(a);
        assertEquals("BusinessLoanFragment", shown(a));

        // Reopened before success, the form comes back with the stored identity "4" as its label.
        LoanActivity again = Robolectric.buildActivity(LoanActivity.class).setup().get();
        // The new activity rebuilds its labels from the values the first one stored in the
        // singleton.
        assertEquals("个体户/企业主 女 12个月", text(again, R.id.tv_identity) + " " + text(again, R.id.tv_sex) + " " + text(again, R.id.tv_loandate));
        assertTrue(again.findViewById(R.id.tv_nextStep).isSelected());
    }

    @Test
    public void nextStepFollowsTheIdentity() throws Exception {
        // Indexed by identity minus one: identities 1 and 2 lead to IdentifyFragment, 3 to
        // BankFragment and 4 to BusinessLoanFragment.
        String[] steps = {"IdentifyFragment", "IdentifyFragment", "BankFragment", "BusinessLoanFragment"};
        for (int identity = 1; identity <= 4; identity++) {
            fillBasic("" + identity);
            LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
            tapNext(a);
            assertEquals(steps[identity - 1], shown(a));
            // On arrival the new step's fields are empty, so Next is unselected again.
            assertFalse(a.findViewById(R.id.tv_nextStep).isSelected());
        }
    }

    @Test
    public void submitStoresTheOrderShowsSuccessAndClearsTheForm() throws Exception {
        fillBasic("1");
        LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
        tapNext(a);
        // In the sent order the two income pickers join as 1万5千, and salary, social, gjj and
        // worktime are sent as their picked index: 0, 1, 0 and 3.
        pick(a, R.id.ll_step_income_wan, 1);
        pick(a, R.id.ll_step_income_qian, 5);
        pick(a, R.id.ll_step_salary, 0);
        pick(a, R.id.ll_step_social, 1);
        pick(a, R.id.ll_step_gjj, 0);
        pick(a, R.id.ll_step_worktime, 3);
        // Every picker is set but the company name is empty, so Next gives the
        // incomplete-information toast.
        assertEquals("请完善信息!", tapNext(a));
        type(a, R.id.et_step_compname, "菜鸟科技");
        tapNext(a);
        // The submit is asynchronous; the success step appears only after the server replies.
        waitFor(() -> "SuccessFragment".equals(shown(a)));
        assertEquals(View.GONE, a.findViewById(R.id.tv_nextStep).getVisibility());
        assertTrue(a.imageUrl.endsWith("/img/order-success.png"));
        // After success the form values are reset to empty strings, so a reopened form starts
        // blank.
        assertEquals("", UserLocalLoanBean.getInstance().getUserName());
        assertEquals("", UserLocalLoanBean.getInstance().getFree_monthIncomeSecond());

        // The server's order list is read back through the API; records index 0 is taken to be the
        // order just submitted.
        JSONObject order = send(api -> api.get(ApiConfig.orderListPath, "8")).getJSONObject("data").getJSONArray("records").getJSONObject(0);
        StringBuilder sent = new StringBuilder();
        // A space follows each value, which is why the expected string ends with a space.
        for (String key : "name loanAmount type currentCity idNo monthlyIncome wagePaymentForm haveNativeNssf haveNativeCpf workingYears company".split(" ")) {
            sent.append(order.getString(key)).append(' ');
        }
        // loanAmount and idNo come from fillBasic, type is the identity "1", and currentCity is
        // the work city, not the home city.
        assertEquals("张三 20000 1 上海 110101199001011234 1万5千 0 1 0 3 菜鸟科技 ", sent.toString());

        // After success, Back finishes at once; compare the failed case, where Back first asks.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedSubmitShowsTheMessageAndBackAsksFirst() throws Exception {
        fillBasic("3");
        LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
        tapNext(a);
        type(a, R.id.et_step_banknum, "6222020200112233445");
        // A bad token makes the submit fail, so the form stays on BankFragment with the error
        // toast.
        UserSession.token = "expired";
        tapNext(a);
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("BankFragment", shown(a));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back during an unfinished application opens a confirm dialog; tv_right keeps the screen,
        // and tv_left from the header's back icon finishes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("暂缓申请", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.tv_right).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.img_public_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityListJumpsByLetterAndSearchFilters() throws Exception {
        ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView list = c.findViewById(R.id.lv_city);
        // Letter headers sit among the cities: position 1 is the A header, 2 its first city and 12
        // the B header.
        assertEquals("A 鞍山 B", list.getItemAtPosition(1) + " " + list.getItemAtPosition(2) + " " + list.getItemAtPosition(12));
        // Tapping a letter header does not choose a city, so the picker stays open.
        list.performItemClick(null, 1, 1);
        assertFalse(c.isFinishing());

        View index = c.findViewById(R.id.touchview);
        // y = height * 2.5 / 23 is the middle of the third of 23 equal index slots; that slot is
        // B, so the centre overlay shows B and the list jumps to position 12.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 2.5f / 23, 0));
        ShadowLooper.idleMainLooper();
        TextView center = c.findViewById(R.id.tv_center);
        assertEquals("B " + View.VISIBLE + " 12", center.getText() + " " + center.getVisibility() + " " + list.getFirstVisiblePosition());
        // Lifting the finger hides the overlay.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
        assertEquals(View.INVISIBLE, center.getVisibility());

        c.findViewById(R.id.input_search_query).performClick();
        Intent search = shadowOf(c).getNextStartedActivity();
        SelectedCityActivity s = Robolectric.buildActivity(SelectedCityActivity.class, search).setup().get();
        type(s, R.id.et_city_search, "杭");
        ListView results = s.findViewById(R.id.lv_search_result);
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        // The search screen's result is handed back with receiveResult; ChooseCityActivity passes
        // the city on as its own result and finishes.
        shadowOf(c).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("杭州", shadowOf(c).getResultIntent().getStringExtra("city"));
        assertTrue(c.isFinishing());
    }

    static void fillBasic(String identity) {
        UserLocalLoanBean b = UserLocalLoanBean.getInstance();
        // Fills every step-one field, so a new LoanActivity opens on a complete first step.
        b.setUserName("张三"); b.setUserAge("30"); b.setUserSex("0"); b.setUserIdentity(identity); b.setUserLoanMoney("20000");
        b.setUserLoanDate("12"); b.setUserWorkCity("上海"); b.setUserHomeCity("杭州"); b.setUserIdentifyNum("110101199001011234");
    }

    /** Taps Next and returns the toast it gave (null for none). */
    private static String tapNext(Activity a) {
        // Reset first so that a tap with no toast returns null, not an earlier toast.
        ShadowToast.reset();
        a.findViewById(R.id.tv_nextStep).performClick();
        // Runs work posted by the click, such as fragment changes and toasts, before the toast is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a city row, picks a hot city in the real ChooseCityActivity and hands its result back. */
    private static void chooseCity(Activity a, int row, int hotCity) {
        a.findViewById(row).performClick();
        // The picker started for a result is built from the real request intent, and its result
        // code and intent are then fed back to the form.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class, request.intent).setup().get();
        c.findViewById(hotCity).performClick();
        shadowOf(a).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** The step page on show. */
    private static String shown(LoanActivity a) {
        // Idling first commits pending fragment transactions; the first fragment not hidden is
        // taken, or null if every fragment is hidden.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (!f.isHidden()) return f.getClass().getSimpleName();
        return null;
    }
}
