/*
 * Hosts the credit test page in a WebView with JavaScript and DOM storage on, a bridge the page
 * can call as MYOBJECT, and a user agent extended by AppInfo.userAgent. The page's finish call is
 * moved onto the UI thread, where the result broadcast goes out and then the screen closes. Back
 * steps through the web history before leaving, and onDestroy releases the WebView.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

/**
 * 鹏元征信测一测H5：TestPYActivity取到测评地址后打开（int extra "html"，目前只有1）。
 * 页面测完调用 window.MYOBJECT.finish()，这里发出"TestResult"广播（TestPYActivity收到后关闭）并关闭自己。
 */
public class PYH5Activity extends BaseActivity {

    private WebView webView;

    /**
     * 页面调用的JS接口
     */
    final class PyBridge {
        @JavascriptInterface
        public void finish() {
            // JS interface calls arrive on a background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sent before this screen closes, and the intent carries only the action with
                    // no extras.
                    sendBroadcast(new Intent("TestResult"));
                    PYH5Activity.this.finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_py_h5;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initViews() {
        titleView.setText("测一测");
        webView = (WebView) findViewById(R.id.webview_py);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // TestPYActivity sets userAgent to channelCode + "&" + the test page's uri just before it
        // opens this screen; the whole value goes into the user agent, the uri is loaded.
        settings.setUserAgentString(settings.getUserAgentString() + " " + AppInfo.userAgent);
        webView.addJavascriptInterface(new PyBridge(), "MYOBJECT");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Skips the channel code and the one separator char. For example, with channelCode "c1"
        // and userAgent "c1&page", substring(3) loads "page".
        webView.loadUrl(AppInfo.userAgent.substring(AppInfo.channelCode.length() + 1));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_public_left) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
