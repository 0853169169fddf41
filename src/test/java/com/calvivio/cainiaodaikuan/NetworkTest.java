/*
 * Checks that ServiceApi delivers each reply to its ResponseCallback under the path the caller
 * passed, both for server replies and for a refused connection, and that a saved login comes back
 * when the application's onCreate runs again. The callback turns each reply into one string in
 * calls, so the first test waits on the list's size and compares entries by index. Each test
 * starts the server in setUp and stops it in tearDown.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Activity;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.project.netmodule.callback.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Written by the callback and read by the assertions. The index checks assume the replies
     * arrive in the order the requests were made.
     */
    private final List<String> calls = new ArrayList<>();
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onRequestSuccess(String url, JSONObject result) {
            // A success entry is "ok", the url and data.client.telephone, so a start-info reply
            // reads "ok user/getSInfo 400-000-0000".
            calls.add("ok " + url + " " + result.optJSONObject("data").optJSONObject("client").optString("telephone"));
        }

        @Override
        public void onRequestFailure(String url, JSONObject result, String errorMsg) {
            // A failure entry is "fail", the url, the reply's code and the message. A refused
            // connection gives code -1.
            calls.add("fail " + url + " " + result.optInt("code") + " " + errorMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void repliesArriveUnderThePathTheCallerGave() throws Exception {
        ServiceApi api = new ServiceApi(callback, Robolectric.buildActivity(Activity.class).setup().get());
        api.getStartInfo("user/getSInfo");
        api.loginWithPassword("13800000000", "wrong", "user/login0", "", false);
        // The requests complete off the test thread, so the test polls until both entries exist
        // before reading them.
        waitFor(() -> calls.size() == 2);
        assertEquals("ok user/getSInfo 400-000-0000", calls.get(0));
        assertEquals("fail user/login0 400 密码错误", calls.get(1));

        // Stopping the server here makes the next request fail to connect. tearDown's second stop
        // then runs on a server that is already down.
        StandInServer.stop();
        api.getStartInfo("user/getSInfo");
        waitFor(() -> calls.size() == 3);
        // Only the prefix is compared, because the text after the code depends on the connection
        // error.
        assertEquals("fail user/getSInfo -1", calls.get(2).substring(0, "fail user/getSInfo -1".length()));
    }

    @Test
    public void savedLoginSurvivesARestart() throws Exception {
        // update stores the session. The static fields are then blanked so that only a reload from
        // storage in onCreate can restore the token and number checked below.
        UserSession.getInstance().update(new JSONObject().put("mobileNo", "13800000000").put("token", "t-1").put("nickname", "小菜"));
        UserSession.token = "";
        UserSession.mobileNo = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("t-1", UserSession.token);
        assertEquals("13800000000", UserSession.mobileNo);
        assertEquals("小菜", UserSession.getInstance().nickname);
    }
}
