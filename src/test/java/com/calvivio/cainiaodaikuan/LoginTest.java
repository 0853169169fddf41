/*
 * Drives the login, registration and two-step password-reset screens under Robolectric against
 * StandInServer, checking toasts, the SMS resend countdown and what UserSession holds afterwards.
 * Each test starts the server and clears the session first and stops the server after, so no login
 * state passes between tests. The helpers passwordLogin, submit and sendSms type into views, tap,
 * then block until the toast count grows, which is how a test waits for an asynchronous server
 * reply. sendSms reads the screen's captcha id by reflection so the server can hand back the
 * matching image code.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.FindPaseActivityFirst;
import com.calvivio.cainiaodaikuan.ui.activity.FindPaseActivitySecond;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.nextStarted;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.tap;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.type;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Every test begins logged out; the token checks below rely on clear leaving it empty.
        UserSession.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Pairs with TestSupport.startServer in setUp, so each test gets its own server run.
        StandInServer.stop();
    }

    @Test
    public void smsLoginAsksForTheCaptchaThenLogsInWithTheCode() throws Exception {
        // setup() runs create, start and resume, so the pager's fragments exist and have views.
        MyNewLoginActivity login = Robolectric.buildActivity(MyNewLoginActivity.class).setup().get();
        // Fragment 0 is the SMS-code page; passwordLogin uses index 1 for the password page.
        Fragment fast = login.getSupportFragmentManager().getFragments().get(0);
        View page = fast.getView();
        // A seven-digit number fails the screen's own check, so the toast is read at once without
        // waiting for a reply.
        type(page, R.id.phone_edit, "1380000");
        tap(page, R.id.verify_text);
        assertEquals("请输入正确的手机号码哟~", ShadowToast.getTextOfLatestToast());

        type(page, R.id.phone_edit, "13900000001");
        // "captchaId" is the field on this fragment that holds the captcha id shown in the dialog.
        sendSms(page, fast, "captchaId");
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        // The resend countdown is 60 seconds: 30 simulated seconds in, the label reads 29 or 30
        // depending on tick rounding, and at 61 seconds it is back to the get-code label.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(text(page, R.id.verify_text).matches("(29|30)秒后可再发"));
        assertFalse(page.findViewById(R.id.verify_text).isClickable());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(page, R.id.verify_text));

        // Spaces alone count as no code and are rejected before any request.
        type(page, R.id.verify_code_edit, "      ");
        tap(page, R.id.next_text);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        String code = StandInServer.lastSmsCode("13900000001");
        // The wrong code is the real one plus one, wrapped at a million and padded to six digits:
        // "123456" gives "123457" and "999999" gives "000000", so it never equals the real code.
        assertEquals("验证码错误", submit(page, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000)));
        assertFalse(login.isFinishing());
        submit(page, code);
        // The screen finishes only once the server's login reply is handled, hence the wait.
        waitFor(login::isFinishing);
        assertEquals("13900000001", UserSession.mobileNo);
        assertFalse(UserSession.token.isEmpty());
        assertEquals("MainActivity", started(login));

        // A second, fresh login screen with the same phone shows that a code already used to log
        // in is refused.
        ActivityController<MyNewLoginActivity> again = Robolectric.buildActivity(MyNewLoginActivity.class).setup();
        fast = again.get().getSupportFragmentManager().getFragments().get(0);
        page = fast.getView();
        type(page, R.id.phone_edit, "13900000001");
        assertEquals("验证码已失效，请重新获取", submit(page, code));
        // A new SMS is sent only so a countdown is running for the close check that follows.
        sendSms(page, fast, "captchaId");
        assertCountdownStopsWhenClosed(again, page);
    }

    @Test
    public void passwordLoginLogsInOrShowsTheServersMessage() throws Exception {
        // reply is false because this ten-digit number fails the local check and no server reply
        // is expected.
        assertEquals("请输入正确的手机号码哟~", passwordLogin("1380000000", "abc123", false).toast);
        assertEquals("该手机号未注册", passwordLogin("13900000003", "abc123", true).toast);
        LoginResult wrong = passwordLogin("13800000000", "abc124", true);
        assertEquals("密码错误", wrong.toast);
        assertFalse(wrong.screen.isFinishing());
        // A failed login leaves the token empty.
        assertTrue(UserSession.token.isEmpty());

        LoginResult ok = passwordLogin("13800000000", "abc123", true);
        assertEquals("登录成功", ok.toast);
        assertTrue(ok.screen.isFinishing());
        assertEquals("13800000000", UserSession.mobileNo);
        assertEquals("小菜", UserSession.getInstance().getNickname());
        assertEquals("MainActivity", started(ok.screen));

        // Index 1 is the password page, which holds the forgot-password row.
        View page = ok.screen.getSupportFragmentManager().getFragments().get(1).getView();
        tap(page, R.id.ll_findpas);
        Intent reset = nextStarted(ok.screen);
        assertEquals(FindPaseActivityFirst.class.getName(), reset.getComponent().getClassName());
        // The reset screen is told it was reached from forgot-password.
        assertTrue(reset.getBooleanExtra("isForgotPass", false));
    }

    @Test
    public void registerFromTheLoginScreenThenLogInWithThePassword() throws Exception {
        MyNewLoginActivity login = Robolectric.buildActivity(MyNewLoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.ll_password).getVisibility());
        // The top bar's right item opens registration; its intent is reused below to build the
        // screen.
        tap(login, R.id.tv_public_right);
        Intent intent = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity register = screen.get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.phone_edit, "13800000000");
        // RegisterActivity keeps its captcha id in "captchaKey".
        sendSms(root, register, "captchaKey");
        // Registration refuses an already registered number at the SMS step.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        type(root, R.id.phone_edit, "13900000002");
        sendSms(root, register, "captchaKey");
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        type(root, R.id.verify_code_edit, StandInServer.lastSmsCode("13900000002"));
        type(root, R.id.pas_edit, "pass99");
        tap(root, R.id.next_text);
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", UserSession.mobileNo);
        assertEquals("MainActivity", started(register));
        // Registering also finishes the login screen that opened registration.
        assertTrue(login.isFinishing());
        // The resend countdown is still running after registration finished, so destroying the
        // screen must stop it.
        assertCountdownStopsWhenClosed(screen, root);

        // Logged out again, so the password login below proves the new account's password works.
        UserSession.getInstance().clear();
        assertEquals("登录成功", passwordLogin("13900000002", "pass99", true).toast);

        // A success reply without data still registers and opens the main screen.
        RegisterActivity bare = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The reply is handed to onRequestSuccess directly, bypassing the server, with only a code
        // and no data.
        bare.onRequestSuccess("user/register", new JSONObject("{\"code\":200}"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", started(bare));
    }

    @Test
    public void resetPasswordInTwoStepsThenOnlyTheNewOneLogsIn() throws Exception {
        // Built with isForgotPass true, as the login screen's forgot-password row does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPaseActivityFirst.class).putExtra("isForgotPass", true);
        ActivityController<FindPaseActivityFirst> firstScreen = Robolectric.buildActivity(FindPaseActivityFirst.class, intent).setup();
        FindPaseActivityFirst first = firstScreen.get();
        View root = first.getWindow().getDecorView();
        type(root, R.id.phone_edit, "13900000004");
        // This screen keeps its captcha id in "captchaTimestamp".
        sendSms(root, first, "captchaTimestamp");
        // Unlike registration, the reset flow requires a number that is already registered.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        type(root, R.id.phone_edit, "13800000000");
        sendSms(root, first, "captchaTimestamp");
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        type(root, R.id.verify_code_edit, StandInServer.lastSmsCode("13800000000"));
        tap(root, R.id.next_text);
        waitFor(first::isFinishing);
        Intent next = nextStarted(first);
        assertEquals(FindPaseActivitySecond.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", next.getStringExtra("phone"));
        // Step one hands the phone and a non-empty "number" extra to step two.
        assertFalse(next.getStringExtra("number").isEmpty());
        assertCountdownStopsWhenClosed(firstScreen, root);

        FindPaseActivitySecond second = Robolectric.buildActivity(FindPaseActivitySecond.class, next).setup().get();
        root = second.getWindow().getDecorView();
        // Six digits with no letter fail the mixed-letters-and-digits rule.
        type(root, R.id.et_first_pass, "123456");
        tap(root, R.id.next_text);
        assertEquals("请输入6~20位数字字母混合的密码", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_first_pass, "new123");
        type(root, R.id.et_first_second, "new124");
        tap(root, R.id.next_text);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The confirmation carries a trailing space and the reset still succeeds, so the screen
        // compares the two entries with surrounding spaces dropped.
        type(root, R.id.et_first_second, "new123 ");
        tap(root, R.id.next_text);
        waitFor(second::isFinishing);
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());

        // The old password no longer logs in.
        assertEquals("密码错误", passwordLogin("13800000000", "abc123", true).toast);
        assertEquals("登录成功", passwordLogin("13800000000", "new123", true).toast);
    }

    @Test
    public void leavingTheLoginScreenClearsTheSession() {
        // A non-empty token makes the clearing on leave visible.
        UserSession.token = "t-1";
        MyNewLoginActivity login = Robolectric.buildActivity(MyNewLoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals("", UserSession.token);

        UserSession.token = "t-1";
        login = Robolectric.buildActivity(MyNewLoginActivity.class).setup().get();
        // On the password tab the top-left back icon also finishes and clears the session, and the
        // pager stays on that tab.
        login.viewPager.setCurrentItem(1);
        tap(login, R.id.img_public_left);
        assertTrue(login.isFinishing());
        assertEquals("", UserSession.token);
        assertEquals(1, login.viewPager.getCurrentItem());
    }

    /**
     * Holds both the screen and the latest toast, so a caller can check the text and whether the
     * screen finished.
     */
    static class LoginResult {
        MyNewLoginActivity screen;
        String toast;
    }

    /** Password tab: types phone and password, taps log in and, if a reply is due, waits for it. */
    private static LoginResult passwordLogin(String phone, String password, boolean reply) throws Exception {
        LoginResult r = new LoginResult();
        r.screen = Robolectric.buildActivity(MyNewLoginActivity.class).setup().get();
        tap(r.screen, R.id.select_login_password);
        // Tapping the password switch moves the pager to page 1.
        assertEquals(1, r.screen.viewPager.getCurrentItem());
        View page = r.screen.getSupportFragmentManager().getFragments().get(1).getView();
        type(page, R.id.phone_edit, phone);
        type(page, R.id.pas_edit, password);
        // The count is taken before the tap because a repeated toast with the same text would
        // otherwise look like the reply.
        int toasts = ShadowToast.shownToastCount();
        tap(page, R.id.next_text);
        // When reply is false the toast must already have been shown by the tap itself.
        if (reply) waitFor(() -> ShadowToast.shownToastCount() > toasts);
        r.toast = ShadowToast.getTextOfLatestToast();
        return r;
    }

    /** Closes a screen whose resend countdown runs: the label stays as it was, with no tick or finish. */
    private static void assertCountdownStopsWhenClosed(ActivityController<?> screen, View page) {
        String label = text(page, R.id.verify_text);
        assertTrue(label.endsWith("秒后可再发"));
        // After destroy, 61 simulated seconds cover the whole countdown; an unchanged label proves
        // no tick or finish ran.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(label, text(page, R.id.verify_text));
    }

    /** SMS tab: types the code, taps log in and waits for the toast. */
    private static String submit(View page, String code) throws Exception {
        type(page, R.id.verify_code_edit, code);
        int toasts = ShadowToast.shownToastCount();
        tap(page, R.id.next_text);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps get-code, waits for the stand-in's captcha image, types its code and sends; waits for the reply. */
    private static void sendSms(View page, Object screen, String idField) throws Exception {
        tap(page, R.id.verify_text);
        // The get-code tap opens the image captcha dialog, which is then the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.iv_img_flag);
        // Glide loads the captcha image asynchronously; once it is drawn, the captcha request has
        // completed and the id field is set.
        waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        // The captcha id is in a private field whose name differs per screen, so it is read by
        // reflection and given to StandInServer.captchaCode to get the code to type.
        Field f = screen.getClass().getDeclaredField(idField);
        f.setAccessible(true);
        type(dialog, R.id.et_img_code, StandInServer.captchaCode((String) f.get(screen)));
        int toasts = ShadowToast.shownToastCount();
        tap(dialog, R.id.tv_enter);
        // Blocks until the SMS request's toast arrives.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }
}
