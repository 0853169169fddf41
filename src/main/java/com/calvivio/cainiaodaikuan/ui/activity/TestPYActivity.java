/*
 * Shows a credit test landing page whose buttons fetch a uri and open an H5 screen with it.
 * initParams reads the "Type" extra, and initViews uses it: 1 shows the report button, 2 shows the
 * again/check row. Each button opens login when UserSession.token is empty, and otherwise requests
 * "user/getPengYuanUri". onRequestSuccess stores the returned uri in AppInfo.userAgent and starts
 * PYH5Activity. A receiver registered for the "TestResult" broadcast closes the screen, and
 * onDestroy unregisters it and clears the static instance.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.NetworkUtils;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.scrollView.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测一测 Activity
 */

public class TestPYActivity extends BaseActivity {
    /**
     * Points at the live screen from getLayoutId until onDestroy resets it to null; other code can
     * reach the screen through it only in that window.
     */
    public static TestPYActivity instance;

    private View fullScreenTop;
    private RelativeLayout mainLayout;
    private ImageView backButton;
    private TextView pageTitleView;
    private View bottomLine;
    private LinearLayout titleBarLayout;
    private TextView checkButton;
    private ObservableScrollView scrollView;
    private TextView telephoneView;
    private TextView creditReportButton;
    private TextView againButton;
    private ImageView topNumberImage;
    private LinearLayout againLayout;

    /**
     * Registered in initParams and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private PyStateBroadcastReceiver stateReceiver;

    /**
     * Read from the "Type" extra; it stays 0 when there are no extras, and any value other than 1
     * or 2 leaves button visibility as the layout sets it.
     */
    private int reportType;         //测一测跳转类型

    /**
     * 鹏元征信分析结果广播接受者
     */
    public class PyStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "TestResult" broadcast closes this screen; the intent's contents are not read.
            finish();
        }

    }

    // ============================================================ 网络请求
    @Override
    public void onRequestSuccess(String method, JSONObject response) throws JSONException {
        super.onRequestSuccess(method, response);

        // Every success is treated as the uri reply, since the buttons here send only that
        // request.
        JSONObject datas = response.optJSONObject("data");
        String uri = datas.optString("uri");

        // The uri is joined to the channel code with "&" and kept in the shared AppInfo.userAgent
        // for later code: channel "c" and uri "u" give "c&u".
        AppInfo.userAgent = AppInfo.channelCode + "&" + uri;

        // Always opens the H5 screen with type 1, whatever reportType is.
        openPyH5(1);
    }

    @Override
    public void onRequestFailure(String method, JSONObject jsonObject, String msg) throws JSONException {
        super.onRequestFailure(method, jsonObject, msg);

        // Only a lost connection gets a toast here; other failures are left to the base class.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(context, "加载失败，请检查网络状态");
        }

    }

    // 打开鹏元H5界面
    public void openPyH5(int h5Type) {
        Intent intent = new Intent(activity, PYH5Activity.class);
        Bundle bundle = new Bundle();
        // The type travels under the "html" key for PYH5Activity to read.
        bundle.putInt("html", h5Type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // ============================================================ 添加 UI
    @Override
    protected int getLayoutId() {
        // instance is set here, before any view setup, so it is non-null from the first step that
        // asks for the layout.
        instance = this;
        return R.layout.activity_test_py;
    }

    @Override
    protected void initParams() {
        stateReceiver = new PyStateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TestResult");
        registerReceiver(stateReceiver, intentFilter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            reportType = bundle.getInt("Type");
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initViews() {
        fullScreenTop = findViewById(R.id.full_screen_top);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        backButton = (ImageView) findViewById(R.id.img_public_left);
        pageTitleView = (TextView) findViewById(R.id.tv_public_title);
        bottomLine = findViewById(R.id.bottom_line);
        creditReportButton = (TextView) findViewById(R.id.tv_get_credit_report);
        topNumberImage = (ImageView) findViewById(R.id.iv_top_number);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        telephoneView = (TextView) findViewById(R.id.tv_telephone);
        // Falls back to a fixed number when AppInfo.deviceId is empty; otherwise shows deviceId as
        // the phone number.
        if (TextUtils.isEmpty(AppInfo.deviceId)) {
            telephoneView.setText("客服电话: 010-00000000");
        } else {
            telephoneView.setText("客服电话: " + AppInfo.deviceId);
        }
        // 动态修改控件透明度
        titleBarLayout = (LinearLayout) findViewById(R.id.root);
        // The bar starts fully opaque, and the scroll listener fades it as the page scrolls.
        titleBarLayout.setAlpha(1);

        againLayout = (LinearLayout) findViewById(R.id.ll_get_credit_report_again);
        againButton = (TextView) findViewById(R.id.tv_get_credit_report_agagin);
        checkButton = (TextView) findViewById(R.id.tv_check_credit_report);

        // 修改TitleBar
        fullScreenTop.setBackgroundResource(R.color.py_top_background);
        mainLayout.setBackgroundResource(R.color.py_top_background);
        backButton.setImageResource(R.mipmap.ic_py_back);
        pageTitleView.setTextColor(getResources().getColor(R.color.white));
        pageTitleView.setText("测一测");
        bottomLine.setVisibility(View.GONE);

        // Values 1 and 2 pick the header image and which button set shows; other values change
        // neither.
        switch (reportType){
            case 1:{
                topNumberImage.setImageResource(R.mipmap.ic_py_200000);
                creditReportButton.setVisibility(View.VISIBLE);
                againLayout.setVisibility(View.GONE);
            }break;
            case 2:{
                topNumberImage.setImageResource(R.mipmap.ic_py_50000);
                creditReportButton.setVisibility(View.GONE);
                againLayout.setVisibility(View.VISIBLE);
            }break;
        }

    }

    @Override
    protected void initListeners() {

        creditReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons share this rule: with no token, open the login screen;
                // otherwise request the uri, and onRequestSuccess then opens the H5 screen.
                if (StringUtils.isEmpty(UserSession.token)) {
                    TestPYActivity.this.activity.startActivity(new Intent(TestPYActivity.this.activity, MyNewLoginActivity.class));
                } else {
                    netClient.request("user/getPengYuanUri");
                }
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(UserSession.token)) {
                    TestPYActivity.this.activity.startActivity(new Intent(TestPYActivity.this.activity, MyNewLoginActivity.class));
                } else {
                    netClient.request("user/getPengYuanUri");
                }
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(UserSession.token)) {
                    TestPYActivity.this.activity.startActivity(new Intent(TestPYActivity.this.activity, MyNewLoginActivity.class));
                } else {
                    netClient.request("user/getPengYuanUri");
                }
            }
        });

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 监听滑动事件
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // 动态设置透明度
                float alpha = 1 - y * 1.0f / ScreenUtils.dp2px(20.0);
                if (alpha < 0) {
                    alpha = 0;
                }
                titleBarLayout.setAlpha(alpha);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy and drops the static reference, so the finished
        // screen is not kept reachable.
        unregisterReceiver(stateReceiver);
        instance = null;
        super.onDestroy();
    }

}
