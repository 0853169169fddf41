/*
 * Gives activities one shared onCreate sequence: it sets window flags, creates the network client
 * and Gson, inflates the subclass layout, wires the title bar, sets the content, then calls
 * initExtras, initData, initViews and initListeners in that order. The activity is both the click
 * listener for the title bar views and the ServiceApi response callback, so subclasses override
 * onClick and onRequestSuccess to react. A request failure with code 501 opens the login screen.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.helper.util.TitleBarHelper;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.helper.statusbar.StatusBarUtils;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的基类，统一一些操作。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,ResponseCallback {
    /**
     * 当前onCreate后获得的上下文
     */
    protected Context context;
    protected Activity activity;

    protected boolean statusBarTranslucent;
    protected Gson gson;
    protected TitleBarHelper titleBarHelper;
    /**
     * 网络请求客户端
     */
    public ServiceApi netClient;

    protected int windowMode = 1;
    protected View contentView;
    protected View rootLayout;
    protected TextView titleView;
    protected TextView rightTextView;
    protected ImageView leftImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and before setContentView, because the requestWindowFeature
        // call inside applyStatusBarStyle is only accepted before content is set.
        setupWindowFlags();
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        PushAgent.getInstance(context).onAppStart();
        // The activity is passed both as the response callback and as the host, so responses come
        // back to onRequestSuccess and onRequestFailure in this class or its subclasses.
        netClient = new ServiceApi(this, activity);
        gson = new Gson();
        // initParams runs before getLayoutId and inflation, so a subclass can set fields that its
        // layout choice or title bar setup reads.
        initParams();
        contentView = View.inflate(this, getLayoutId(), null);
        // Null when the layout has no view with id root; the title bar helper receives it as is.
        rootLayout = contentView.findViewById(R.id.root);
        initTitleBar();

        titleBarHelper = TitleBarHelper.getInstance();
        titleBarHelper.init(context, rootLayout);

        setContentView(contentView);

        initExtras();
        initData();
        initViews();
        initListeners();

	    MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    public void onRequestSuccess(String url, JSONObject responseData) throws JSONException {

    }

    @Override
    public void onRequestFailure(String url, JSONObject result, String errorMsg) throws JSONException {
        // Reads code and data.msg from the error body, and only code 501 opens the login activity
        // and toasts the server message. A null result or a missing data object throws inside the
        // try; that exception is caught and only logged, so no login redirect happens in that
        // case.
        try {
            int code = result.optInt("code");
            JSONObject dataObject = result.optJSONObject("data");
            String msg = dataObject.optString("msg");
            if (code == 501) {//登录过期
                activity.startActivity(new Intent(activity, MyNewLoginActivity.class));
                ToastUtils.show(activity, msg);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "afterConnectFail: result解析出错");
        }
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    protected abstract void initViews();

    @Override
    public void onClick(View view) {
    }

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    protected abstract void initListeners();

    protected abstract void initExtras();

    /**
     * 返回ContentView的ID
     */
    protected abstract int getLayoutId();

    /**
     * Looks up the shared title, right text and left image views. A layout may lack any of them,
     * so listeners are attached only to the views that are found. Their clicks land in onClick,
     * which is empty here.
     */
    protected void initTitleBar() {
        titleView = (TextView) contentView.findViewById(R.id.tv_public_title);
        rightTextView = (TextView) contentView.findViewById(R.id.tv_public_right);
        leftImageView = (ImageView) contentView.findViewById(R.id.img_public_left);


        if (leftImageView != null) {
            leftImageView.setOnClickListener(BaseActivity.this);
        }

        if (rightTextView != null) {
            rightTextView.setOnClickListener(BaseActivity.this);
        }

    }


    /**
     * 设置透明状态栏并应用状态栏样式
     */
    protected void applyStatusBarStyle(boolean translucent) {
        // On KitKat and later, and only when translucent is true, requests a window without a
        // title and a translucent status bar. Exceptions from these calls are swallowed. The
        // status bar mode call below runs in every case, including when translucent is false.
        if (translucent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (final Exception exception) {
            }
        }

        StatusBarUtils.setStatusBarMode(this, true );
    }

    /**
     * Sets the same window flags as applyStatusBarStyle but skips the status bar mode call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void enableTransparentStatus(boolean isTrans) {
        if (isTrans && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (final Exception exception) {
            }
        }
    }

    protected void setupWindowFlags() {
        applyStatusBarStyle(true);
    }

    @Override
    protected void onPause() {
        titleBarHelper.pause();
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

}
