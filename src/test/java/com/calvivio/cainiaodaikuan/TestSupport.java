package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.loanchoose.LoanChooseFragment;
import com.project.netmodule.callback.ResponseCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: replies arrive on the main looper from ServiceApi's background thread. */
final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in server's port: that of ApiConfig.baseUrl. */
    static int port() throws Exception {
        return new URL(ApiConfig.baseUrl).getPort();
    }

    /** Starts the stand-in server on the port of ApiConfig.baseUrl. */
    static void startServer() throws Exception {
        StandInServer.start(port());
    }

    /** Runs the main looper until cond holds, failing after 10 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Posts a form straight to the stand-in server and returns the text of its reply. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.baseUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Sends one request through the app's ServiceApi and returns the reply. */
    static JSONObject send(Consumer<ServiceApi> request) throws InterruptedException {
        JSONObject[] reply = new JSONObject[1];
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onRequestSuccess(String url, JSONObject result) {
                reply[0] = result;
            }

            @Override
            public void onRequestFailure(String url, JSONObject result, String errorMsg) {
                reply[0] = result;
            }
        };
        request.accept(new ServiceApi(callback, Robolectric.buildActivity(Activity.class).setup().get()));
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Logs a seeded user in with its password at the server and keeps the user in UserSession as the app does; returns the user. */
    static JSONObject login(String phone) throws Exception {
        JSONObject user = new JSONObject(post("user/login0", "phone=" + phone + "&password=abc123")).getJSONObject("data");
        UserSession.getInstance().update(user);
        return user;
    }

    /** The next activity that a started, skipping permission requests and other intents without a component. */
    static Intent nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        return next;
    }

    /** The screen an intent opens, by its class name: "MainActivity". */
    static String name(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static String started(Activity a) {
        Intent next = nextStarted(a);
        return next == null ? null : name(next);
    }

    private static View root(Object viewActivityOrDialog) {
        if (viewActivityOrDialog instanceof View) return (View) viewActivityOrDialog;
        if (viewActivityOrDialog instanceof Activity) return ((Activity) viewActivityOrDialog).getWindow().getDecorView();
        return ((Dialog) viewActivityOrDialog).getWindow().getDecorView();
    }

    /** The text of the TextView id under a view, or in an activity's or a dialog's window. */
    static String text(Object viewActivityOrDialog, int id) {
        return ((TextView) root(viewActivityOrDialog).findViewById(id)).getText().toString();
    }

    static void type(Object viewActivityOrDialog, int id, String text) {
        ((EditText) root(viewActivityOrDialog).findViewById(id)).setText(text);
    }

    static void tap(Object viewActivityOrDialog, int id) {
        root(viewActivityOrDialog).findViewById(id).performClick();
    }

    /** The products the loan tab lists, hidden rows left out. */
    static String names(LoanChooseFragment f) {
        List<String> l = new ArrayList<>();
        for (ProduceBean b : f.produceAdapter.getData()) if (!b.getHide()) l.add(b.getProductName());
        return String.join(",", l);
    }

    /** A finger pulling a PullToRefreshView down, from halfway (below a banner, which keeps touches to itself), past its drag distance. */
    static void pull(View view) {
        float y = view.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 100}, {MotionEvent.ACTION_MOVE, y + 1000},
                {MotionEvent.ACTION_UP, y + 1000}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
    }

    /** Taps a picker row, turns the wheel of the dialog it opens to index and confirms; returns the wheel. */
    static NumberPicker pick(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = (NumberPicker) find(root, null);
        wheel.setValue(index);
        find(root, "确定").performClick();
        return wheel;
    }

    /** The NumberPicker (text null) or the TextView showing text, under v. */
    private static View find(View v, String text) {
        if (text == null ? v instanceof NumberPicker : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
