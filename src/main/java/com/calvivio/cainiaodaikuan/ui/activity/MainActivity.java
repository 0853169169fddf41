/*
 * Hosts the app's three-tab main screen: a ViewPager with the home, loan market and personal
 * fragments, whose tab labels and icons are kept in step through selectedText and selectedIcon.
 * Network results update the user session, the unread-notice flag and the known latest version,
 * and a newer server version leads to an update dialog. Three local broadcasts drive overlays: a
 * filter choice jumps to the loan tab, a banner list picks and loads the next popup banner, and a
 * floating loan prompt is shown. Location, once permitted, runs through the AMap client and stores
 * the city in MyApplication. onDestroy unregisters the receivers and recycles shared bitmaps.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.bean.BannerBean;
import com.calvivio.cainiaodaikuan.helper.PermissionHelper;
import com.calvivio.cainiaodaikuan.helper.statusbar.StatusBarUtils;
import com.calvivio.cainiaodaikuan.helper.util.DeviceInfo;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.loanchoose.LoanChooseFragment;
import com.calvivio.cainiaodaikuan.ui.loanchoose.MainFragment;
import com.calvivio.cainiaodaikuan.ui.loanchoose.PersonFragment;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own AMap listener; startLocation hands this to setLocationListener, and
 * results arrive in onLocationChanged.
 */
@SuppressLint("WrongConstant")
public class MainActivity extends BaseActivity implements AMapLocationListener {
    public MainFragment homeFragment;

    public PersonFragment mineFragment;
    public LoanChooseFragment loanFragment;
    public ViewPager viewPager;
    public JSONObject versionInfo;
    /**
     * Assigned in getLayoutId and cleared in onDestroy, so code reading it outside that window
     * gets null; onPageSelected itself goes through it to reach loanChooseCover.
     */
    public static MainActivity instance;
    /**
     * Read and cleared in onResume, where it reloads the loan list only while that list has not
     * loaded yet.
     */
    public static boolean loanRefreshPending = false; // 刷新借贷超市标识
    public static boolean homeRefreshPending = false;//刷新首页标识
    private UserSession userSession;
    /**
     * Indexes match the pager positions 0 to 2, in the order the fragments are added in initViews;
     * both lists are created in initParams and filled in initViews.
     */
    private ArrayList<TextView> tabTexts;
    private ArrayList<ImageView> tabIcons;
    /**
     * selectedText and selectedIcon are always reassigned together, which is why the code checks
     * only selectedIcon for null before clearing both.
     */
    private TextView selectedText;
    private ImageView selectedIcon;
    private MyBroadcastReceiver chooseBoradReceiver;//选择框的广播
    private MainBannerBroadcastReceiver mainBannerReceiver;//启/弹窗banner的广播注册
    private LocalLoanBroadcastReceiver localLoanReceiver;
    private ArrayList<Fragment> fragments;
    public final String chooseBoradAction = "ChooseBorad";
    public final String mainBannerAction = "MainBanner";//广播获取bannerarr
    public final String localLoanAction = "LocalLoan"; // 首页浮层广播
    public RelativeLayout loanChooseCover;//借款超市蒙层
    /**
     * These values match the order of the fragments list, so they double as ViewPager positions.
     */
    private final int tabHome = 0, tabLoan = 1, tabMine = 2;
    private ImageView tryImage;
    /**
     * Reloaded from the "isFirstOpenLoanChoose" preference before each use, so the dismissal
     * stored by the try button takes effect on the next check.
     */
    public boolean showLoanChooseGuide = false;// 首页进入借款超市是否显示蒙层引导
    /**
     * Stays 0 until getLatestVersion succeeds; onResume and the banner image listener treat 0 as
     * no known version.
     */
    public int latestVersion = 0;
    /**
     * Rotation position into banners; it is written back to the "mainbanner"/"lastIndex"
     * preference only when a popup is actually made visible.
     */
    private int bannerIndex;
    private View mainBannerLayout;
    private ImageView bannerImage;
    //弹窗相关
    private String bannerId;
    private String bannerProductName;
    private String bannerUrl;
    private String bannerImageUrl;// 图片链接
    private String bannerTitle;
    private String bannerJson;
    private String bannerKey;
    /**
     * Last banner list received; it is sent out again by broadcast when the personal tab is
     * selected.
     */
    private ArrayList<BannerBean> banners;
    private View localLoanView;
    /**
     * Set by the first back press and cleared 2 s later by exitHandler; a second back press inside
     * that window finishes the activity.
     */
    private boolean exitPending;
    /**
     * Once the personal tab has been selected with popups enabled, this stays true, so that tab
     * requests a popup at most once per activity instance.
     */
    private boolean bannerShown;

    /**
     * Overrides dispatchMessage rather than handleMessage, so any message, including the delayed
     * empty one sent from onKeyDown, resets the exit flag.
     */
    private Handler exitHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            exitPending = false;
        }
    };

    //高德地图相关参数
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    /**
     * Dispatches by request path; event-report responses are ignored, and the other paths read the
     * "data" object of the response.
     */
    @Override
    public void onRequestSuccess(String requestUrl, JSONObject responseObj) throws JSONException {
        super.onRequestSuccess(requestUrl, responseObj);
        if (!"user/addEvent".equals(requestUrl)) {
            JSONObject data = responseObj.optJSONObject("data");

            if (ApiConfig.USER_INFO.equals(requestUrl)) {
                userSession = UserSession.getInstance();
                // The session copies the fresh profile; onResume triggers this request whenever a
                // token is present.
                userSession.update(data);
            } else if (ApiConfig.SYS_NOTICE_LIST.equals(requestUrl)) {

                userSession = UserSession.getInstance();
                // Flags unread notices by comparing the server total with the count stored under
                // "SysNotice"/"Num"; for example stored "4" with 6 records sets the flag, and 4
                // records clears it.
                int totalRecords = data.optInt("totalRecords");

                String showNum = PreferenceUtil.getString(activity, "SysNotice", "Num");
                // With no stored count, any non-zero total counts as unread.
                if (StringUtils.isEmpty(showNum)) {
                    if (totalRecords != 0) {
                        userSession.setFlagged(true);
                    } else {
                        userSession.setFlagged(false);
                    }
                } else {
                    if (totalRecords > Integer.parseInt(showNum)) {
                        userSession.setFlagged(true);
                    } else {
                        userSession.setFlagged(false);
                    }
                }
                // The total is kept as a string in the session.
                userSession.setNoticeCount(totalRecords + "");
            } else if ("getLatestVersion".equals(requestUrl)) {
                // Kept so onResume and the banner listener can tell that a newer version is known.
                versionInfo = data;
                latestVersion = data.optInt("latest_version");
                checkAppVersion(data);
            }
        }
    }


    @Override
    public void onRequestFailure(String requestUrl, JSONObject responseObj,
                                String errorMsg) throws JSONException {
        super.onRequestFailure(requestUrl, responseObj, errorMsg);
        if ("user/addEvent".equals(requestUrl)) {

        }
    }

    /**
     * Compares the latestVersion field, not the passed json, against the installed code; for
     * example installed 10 and latest 15 gives a gap of 5 and a forced dialog with a fixed
     * message, while latest 12 gives an optional dialog showing "update_content".
     */
    public void checkAppVersion(JSONObject json) {
        int localVersion = AppInfo.versionCode;
        if (latestVersion > localVersion) {
            // The popup banner is hidden before the dialog appears; the banner image listener also
            // refuses to show it while a newer version is known.
            mainBannerLayout.setVisibility(View.INVISIBLE);
            if (latestVersion - localVersion >= 5) {
                showUpdateDialog("新版来袭", "您的APP不是最新版", true);
            } else {
                showUpdateDialog("新版来袭", json.optString("update_content"), false);
            }
        }

    }

    /**
     * Reports the product name, or the title when the name is empty; both callers pass an empty
     * title.
     */
    private void reportPopupEvent(String productName, String productTitle, String bannerKey) {
        String reportedName;
        if (!StringUtils.isEmpty(productName)) {
            reportedName = productName;
        } else {
            reportedName = productTitle;
        }
        netClient.reportEvent("user/addEvent", "点击", "产品点击", "" + reportedName, "弹窗点击", bannerKey);
    }


    /**
     * The static instance is set here, when the base class asks for the layout.
     */
    @Override
    protected int getLayoutId() {
        instance = this;
        return R.layout.activity_main;
    }

    @Override
    protected void initParams() {
        // Runs first so the app-level ad bitmap is written to disk and recycled before anything
        // else.
        saveAdBitmap();
        tabTexts = new ArrayList<>();
        tabIcons = new ArrayList<>();
        setTransparentStatusBar();
        // All three local receivers are registered here and unregistered in onDestroy.
        registerChooseReceiver();
        registerMainBannerReceiver(); // 注册启动/弹窗banner的广播
        registerLocalLoanReceiver(); // 注册首页提示浮层的广播
        //gps定位
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // Without coarse location permission a request with code 300 is made, and startLocation
        // runs later from onRequestPermissionsResult if it is granted; otherwise location starts
        // at once.
        int checkResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isPermission = checkResult == PackageManager.PERMISSION_GRANTED;
        if (!isPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 300);
        } else {
            startLocation();
        }
    }

    @Override
    protected void initViews() {
        // The translucent status bar is only set from KitKat on, so below that this guide title
        // view is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.title_in_first_guide).setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        loanChooseCover = (RelativeLayout) findViewById(R.id.loan_choose_gide_cover);
        tryImage = (ImageView) findViewById(R.id.iv_get_try);

        // Clicks on the guide cover and the try image go to onClick; the try image turns the guide
        // off for good.
        loanChooseCover.setOnClickListener(this);
        tryImage.setOnClickListener(this);

        homeFragment = new MainFragment();
        loanFragment = new LoanChooseFragment();
        mineFragment = new PersonFragment();

        // The order added here defines the tab positions used by tabHome, tabLoan and tabMine and
        // by the pager adapter.
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(loanFragment);
        fragments.add(mineFragment);

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Each page change moves the tab highlight, may request the popup banner on the personal
        // tab, may show the guide cover on the loan tab, and loads the loan list the first time
        // that tab is shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                StatusBarUtils.setStatusBarMode(MainActivity.this, true);
                // The previous tab is cleared before the new one is highlighted, so only one label
                // and icon stay selected.
                if (selectedIcon != null) {
                    selectedText.setSelected(false);
                    selectedIcon.setSelected(false);
                }
                selectedText = tabTexts.get(position);
                selectedIcon = tabIcons.get(position);
                viewPager.setCurrentItem(position);
                selectedText.setSelected(true);
                selectedIcon.setSelected(true);
                // 切换到“我的”时请求弹窗
                if (position == tabMine && MyApplication.popupBannerEnabled == 1) {
                    if (!(mainBannerLayout.getVisibility() == View.VISIBLE || bannerShown)) {
                        Intent bannerIntent = new Intent();
                        bannerIntent.setAction(mainBannerAction);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bannerArr", banners);
                        bannerIntent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(bannerIntent);
                    }
                    // Set even when the request was skipped because a popup was already visible.
                    bannerShown = true;
                }
                showLoanChooseGuide = com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil.getBoolean(activity, "Open", "isFirstOpenLoanChoose");// 首页切换到借款超市是否弹引导
                if (position == tabLoan && showLoanChooseGuide) {
                    mainBannerLayout.setVisibility(View.INVISIBLE); // 隐藏弹窗，避免遮挡引导蒙层
                    // The cover appears only when the loan adapter already holds data, so an empty
                    // list shows no guide.
                    if (loanFragment != null && loanFragment.produceAdapter != null && loanFragment.produceAdapter.getData().size() > 0) {
                        loanChooseCover.setVisibility(View.VISIBLE);
                    }
                } else {
                    instance.loanChooseCover.setVisibility(View.GONE);
                }
                // dataLoadable is a static flag on LoanChooseFragment; the first visit to the loan
                // tab sets it and starts that fragment's loading.
                if (position == tabLoan && !LoanChooseFragment.dataLoadable) {
                    LoanChooseFragment.dataLoadable = true;
                    loanFragment.initListeners();
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 4 covers both other pages, so all three fragments stay alive and the fragment
        // fields keep pointing at live pages.
        viewPager.setOffscreenPageLimit(4);
        // The first tab is highlighted here by hand because the pager starts at item 0 without
        // calling onPageSelected.
        TextView tv_1 = (TextView) findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) findViewById(R.id.tv_3);
        tabTexts.add(tv_1);
        tabTexts.add(tv_2);
        tabTexts.add(tv_3);
        tv_1.setSelected(true);
        selectedText = tv_1;

        ImageView img_1 = (ImageView) findViewById(R.id.img_1);
        ImageView img_2 = (ImageView) findViewById(R.id.img_2);
        ImageView img_3 = (ImageView) findViewById(R.id.img_3);
        tabIcons.add(img_1);
        tabIcons.add(img_2);
        tabIcons.add(img_3);
        img_1.setSelected(true);
        selectedIcon = img_1;

        // The three tab containers map to positions 0, 1 and 2 in onClick.
        findViewById(R.id.ll_0).setOnClickListener(this);
        findViewById(R.id.ll_1).setOnClickListener(this);
        findViewById(R.id.ll_2).setOnClickListener(this);
        // Answers to the device-id permission requests come back through
        // onRequestPermissionsResult.
        PermissionHelper.requestDeviceIds(this); //进行权限申请
        netClient.prepare("user/addEvent");

        bannerImage = (ImageView)findViewById(R.id.img_main_banner);
        mainBannerLayout = findViewById(R.id.rl_main_banner);
        bannerImage.setOnClickListener(this);
        mainBannerLayout.setOnClickListener(this);
        findViewById(R.id.img_cancel_main_banner).setOnClickListener(this);
        localLoanView = findViewById(R.id.rl_localloan);
        findViewById(R.id.ll_loan_content).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        localLoanView.setOnClickListener(this);
        // The answer arrives in onRequestSuccess under "getLatestVersion", which stores it and may
        // open the update dialog.
        netClient.requestGet("getLatestVersion");
    }

    @Override
    protected void initListeners() {
        // Asks for the first page of six notices; only totalRecords from the reply is used.
        netClient.requestPage(ApiConfig.SYS_NOTICE_LIST, 1, 6);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    /**
     * requestWindowFeature has to run before content is added; any exception here is swallowed, so
     * the screen keeps its default title and status bar.
     */
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (Exception ex) {

            }
        }
    }


    /**
     * 首次打开时上传设备信息
     *
     * @return 设备标识
     */
    public String reportDeviceInfo() {
        Log.e("OPI", "buildid   " + DeviceInfo.getBuildId());
        // The first-time flag is cleared before the upload is sent, so the upload is tried at most
        // once per install even if the request fails.
        boolean needReport = PreferenceUtil.getBoolean(activity, "Open", "isFirstTime");
        PreferenceUtil.putBoolean(activity, "Open", "isFirstTime", false);
        if (needReport) {
            // On the first run, sends a broad set of device, SIM, network and build values with
            // "user/addMachine".
            netClient.request("user/addMachine", DeviceInfo.getImei(context), DeviceInfo.getModel(), DeviceInfo.getImsi(context), DeviceInfo.getDeviceId(context), DeviceInfo.getBrand(), DeviceInfo.getOsVersion(),
                    DeviceInfo.getAndroidId(context), DeviceInfo.getSystemProperty("ro.build.display.id"), DeviceInfo.getSdkVersion(), DeviceInfo.getManufacturer(), DeviceInfo.getScreenSize(context), DeviceInfo.getNetworkType(context),
                    DeviceInfo.getSystemPropertyOrDefault("ro.product.processor", "unknown"), DeviceInfo.getSystemPropertyOrDefault("ro.product.ram", "unknown"), DeviceInfo.getSimSerialNumber(context), DeviceInfo.getPhoneNumber(context),
                    DeviceInfo.getOperatorName(context), DeviceInfo.getSimCountryIso(context), DeviceInfo.getWifiSsid(context), DeviceInfo.getCpuAbi(), DeviceInfo.getKernelVersion(), DeviceInfo.getBasebandVersion(),
                    DeviceInfo.getTotalMemory(), DeviceInfo.getTotalStorage(), DeviceInfo.getAvailableStorage(), DeviceInfo.getBoard(), DeviceInfo.getBootloader(), DeviceInfo.getDevice(),
                    DeviceInfo.getDisplay(), DeviceInfo.getFingerprint(), DeviceInfo.getHardware(), DeviceInfo.getHost(), DeviceInfo.getProduct(), DeviceInfo.getTags(),
                    DeviceInfo.getLanguage(context), DeviceInfo.getBuildId(), DeviceInfo.getBuildType(), DeviceInfo.getBuildUser(), DeviceInfo.getBuildTime(), DeviceInfo.getSerial());
        }
        // The device id is returned on every call, first run or not; onRequestPermissionsResult
        // stores it in PermissionHelper.
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * Called when the code 200 permission is granted to fill PermissionHelper.wifiMac.
     */
    public String getMacAddress() {
        return DeviceInfo.getMacAddress(this);
    }

    //监听选择框
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String amountId = bundle.getString("id");
            String amountName = bundle.getString("value");
            int position = bundle.getInt("position");
            selectTab(tabLoan);
            loanFragment.reloadWithType(amountId, position, amountName);
        }
    }

    /**
     * Serves the three prebuilt fragments by position; the count follows the fragments list.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    public void registerChooseReceiver() {
        chooseBoradReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(chooseBoradAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(chooseBoradReceiver, filter);
    }

    /**
     * Same highlight logic as the tab clicks; setCurrentItem also fires onPageSelected, which runs
     * the loan-tab checks again, and a position outside 0 to 2 just re-highlights the current tab.
     */
    private void selectTab(int position) {
        if (selectedIcon != null) {
            selectedText.setSelected(false);
            selectedIcon.setSelected(false);
        }

        switch (position) {
            case 0:
                selectedText = tabTexts.get(0);
                selectedIcon = tabIcons.get(0);
                viewPager.setCurrentItem(0);
                break;
            case 1:
                selectedText = tabTexts.get(1);
                selectedIcon = tabIcons.get(1);
                viewPager.setCurrentItem(1);
                break;
            case 2:
                selectedText = tabTexts.get(2);
                selectedIcon = tabIcons.get(2);
                viewPager.setCurrentItem(2);
                break;
        }
        selectedText.setSelected(true);
        selectedIcon.setSelected(true);
    }

    /**
     * Clicks fall into three groups: closing the popup, opening the popup target, and everything
     * else, which includes the tab buttons, the guide and the floating loan layer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_cancel_main_banner) {
            // 关闭弹窗
            mainBannerLayout.setVisibility(View.INVISIBLE);
        }else if (v.getId() == R.id.img_main_banner) {// 跳转到弹窗相应页面
            // With no token the user is sent to login, and the popup stays on screen.
            if (StringUtils.isEmpty(UserSession.token)) {
                Intent intent = new Intent(activity, MyNewLoginActivity.class);
                activity.startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                Intent intent = null;
                if (!StringUtils.isEmpty(bannerProductName)) {
                    // This one product name sends the banner url into AppInfo.channelCode and
                    // opens TestPYActivity with Type 1, with no click event reported.
                    if ("天下信用".equals(bannerProductName)) {
                        AppInfo.channelCode = bannerUrl;
                        intent = new Intent(activity, TestPYActivity.class);
                        bundle.putInt("Type", 1);
                    } else {
                        reportPopupEvent(bannerProductName, "", bannerKey);
                        intent = new Intent(activity, ProductDetailActivity.class);
                        bundle.putString("productName", bannerProductName);
                        bundle.putString("id", bannerId);
                        bundle.putString("eventName", "弹窗点击");
                        bundle.putString("bannerJson", bannerJson);
                        bundle.putString("tittle", bannerTitle);
                    }
                } else {
                    // Without a product name the banner url opens in the web view, titled with the
                    // empty product name.
                    reportPopupEvent(bannerProductName, "", bannerKey);
                    intent = new Intent(activity, WebviewActivity.class);
                    bundle.putString("id",bannerId);
                    bundle.putString("webUrl",bannerUrl);
                    bundle.putString("webTitle",bannerProductName);
                    bundle.putString("productName",bannerProductName);
                    intent.putExtras(bundle);
                }
                intent.putExtras(bundle);
                activity.startActivity(intent);
                mainBannerLayout.setVisibility(View.INVISIBLE);
                // The analytics event is tagged by the current tab; on the loan tab the map stays
                // empty.
                HashMap<String, String> map = new HashMap<>();
                if (viewPager.getCurrentItem() == tabHome) {
                    map.put("type", "首页");
                } else if (viewPager.getCurrentItem() == tabMine) {
                    map.put("type", "我的");
                }
                MobclickAgent.onEvent(context, "pop_Click", map);
            }
        } else {
            // The floating loan layer closes on a background tap, or on confirm after opening
            // LoanActivity.
            if (v.getId() == R.id.rl_localloan) {
                localLoanView.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.tv_confirm) {
                startActivity(new Intent(activity, LoanActivity.class));
                localLoanView.setVisibility(View.INVISIBLE);
            }
            // For clicks that match no tab case, selectedText and selectedIcon stay unchanged, so
            // the current tab is simply highlighted again.
            if (selectedIcon != null) {
                selectedText.setSelected(false);
                selectedIcon.setSelected(false);
            }
            switch (v.getId()) {
                case R.id.ll_0:
                    selectedText = tabTexts.get(0);
                    selectedIcon = tabIcons.get(0);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.ll_1:
                    selectedText = tabTexts.get(1);
                    selectedIcon = tabIcons.get(1);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.ll_2:
                    selectedText = tabTexts.get(2);
                    selectedIcon = tabIcons.get(2);
                    viewPager.setCurrentItem(2);
                    break;
                // Stores the guide as seen, so onPageSelected and the banner listener stop
                // treating the loan tab as needing the guide.
                case R.id.iv_get_try:
                    com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil.putBoolean(activity, "Open", "isFirstOpenLoanChoose", false);
                    showLoanChooseGuide = false;
                    loanChooseCover.setVisibility(View.GONE);
                    break;
            }
            selectedText.setSelected(true);
            selectedIcon.setSelected(true);
        }
    }

    @Override
    public void onDestroy() {
        // The ad bitmap is normally already recycled by saveAdBitmap; this covers the case where
        // it is still set.
        if (MyApplication.adBitmap != null) {
            MyApplication.adBitmap.recycle();
            MyApplication.adBitmap = null;
        }
        instance = null;

        // The receivers registered in initParams are removed, so no broadcast reaches this
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chooseBoradReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainBannerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localLoanReceiver);
        if (locationClient != null) {
            locationClient.onDestroy();
        }

        // 主页面回收常驻bitmap
        if (homeFragment != null && homeFragment.loanSuccessSwitcher != null) {
            Iterator<Map.Entry<String, Drawable>> iterator = homeFragment.loanSuccessSwitcher.drawableCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Drawable> entry = iterator.next();
                BitmapDrawable drawable = (BitmapDrawable) entry.getValue();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
        // RefreshDrawable keeps its animation frames in static fields; they are recycled and
        // cleared, and framesLoaded is reset so the frames are built again next time.
        for (Bitmap bitmap : com.yalantis.phoenix.drawable.RefreshDrawable.frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        com.yalantis.phoenix.drawable.RefreshDrawable.frames.clear();
        com.yalantis.phoenix.drawable.RefreshDrawable.framesLoaded = false;

        super.onDestroy();
    }

    /**
     * Back press twice within 2 s to exit; for example a press at 0 s shows the toast, one at 1.5
     * s finishes, and one at 3 s shows the toast again. The back key is never reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                finish();
            } else {
                Toast.makeText(context, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            }

            exitPending = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result is ignored; of all the fields read, only the city is kept, in
        // MyApplication.city.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                String city = amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                Log.i("Amap", "当前城市：" + city);
                MyApplication.city = city;
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("Amap", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // On an error code the app-level location is started again and the city is
                // blanked, so no stale city stays stored.
                MyApplication.initLocation(MyApplication.getInstance());
                MyApplication.city = "";
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 监听请求结果，并执行相应的操作
        switch (requestCode) {
            // Code 100 marks phone state as granted, runs the device report and stores the
            // returned id; code 200 stores the MAC. Both then rebuild the combined device ids.
            case 100:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.phoneStateGranted = true;
                    PermissionHelper.phoneId = reportDeviceInfo();
                    PermissionHelper.combineDeviceIds();
                }
                break;
            case 200:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.wifiStateGranted = true;
                    PermissionHelper.wifiMac = getMacAddress();
                    PermissionHelper.combineDeviceIds();
                }
                break;
            // Code 300 is the location request from initParams; a denial simply leaves location
            // off.
            case 300:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 弹出版本更新对话框
     */
    public void showUpdateDialog(String title, String message, final boolean isForce) {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
        final Dialog dialog = new Dialog(this, R.style.custom_dialog);
        // The view is inflated with the application context and looked up after show.
        View view = View.inflate(MyApplication.appContext, R.layout.logout_dialog, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_versionDetail = (TextView) view.findViewById(R.id.tv_dialog_message);
        tv_title.setText(title);
        tv_versionDetail.setText(message);


        TextView tv_later = (TextView) view.findViewById(R.id.tv_logout);
        TextView tv_update = (TextView) view.findViewById(R.id.tv_nologout);
        tv_later.setText("暂不更新");
        tv_update.setText("立即更新");

        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package in a new task; the dialog closes after the
                // intent is started.
                String url = "market://details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        if (isForce) {
            tv_later.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A forced update is checked again on every resume, so that dialog returns after the user
        // comes back; optional updates are only offered once.
        if (versionInfo != null && latestVersion != 0 && latestVersion > AppInfo.versionCode) {
            if ((latestVersion - AppInfo.versionCode) >= 5) {
                checkAppVersion(versionInfo);
            }
        }
        // The session is reloaded from storage, and user info is requested only when the token is
        // non-empty.
        UserSession.getInstance().load(MainActivity.this);
        userSession = UserSession.getInstance();
        if (!UserSession.token.equals("")) {
            if (!StringUtils.isEmpty(UserSession.token)) {
                netClient.requestWithToken(ApiConfig.USER_INFO, UserSession.token);
            }
        }
        // The loan list reloads only when a refresh was asked for and the list has not loaded; the
        // flag is cleared first, so each request triggers one reload.
        if (loanFragment != null && !loanFragment.listLoaded && loanRefreshPending) {// 产品列表未加载且需要刷新时重新加载
            loanRefreshPending = false;
            loanFragment.initListeners();
        }
        if (homeFragment != null && homeRefreshPending) {
            homeRefreshPending = false;
            homeFragment.initListeners();
        }
    }

    private void registerMainBannerReceiver() {
        mainBannerReceiver = new MainBannerBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(mainBannerAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(mainBannerReceiver, filter);
    }

    /**
     * Picks the banner after the last one shown: with "lastIndex" 2 and three banners the index
     * becomes 3 and wraps to 0. An empty list fails on get inside the try, and no popup appears.
     */
    public class MainBannerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                @SuppressWarnings("unchecked")
                ArrayList<BannerBean> arrayList = (ArrayList<BannerBean>) intent.getExtras().getSerializable("bannerArr");
                if (arrayList != null) {
                    banners = arrayList;
                    bannerIndex = PreferenceUtil.getInt(MainActivity.this, "mainbanner", "lastIndex");
                    bannerIndex = bannerIndex + 1;
                    if (bannerIndex >= banners.size()) {//防止array out of bounds
                        bannerIndex = 0;
                    }
                    bannerId = "" + banners.get(bannerIndex).id;
                    bannerKey = banners.get(bannerIndex).key;//后台统计使用
                    bannerProductName = banners.get(bannerIndex).productName;
                    bannerUrl = banners.get(bannerIndex).url;
                    bannerImageUrl = banners.get(bannerIndex).image;        // 图片链接
                    bannerTitle = banners.get(bannerIndex).tittle;
                    // The whole chosen banner is turned into JSON for the product detail page.
                    bannerJson = gson.toJson(banners.get(bannerIndex));
                    // Loads the image center-cropped with rounded corners and full disk caching;
                    // the popup is made visible only after the image is ready.
                    Glide.with(MainActivity.this.context).load(bannerImageUrl)
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornersTransformation(context)})
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate()
                            .placeholder(R.mipmap.img_empty)
                            .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                                 com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                 boolean isFirstResource, boolean isMemoryCache) {
                                    // The popup stays hidden while a newer version is known, and
                                    // also while the loan tab is showing its first-time guide.
                                    if (!(versionInfo != null && latestVersion != 0 && latestVersion > AppInfo.versionCode)) {
                                        showLoanChooseGuide = com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil.getBoolean(activity, "Open", "isFirstOpenLoanChoose");
                                        if (viewPager.getCurrentItem() == tabLoan && showLoanChooseGuide) {

                                        } else {
                                            // The index is saved only when the popup is shown, so
                                            // a banner that is skipped is offered again next time.
                                            com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil.putInt(MainActivity.this, "mainbanner", "lastIndex", bannerIndex);
                                            mainBannerLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Returning false lets Glide put the image into bannerImage
                                    // itself.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model,
                                                 com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                 boolean isFirstResource) {
                                    return false;
                                }
                            }).into(bannerImage);
                }
            } catch (Exception e) {

            }
        }
    }

    private void registerLocalLoanReceiver() {
        localLoanReceiver = new LocalLoanBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(localLoanAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(localLoanReceiver, filter);
    }

    /**
     * Shows the floating loan layer; onClick hides it again.
     */
    public class LocalLoanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            localLoanView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new client with address lookup, needed for the city, in high-accuracy
     * mode at a 60000 ms interval; onDestroy stops it.
     */
    private void startLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位参数
        locationOption.setNeedAddress(true);
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(60000);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Saves the app-level ad bitmap as "ad" plus the current millis ".jpg" in the files dir,
     * replacing older ad images, then recycles it.
     */
    public void saveAdBitmap() {
        if (MyApplication.adBitmap != null && !MyApplication.adBitmap.isRecycled()) {
            File file = new File(getFilesDir(), "/" + "ad" + System.currentTimeMillis() + ".jpg");

            // The new file is named before this loop but only created when the stream opens, so
            // the loop removes only earlier ad images.
            for (File f : getFilesDir().listFiles()) {
                String name = f.getName();
                if (name.endsWith(".jpg") && name.startsWith("ad")) {
                    f.delete();
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG格式，质量100
                MyApplication.adBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Log.i("ad图片存储", "开始压缩并存储图片");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                out.flush();
                out.close();
                Log.i("ad图片存储", "成功压缩并存储图片");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is recycled and nulled right after saving, so onDestroy later finds
            // nothing to recycle.
            MyApplication.adBitmap.recycle();
            MyApplication.adBitmap = null;
        }
    }
}
