/*
 * Shows the saved ad image for three seconds, then goes to MainActivity when UserSession.token is
 * non-empty or to the login screen otherwise, closing the splash screen and itself. A click on the
 * image or the skip text cancels the timer and moves on at once. An image click also opens
 * MyApplication.adUrl in a web page titled with the ad's product name.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.io.File;

/**
 * 广告页：显示闪屏页保存的广告图，之后像闪屏页一样进入主页或登录页并关闭闪屏页；点击广告打开广告链接。
 */
public class AdvertisementActivity extends BaseActivity {
    /**
     * Main-thread handler holding the pending three-second step; onClick and onDestroy remove it
     * so it does not fire after the screen is left.
     */
    private Handler handler = new Handler();
    private Runnable goOn = new Runnable() {
        @Override
        public void run() {
            goOn();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ac_advertisement;
    }

    @Override
    protected void initViews() {
        ImageView adImage = (ImageView) findViewById(R.id.img_ad);
        // The last ad*.jpg in the files dir, as SplashActivity picks it.
        for (File file : getFilesDir().listFiles()) {
            // A later match replaces the bitmap set by an earlier one, and with no match no bitmap
            // is set.
            if (file.getName().startsWith("ad") && file.getName().endsWith(".jpg")) {
                adImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }
        adImage.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        handler.postDelayed(goOn, 3000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        handler.removeCallbacks(goOn);
        goOn();
        if (v.getId() == R.id.img_ad && MyApplication.adUrl != null && !MyApplication.adUrl.equals("")) {
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("webUrl", MyApplication.adUrl);
            intent.putExtra("webTitle", MyApplication.adProductName);
            startActivity(intent);
        }
    }

    private void goOn() {
        // Both the timer and a click can reach here. After the first call, finish() makes
        // isFinishing true, so a second call does nothing.
        if (isFinishing()) return;
        if (!UserSession.token.equals("")) {
            startActivity(new Intent(activity, MainActivity.class));
        } else {
            startActivity(new Intent(activity, MyNewLoginActivity.class));
        }
        SplashActivity.finishSplash();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(goOn);
        super.onDestroy();
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initExtras() {
    }
}
