/*
 * Robolectric tests of the splash flow: the first-run guide pager, the timed hand-off on later
 * launches, a saved ad image that routes through the ad screen, the start-info request that fills
 * static switches and the ad bitmap, and device-info collection gated on permissions. setUp resets
 * the static session, MainActivity.instance and the ad bitmap, which earlier tests may have set.
 * Delays are driven by idling the main looper for fixed spans, while network replies are awaited
 * with waitFor.
 */
package com.calvivio.cainiaodaikuan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.ui.activity.AdvertisementActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SplashActivity;
import com.midezo.pickup.bean.EquipmentInfo;
import com.midezo.pickup.core.LesGlaneuses;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The eight permissions granted together in the last test; granting all of them is what lets
     * the splash collect device info.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.BLUETOOTH};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        UserSession.token = "";
        MainActivity.instance = null;
        MyApplication.adBitmap = null;
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void firstLaunchGuideOpensLoginWithoutTokenAndMainWithOne() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView guide = ((ViewPager) splash.findViewById(R.id.id_viewpager)).getChildAt(0).findViewById(R.id.img);
        // Guide images load asynchronously, so the test waits for the first page's drawable before
        // paging.
        waitFor(() -> guide.getDrawable() != null);
        assertEquals("login", "MyNewLoginActivity", tapLastGuidePage(splash));
        assertTrue(splash.isFinishing());

        // The second splash still shows the guide, since tapLastGuidePage checks three pages
        // again, and with a token its last page leads to MainActivity instead of login.
        UserSession.token = "t-1";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("MainActivity", tapLastGuidePage(splash));
    }

    /** Pages through the three-page guide (the first page is dropped on the way) and taps the last. */
    private String tapLastGuidePage(SplashActivity splash) {
        ViewPager pager = splash.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to page 2 without animation, so no scroll has to finish first.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // ViewPager holds only pages near the current one as children, so the loop clicks
        // whichever child has a listener instead of indexing by page number.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        return started(splash);
    }

    @Test
    public void laterLaunchOpensLoginAfterTheSplash() {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "Open", "isFirstTime", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 2400 ms but login has by 2500 ms, pinning the splash delay
        // between the two.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(started(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("MyNewLoginActivity", started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedAdShowsTheAdScreenWhichGoesOnAndClosesTheSplash() throws Exception {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "Open", "isFirstTime", false);
        // A 20x20 JPEG named ad1.jpg in the files directory is what the splash picks up as a saved
        // ad.
        File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad1.jpg");
        try (FileOutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("AdvertisementActivity", started(splash));
        // Unlike the plain path, the splash stays open while the ad screen is up.
        assertFalse(splash.isFinishing());

        // Robolectric does not launch started activities, so the ad screen is built by hand.
        AdvertisementActivity adScreen = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        assertNotNull(((ImageView) adScreen.findViewById(R.id.img_ad)).getDrawable());
        // After 3 s the ad screen opens login and finishes, and the splash has been finished along
        // with it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("MyNewLoginActivity", started(adScreen));
        assertTrue(adScreen.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startInfoSetsTheSwitchesAndTheAdImageIsSavedForNextLaunch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting on the ad bitmap lets the start-info reply land; the switches that reply sets
        // are checked below.
        waitFor(() -> MyApplication.adBitmap != null);
        assertEquals(1, MyApplication.personalSwitch);
        assertEquals("400-000-0000", AppInfo.deviceId);
        assertEquals(1, AppInfo.switchFlag);
        assertFalse(MyApplication.adUrl.isEmpty());

        UserSession.token = "t-1";
        UserSession.mobileNo = "13800000000";
        // A MainActivity with a session writes the downloaded ad bitmap to exactly one ad*.jpg
        // file, the kind of file the saved-ad test supplies by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File[] saved = main.getFilesDir().listFiles((dir, name) -> name.startsWith("ad") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
    }

    private static EquipmentInfo collected() {
        // equipmentInfo is private, so it is read by reflection; the tests compare object identity
        // to tell whether a new collection happened.
        return ReflectionHelpers.getStaticField(LesGlaneuses.class, "equipmentInfo");
    }

    @Test
    public void deviceInfoIsCollectedOnlyWithAllEightPermissions() {
        EquipmentInfo before = collected();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Request code 100 with a single denied result: nothing is collected and a toast asks for
        // authorization.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(before, collected());
        assertEquals(AppInfo.appName + "需要您的授权", ShadowToast.getTextOfLatestToast());

        // Once all eight are granted, a new splash collects at setup without going through a
        // permission callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotSame(before, collected());
    }
}
