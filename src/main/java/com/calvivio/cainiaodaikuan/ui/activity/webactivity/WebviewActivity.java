/*
 * Shows one web page in a WebView, configured from the launching intent's extras, and ties the
 * page to the app. When both a loan platform id and a script are passed, app parameters are
 * written into the page's localStorage and the script is run, once after the first loadUrl and
 * again after every finished page. Link handling turns custom-scheme links into loan-record posts
 * and hands download and app-store links to other apps. The page's file inputs go through a
 * camera-or-gallery chooser behind a permission check. uploadMessageAboveL, chooserOpen and
 * permissionRequested are shared by onShowFileChooser, ensureImagePermissions,
 * onImagePermissionsGranted, onActivityResult and onResume, so the page's file callback gets
 * exactly one answer.
 */
package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.statusbar.StatusBarUtils;
import com.calvivio.cainiaodaikuan.helper.util.AppUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.dialog.ChoiceDialog;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionGranted;

import org.json.JSONObject;

/**
 * Passes itself to ServiceApi as the ResponseCallback, so every report sent through apiRequest
 * ends in onRequestSuccess or onRequestFailure, and both of those only log.
 */
@SuppressLint("WrongConstant")
public class WebviewActivity extends Activity implements View.OnClickListener, ResponseCallback {

    private HashMap<String, String> appParams;
    /**
     * Camera output file chosen before the chooser opens; it is also the fallback upload result
     * when the picker returns no data.
     */
    public Uri photoUri;
    /**
     * False until the first onPageFinished, so the permission dialog is offered once per activity
     * instance and not on later navigations.
     */
    private boolean pageLoaded;
    private String loanPlatformId;
    private String loanLimit;
    private String loanTerm;
    /**
     * Script from the extras, run as a javascript: URL; it is only used together with a non-empty
     * loanPlatformId.
     */
    private String jsCode;
    private WebView webView;
    private String webUrl;
    private String tag = "WebViewActivity";
    private ChoiceDialog choiceDialog;
    private String bannerJson;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Filled by the page through the bridge. While non-empty, back presses finish directly, and
     * long-press image saving is allowed.
     */
    private String copiedText = "";
    /**
     * True when the pending permission request came from the first-load dialog; onShowFileChooser
     * resets it so that a later grant opens the picker.
     */
    private boolean permissionRequested;
    /**
     * True from the moment the chooser activity starts until onActivityResult handles it; onResume
     * reads it to tell "chooser still open" from "no chooser was ever shown".
     */
    private boolean chooserOpen;
    /** Asks the user whether a page's origin may have the location; the answer goes to the page. */
    static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        // Both buttons share one listener: only the positive button grants, and retain is false,
        // so the origin is asked again the next time it requests a location.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        new AlertDialog.Builder(activity).setTitle("位置权限").setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).create().show();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder under external storage, copies it
     * into MediaStore, then asks the media scanner to index the file. A write failure returns
     * early without a toast, while a failed MediaStore insert still scans and toasts.
     */
    public static void saveBitmapToGallery(Context context, Bitmap image) {
        try {
            //把文件插入到系统图库
            File appDir = new File(Environment.getExternalStorageDirectory(), "CaiNiao");
            // mkdir creates only this one level, so it relies on the external storage root already
            // existing.
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            // The name is just the current millisecond count, so two saves in the same millisecond
            // would share one file.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                // insertImage adds its own copy to the media store; the file written above stays
                // in place as well.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            // Uses the application context, so the toast still shows after the dialog that started
            // the save is gone.
            Toast.makeText(MyApplication.appContext, "保存成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i("haha",e.getMessage());
            e.printStackTrace();
        }
    }

    private LoadingDialog loadingDialog;
    private String eventName;
    /**
     * The value read from umengKey is replaced on the next line, so only the eventName extra
     * decides whether anything is reported. The field ends up holding eventName only when it
     * equals the push-click literal, and "" otherwise.
     */
    private void trackEventFromBundle(Bundle extras) {
        String eventName = extras.getString("umengKey");

        eventName = extras.getString("eventName");
        if (!StringUtils.isEmpty(eventName)) {
            this.eventName = eventName;
            if ("推送产品点击".equals(eventName)) {
                this.eventName = "推送产品点击";
            } else {
                this.eventName = "";
            }
            // The report always uses the fixed push-click event name, whatever non-empty eventName
            // was passed.
            trackProductEvent(extras.getString("productName"), extras.getString("productTitle"), "推送产品点击", "");
        }
    }
    /**
     * Multiple windows are off while scripts may still open windows, so window.open is kept inside
     * this one WebView rather than shown as a separate window.
     */
    private void configureWindows(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    private void trackProductEvent(String productName, String productTitle, String event, String url) {
        // Prefers productName and falls back to productTitle; the + "" below turns a null target
        // into the text "null" rather than passing null.
        String target = StringUtils.isEmpty(productName) ? productTitle : productName;
        apiRequest.reportEvent("user/addEvent", "点击", "推送产品点击", target + "", event, url);
    }

    /**
     * DOM storage must be on for the localStorage writes in buildAppParams to work. On API 21 and
     * above, mixed content is never allowed, so http subresources on an https page are blocked.
     */
    private void enableStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
    /**
     * Registered under the name MYOBJECT, so the page calls MYOBJECT.openwx(), MYOBJECT.cill(text)
     * and MYOBJECT.img(keyword). WebView runs these methods on its own background thread, not the
     * UI thread.
     */
    final class JavaScriptBridge {
        @JavascriptInterface
        public void openwx() {
            openWeChat();
        }

        @JavascriptInterface
        public void cill(String text) {
            copiedText = text;  // 将复制的文本赋值给 copiedText 变量
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本复制到剪贴板
            clipboardManager.setText(copiedText);
        }
        @JavascriptInterface
        public void img(String keyword) {
            imageKeyword = keyword;
        }

    }
    /**
     * Empty until the page calls img(), which keeps long-press saving off.
     */
    private String imageKeyword = "";
    /**
     * Reuses the logout dialog layout with relabelled buttons: tv_nologout confirms the save and
     * tv_logout cancels. Confirming only checks the storage permissions and never requests them.
     * If the image at the same URL is still cached, it is saved directly; otherwise it is
     * downloaded first.
     */
    private void showSaveImageDialog(final String url) {
        DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(this);
        dialogManager.showLayout(R.layout.logout_dialog, 270, 160,
                new DialogManager.ViewCallback() {

                    @Override
                    public void onViewReady(final View rootView) {
                        ((TextView)rootView.findViewById(R.id.tv_dialog_message)).setText("是否保存二维码到相册？");
                        ((TextView)rootView.findViewById(R.id.tv_nologout)).setText("是的");
                        ((TextView)rootView.findViewById(R.id.tv_logout)).setText("算了");
                        rootView.findViewById(R.id.tv_logout)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogManager.dismiss();
                                    }
                                });
                        rootView.findViewById(R.id.tv_nologout)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogManager.dismiss();
                                        PackageManager pkgManager = getPackageManager();

                                        boolean storageReadPermission =
                                                pkgManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

                                        boolean storageWritePermission =
                                                pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

                                        if (!(storageReadPermission && storageWritePermission) ) {
                                            ToastUtils.show(MyApplication.getAppContext(), "无法保存 请打开数据读写权限");
                                        } else {
                                          // The bitmap is held through a SoftReference, so memory
                                          // pressure may have cleared it even when the URL
                                          // matches. In that case the image is downloaded again.
                                          if (url.equals(cachedUrl) && cachedBitmap != null && cachedBitmap.get() != null) {
                                            saveBitmapToGallery(MyApplication.getAppContext(), cachedBitmap.get());
                                            }  else {
                                                downloadAndSaveImage(url);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }
    /**
     * Installs the navigation client, the chrome client and the long-press handler. It must run
     * after webView is assigned and before the first loadUrl in onCreate.
     */
    private void setupWebClients() {

        webView.setWebViewClient( new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Closes the loading dialog opened in onCreate; the null and isShowing checks make
                // repeated page finishes harmless.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // pageLoaded is set right after this check, so only the first finished page can
                // show the permission dialog.
                if (!pageLoaded) {
                    showPermissionDialog();
                }
                pageLoaded = true;
                // Repeats the injection on every finished page, redirects included, so each new
                // document gets the localStorage entry and the script again.
                if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId.equals("")) {
                    appParams = buildAppParams();
                    String js = "javascript:" + jsCode;
                    view.loadUrl(js);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with any certificate error does not load at all, and no
                // prompt is shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.contains("cainiao://")) {
                    String params = url.substring(url.indexOf("?") + 1, url.length());
                    String[] arrays = params.split("&");
                    HashMap<String, String > queryParams = new HashMap<String, String>();
                    for (String item : arrays) {
                        String[] keyValue = item.split("=");
                        if (keyValue.length == 1){
                            queryParams.put(keyValue[0], "");
                        } else {
                            queryParams.put(keyValue[0], keyValue[1]);
                        }
                    }
                    if (appParams != null) {
                        appParams.put("type", "2");
                        queryParams.putAll(appParams);
                        apiRequest.postParams("user/addLoanRecord", queryParams);
                    }
                    return true;

                } else if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebviewActivity.this.startActivity(intent);
                }   else if (url.startsWith("tmast://appdetails")) {   //判断腾讯应用宝是否安装
                    if (
                            AppUtils.isAppInstalled(WebviewActivity.this, "com.tencent.android.qqdownloader")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        WebviewActivity.this.startActivity(intent);
                    } else {
                        super.shouldOverrideUrlLoading(view, url);
                        ToastUtils.show(WebviewActivity.this, "请先安装应用宝!");
                    }
                } else if (url.contains(".apk?")){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebviewActivity.this.startActivity(intent);
                } else if (url.startsWith("http")) {
                    webView.loadUrl(url);
                }
                // Returns true (consumed) for every URL not starting with "http", and the default
                // client's answer for the rest.
                return url.startsWith("http") ? super.shouldOverrideUrlLoading(view, url) : true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // 进度条进度变化

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                super.onReceivedIcon(view, icon);
            }

            // Hands this same WebView back as the "new" window, so a popup's content replaces the
            // current page instead of opening a second view.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // 新窗口在当前 WebView 中打开
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();

                return true;

            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // the page's origin gets the location only if the user allows it
                askGeolocation(WebviewActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                permissionRequested = false;
                ensureImagePermissions();
                return true;
            }

        });

        // A long press on an image is taken over only when the page has set both a keyword and
        // copied text and the image URL contains the keyword. Unknown targets and non-matching
        // images return false, which keeps the default behaviour. Every other hit type falls
        // through to true, which consumes the long press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:   // 处理长按图片的菜单项
                        String url  = result.getExtra();
                        if (imageKeyword != null && !imageKeyword.equals("") &&
                                copiedText != null && !copiedText.equals("") && url.contains(imageKeyword)) {
                            showSaveImageDialog(url);
                        } else {
                            return false;
                        }
                        break;
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        return false;
                }
                return true;
            }
        });

    }
    /**
     * Created in onCreate before any web content loads; it carries loan-record posts, loan
     * applications and event reports.
     */
    private ServiceApi apiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because requestWindowFeature only works
        // before any content is added to the window.
        setupStatusBar(true);

        super.onCreate(savedInstanceState);
        // This activity is passed as the response callback, so every request made through
        // apiRequest reports back to the two logging methods below.
        apiRequest = new ServiceApi(this, this);
         setContentView(R.layout.single_webview);

        // resize viewport, keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Hardware layer for smoother drawing; the transparent background lets the layout behind
        // the WebView show through until the page paints.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 开启硬件加速


        findViewById(R.id.img_public_left).setOnClickListener(this);
        TextView titleContent = (TextView) findViewById(R.id.tv_public_title);
        // Without extras, every field stays null except title, which stays "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
             loanPlatformId = bundle.getString("id");
             title = bundle.getString("webTitle");
             loanLimit = bundle.getString("loanLimit");
             loanTerm = bundle.getString("loanTerm");
             jsCode = bundle.getString("jsCode");
            bannerJson = bundle.getString("bannerJson");
            trackEventFromBundle(bundle);
        }
        // The title is written here and again after readIntentExtras from the same webTitle key.
        // The two writes only differ when there are no extras: "" here and null there.
        titleContent.setText(title);
        loadingDialog = new LoadingDialog(this);
        // Stays up until the first onPageFinished or onDestroy closes it.
        loadingDialog.setMessage("正在加载...").show();

        WebSettings settings = webView.getSettings();
        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // The bridge is added before the first loadUrl so the page can use it from its first
        // script.
        webView.addJavascriptInterface(new JavaScriptBridge(), "MYOBJECT");
        // enable Web Storage: localStorage, sessionStorage
        enableStorage(settings);
        configureWindows(settings);
        setupWebClients();

        // webUrl is only set here, so this has to happen before the loadUrl on the next lines.
        readIntentExtras();
        ((TextView) findViewById(R.id.tv_public_title)).setText(webTitle);
        webView.loadUrl(webUrl);
        // Issues the injection right after starting the load; onPageFinished repeats it once the
        // page is ready.
        if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId.equals("")) {
            appParams = buildAppParams();
            String js = "javascript:" + jsCode;
            webView.loadUrl(js);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy, so no page callbacks reach an
            // activity that is already torn down.
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reads only the URL and the title; the other extras are read in onCreate.
     */
    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            webUrl = b.getString("webUrl");
            webTitle = b.getString("webTitle");
        }
    }

    private String webTitle;
    private String title = "";

    /**
     * Without a login token or a platform id, it hides the keyboard, clears the cache and closes
     * the page. Otherwise it asks whether the user applied on this platform before leaving.
     */
    private void handleBack() {
        if (StringUtils.isEmpty(UserSession.token) || StringUtils.isEmpty(loanPlatformId)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            webView.clearCache(true);
            webView.clearView();
            finish();
        } else {
            showLoanConfirmDialog();
        }
    }
    /**
     * Shown only if any of camera, read or write storage is missing. "Allow" sets
     * permissionRequested so that the grant does not open the picker, and "Deny" closes the whole
     * activity.
     */
    private void showPermissionDialog() {
        PackageManager pkgManager = getPackageManager();

        boolean cameraPermission =
                pkgManager.checkPermission(android.Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean storageReadPermission =
                pkgManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean storageWritePermission =
                pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!cameraPermission || !storageReadPermission || !storageWritePermission)  {
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("我们需要您的身份证信息照片,请允许我们访问您相机和相册的权限申请!")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionRequested = true;
                            // Request code 100 is shared with ensureImagePermissions;
                            // PermissionGen routes a grant to onImagePermissionsGranted, which
                            // uses permissionRequested to tell the two requests apart.
                            PermissionGen.with(WebviewActivity.this)
                                    .addRequestCode(100)
                                    .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                            android.Manifest.permission.CAMERA)
                                    .request();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setupStatusBar(boolean translucent) {
        if (translucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } catch (Exception ex) {}
            }
        }
        StatusBarUtils.setStatusBarMode(this, true);
    }

    /**
     * Builds the parameter map, serializes it with Gson and stores the JSON in localStorage under
     * cn_AppParam. For example, it ends up as
     * setItem('cn_AppParam','{"clientType":"1",...,"status":"0"}'). It returns null only if the
     * app's own package info cannot be found.
     */
    public HashMap<String, String> buildAppParams() {
        HashMap<String, String> params = null;
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            params = new HashMap<>();
            params.put("clientType", "1");
            params.put("client_type", "1");
            params.put("version", version);
            params.put("client", AppInfo.client);
            params.put("channel", AppInfo.defaultCategory);
            params.put("token", UserSession.token);
            params.put("machine_code", AppInfo.machineCode);
            if (loanPlatformId != null && !loanPlatformId.equals("")) {
                params.put("loan_platform_id", loanPlatformId);
            }
            // is_debug is "1" only when baseUrl is exactly this string, and "0" otherwise.
            String debug = ApiConfig.baseUrl.equals("https://test.loan-host.example/")? "1" : "0";
            params.put("is_debug", debug);
            // isbanner is left out when bannerJson is empty, set to "2" for the literal shakeIcon,
            // and set to "1" for any other value.
            if (bannerJson != null && !bannerJson.equals("")) {
                if (bannerJson.equals("shakeIcon")) {
                    params.put("isbanner", "2");
                } else {
                    params.put("isbanner", "1");
                }
            }
            params.put("status", "0");
            Gson gson = new Gson();
            String paramsString = gson.toJson(params);
            String js = "window.localStorage.setItem('cn_AppParam','" + paramsString + "');";
            // On KitKat and later the script is evaluated in place. Older versions run it as a
            // javascript: URL and then reload so the page reads the stored value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            } else {
                String jsUrl = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('cn_AppParam','" + paramsString + "')})()";
                webView.loadUrl(jsUrl);
                webView.reload();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * tv_logout just leaves. tv_nologout submits the loan record and then either closes, when the
     * insure status is 0, or shows the choice dialog. Dismissing that dialog, by any means, also
     * closes the activity.
     */
    private void showLoanConfirmDialog() {
        DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(this);
        dialogManager.showLayout(R.layout.confirm_dialog, 270, 160,
                new DialogManager.ViewCallback() {

                    @Override
                    public void onViewReady(final View rootView) {

                        rootView.findViewById(R.id.tv_logout)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogManager.dismiss();
                                        finish();
                                    }
                                });
                        rootView.findViewById(R.id.tv_nologout)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request is only sent here; its outcome is only
                                        // logged, and the dialog flow continues without waiting
                                        // for it.
                                        apiRequest.submitLoanApply("user/addLoanRecord", UserSession.token, loanPlatformId, loanLimit, loanTerm);
                                        dialogManager.dismiss();
                                        if (UserSession.getInstance().getInsureStatus() == 0) {
                                            finish();
                                        } else {
                                            choiceDialog = new ChoiceDialog(WebviewActivity.this, "", ChoiceDialog.DEFAULT_TYPE);
                                            choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                            choiceDialog.setResultListener(new ChoiceDialog.ResultDialogListener() {
                                                @Override
                                                public void onResult(int position) {

                                                    Intent i = new Intent(MyApplication.getAppContext(), InsuranceRequestActivity.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("webUrl", ApiConfig.baseUrl + "Giveinsurance/html/index.html");
                                                    b.putString("webTitle", "免费领取保险");
                                                    i.putExtras(b);
                                                    startActivity(i);
                                                    // Dismissing the dialog fires the OnDismissListener
                                                    // above, so the activity finishes right after
                                                    // starting the insurance page.
                                                    choiceDialog.dismiss();
                                                }
                                            });
                                            choiceDialog.show();
                                        }

                                    }
                                });
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!(copiedText != null && !copiedText.equals(""))){
            // web页后退，返回上一个页面
            if (StringUtils.isEmpty(loanPlatformId)) {
                finish();
            } else {
                handleBack();
            }
        } else {
            finish();
        }
        // 监控/拦截/屏蔽返回键
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                if (!(copiedText != null && !copiedText.equals(""))){
                    handleBack();
                } else {
                    finish();
                }

                break;
        }
    }

    /**
     * Starts a fixed launcher component of another app; if it is not installed, the start throws
     * and a toast is shown instead. Request code 0 is not REQUEST_CODE, so onActivityResult
     * ignores whatever comes back.
     */
    private void openWeChat() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(MyApplication.getAppContext(), "您未安装微信");
        }

    }
    /**
     * Marks results that belong to the image chooser, so onActivityResult can tell them from the
     * launch in openWeChat.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Creates the takePic folder, fixes photoUri in advance, and builds one capture intent per
     * installed camera app, each writing to photoUri. These are offered next to a gallery picker
     * limited to images.
     */
    private void openImageChooser() {
        String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/takePic";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

                photoUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));

                List<Intent> cameraIntents = new ArrayList<Intent>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(
                            res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    cameraIntents.add(intent);
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooser = Intent.createChooser(i, "选择图片");
                // EXTRA_INITIAL_INTENTS adds the camera apps as extra entries in the same chooser.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
                startActivityForResult(chooser, REQUEST_CODE);
                // Set only after the start call, so onResume can tell an open chooser from a
                // request that never opened one.
                chooserOpen = true;
                return;
    }
    /**
     * With all three permissions granted, the picker opens at once. Otherwise a request is made: a
     * grant reaches onImagePermissionsGranted and opens the picker, while a refusal leaves the
     * callback pending until onResume answers it with null.
     */
    public void ensureImagePermissions() {
        PackageManager pkgManager = getPackageManager();
        boolean cameraPermission =
                pkgManager.checkPermission(android.Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean sdCardWriteReadPermission =
                pkgManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED
                        && pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (cameraPermission && sdCardWriteReadPermission) {
            openImageChooser();
        } else {
        PermissionGen.with(WebviewActivity.this)
                .addRequestCode(100)
                .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA)
                .request();
        }
    }
    /** PermissionGen calls this on the grant; only the file chooser's request (not the first-load one) opens the picker */
    @PermissionGranted(requestCode = 100)
    public void onImagePermissionsGranted() {
        if (!permissionRequested) {
            openImageChooser();
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE) && (this.uploadMessageAboveL != null)) {
            Uri[] arrayOfUri = null;
            if ((resultCode == Activity.RESULT_OK)) {
                if (data == null) {
                    arrayOfUri = new Uri[1];
                    arrayOfUri[0] = this.photoUri;
                } else {
                    String dataString = data.getDataString();
                    ClipData localClipData = data.getClipData();
                    if (localClipData != null) {
                        arrayOfUri = new Uri[localClipData.getItemCount()];
                        for (int i = 0; i < localClipData.getItemCount(); i++) {
                            arrayOfUri[i] = localClipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        arrayOfUri = new Uri[1];
                        arrayOfUri[0] = Uri.parse(dataString);
                    }
                }
                if (arrayOfUri != null) {
                    uploadMessageAboveL.onReceiveValue(arrayOfUri);
                } else {
                    Uri[] uris = {photoUri};
                    uploadMessageAboveL.onReceiveValue(uris);
                }
            } else {
                uploadMessageAboveL.onReceiveValue(null);
            }

            uploadMessageAboveL = null;
        }
    }
    /**
     * Soft reference, so the bitmap can be reclaimed under memory pressure; cachedUrl records
     * which image it holds.
     */
    private SoftReference<Bitmap> cachedBitmap;
    private String cachedUrl;
    /**
     * Clears the cache first, so the timeout check below only sees a bitmap from this download.
     * Glide delivers the bitmap on the main thread, where it is cached and saved.
     */
    public void downloadAndSaveImage(final String imageUrl) {
        cachedBitmap = null;
        Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                // 在这里可以对加载完成的图像进行处理
                cachedBitmap = new SoftReference<>(resource);
                cachedUrl = imageUrl;
                if (cachedBitmap != null && cachedBitmap.get() != null) {
                    saveBitmapToGallery(MyApplication.getAppContext(), cachedBitmap.get());
                }
            }
        });
        // Eight seconds later it checks the cache. For example, a load done in 3 s leaves a
        // bitmap, so no toast appears, while a failed load shows the timeout toast. A load
        // finishing after 8 s still saves, even though the toast was already shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (cachedBitmap == null || cachedBitmap.get() == null) {
                    if (!isFinishing()) {
                        ToastUtils.show(MyApplication.getAppContext(), "图片加载超时 请稍后再试");
                    }          }
            }
        },8000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        if (requestCode == REQUEST_CODE && (uploadMessage != null || uploadMessageAboveL != null)) {
            chooserOpen = false;
            result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Log.e("Mr.Dev", "onActivityResult: " + result);
                // The single-Uri callback path falls back to photoUri when the picker returned no
                // data, which happens after a camera capture.
                if (result == null) {
                        uploadMessage.onReceiveValue(photoUri);
                    uploadMessage = null;
                    Log.e("Mr.Dev", "onActivityResult: " + photoUri);
                } else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(String url, JSONObject response) {
        Log.i("AddLoanRecord", "success");
    }

    @Override
    public void onRequestFailure(String url, JSONObject response, String errorMessage) {
        Log.i("AddLoanRecord", "fail");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(WebviewActivity.this, requestCode, permissions, grantResults);
    }
    /**
     * After a refused permission, no chooser was opened and nothing else will answer the page's
     * callback, so it gets null here. Without this, the page's file input would wait forever.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // a callback still pending with no chooser open (permission refused) gets an empty result, once
        if (uploadMessageAboveL != null && !chooserOpen){
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null && !chooserOpen) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }
}
