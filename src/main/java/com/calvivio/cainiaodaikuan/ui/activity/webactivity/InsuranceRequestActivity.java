/*
 * Hosts a web page in a WebView whose start address and header title come from the launching
 * intent, and shows a loading dialog until the first page finishes. The WebViewClient hands the
 * user session JSON to pages on the start origin, sends download and app-store links to other
 * apps, and after the first finished load asks for camera and storage permissions. A file input in
 * the page goes through onShowFileChooser, a permission check, a camera-or-gallery chooser and
 * onActivityResult; the fields filesCallback, chooserOpen and permissionRequested carry the state
 * between these steps. The page reports its outcome through the MYOBJECT bridge, which shows a
 * dialog whose dismissal closes the activity.
 */
package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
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
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.statusbar.StatusBarUtils;
import com.calvivio.cainiaodaikuan.helper.util.AppUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.ChoiceDialog;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionGranted;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class InsuranceRequestActivity extends Activity implements View.OnClickListener, ResponseCallback {

    private String title;
    private String url;

    private WebView webView;
    private TextView titleView;
    /**
     * False until the first onPageFinished, so the startup permission request runs once per
     * activity.
     */
    private boolean pageLoaded;
    /**
     * True after the startup request and false after a page file input. Both requests use code
     * 100, so onImagePermissionsGranted reads this flag to decide whether to open the picker.
     */
    private boolean permissionRequested;
    /**
     * True from launching the chooser until its result arrives. onResume uses it to tell an open
     * chooser apart from a permission request that ended without one.
     */
    private boolean chooserOpen;

    /**
     * Callback of the page's pending file input. It is set to null after each reply, so the page
     * gets one answer per request.
     */
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Single-Uri callback. onActivityResult and onResume answer it whenever it is set.
     */
    private ValueCallback<Uri> fileCallback;
    private LoadingDialog loadingDialog;

    /**
     * File that the camera intents are told to write to. It becomes the result when the chooser
     * returns without data.
     */
    public Uri photoUri;

    /**
     * Window settings for scripts. onCreateWindow below hands any requested new window back to
     * this same view.
     */
    private void configureWindows(WebSettings settings)
    {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void setupWebClients()
    {
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView webView, String pageUrl) {
                // Session data goes only to pages whose scheme, host and port match the start URL,
                // so pages reached on other sites do not receive it.
                if (isStartOrigin(pageUrl)) {
                    String userJson = UserSession.getInstance().toJson();
                    // quoted as a JavaScript string literal so the data cannot break out of the call
                    String userInfo = JSONObject.quote(userJson);
                    InsuranceRequestActivity.this.webView.loadUrl("javascript:Obtain(" + userInfo + ")");
                }
                // From here on the header shows the loaded page's title instead of the intent
                // title set in onCreate.
                String title = webView.getTitle();
                InsuranceRequestActivity.this.titleView.setText(title);
                super.onPageFinished(webView, pageUrl);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Runs the permission request only after the first load, not after each
                // navigation.
                if (!pageLoaded) {
                    requestPermissionsIfMissing();
                }
                pageLoaded = true;
            }

            public void onPageStarted(WebView webView, String pageUrl, Bitmap favicon) {
                super.onPageStarted(webView, pageUrl, favicon);
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Pages with certificate errors are not shown, because cancel stops the load.
                sslErrorHandler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String pageUrl) {
                // The checks run in this order, so an http link ending in .apk is sent to an
                // outside app with ACTION_VIEW instead of loading here.
                if (pageUrl.endsWith(".apk")) {

                    Uri downUri = Uri.parse(pageUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
                    startActivity(intent);
                } else if (pageUrl.startsWith("tmast://appdetails")) {

                    // The app-store scheme opens only if the checked package is installed.
                    // Otherwise the user gets a toast and no intent is started.
                    if (!AppUtils.isAppInstalled(InsuranceRequestActivity.this, "com.tencent.android.qqdownloader")) {
                        super.shouldOverrideUrlLoading(webView, pageUrl);
                        ToastUtils.show(InsuranceRequestActivity.this, "请先安装应用宝!");
                    } else {

                        Uri downUri = Uri.parse(pageUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
                        startActivity(intent);
                    }


                } else if (pageUrl.contains(".apk?")) {

                    // Catches download links with a query string, such as a path ending in
                    // .apk?v=2, which the endsWith check does not match.
                    Uri downUri = Uri.parse(pageUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
                    startActivity(intent);
                } else if (pageUrl.startsWith("http")) {
                    // All other web links load in this same view.
                    InsuranceRequestActivity.this.webView.loadUrl(pageUrl);
                }

                // Returning true for non-web schemes stops the WebView from loading them itself.
                // Web links fall through to the default result.
                if (!pageUrl.startsWith("http")) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, pageUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient()
        {

            // Hands the same WebView back through the transport message, so a page's new-window
            // request opens in the current view.
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                ((WebView.WebViewTransport) message.obj).setWebView(InsuranceRequestActivity.this.webView);
                message.sendToTarget();
                return true;
            }

            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback geolocationPermissionsCallback) {
                // the page's origin gets the location only if the user allows it
                WebviewActivity.askGeolocation(InsuranceRequestActivity.this, origin, geolocationPermissionsCallback);
                super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
            }

            public void onProgressChanged(WebView webView, int newProgress) {
            }

            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }
            // file input
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Stored so that handleFileChooserResult or onResume can answer it later.
                filesCallback = filePathCallback;

                // Marks the coming permission request as a chooser request, so a grant opens the
                // picker.
                permissionRequested = false;

                InsuranceRequestActivity.this.chooseFileWithPermission();

                // Returning true tells the WebView the callback will be answered later.
                return true;
            }
        });
    }

    private boolean isStartOrigin(String pageUrl) {
        if (url == null || pageUrl == null) {
            return false;
        }
        Uri start = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
                && start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
                && start.getPort() == page.getPort();
    }

    /**
     * Turns on DOM storage and the database API, and keeps the app cache in the app's cache
     * directory.
     */
    private void enableWebStorage(WebSettings settings)
    {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // The mixed-content setting exists from API 21. On those versions an https page may not
        // load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    /**
     * Asks for all three permissions when any one of them is missing. It sets permissionRequested
     * so that the grant callback does not open the file chooser.
     */
    private void requestPermissionsIfMissing() {

        boolean camera = true;
        boolean read = true;
        boolean write = true;

        // check whether permissions are granted
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();

        camera = (pm.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED);
        read = (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);
        write = (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);

        // request them
        if (!camera || !read || !write) {

            permissionRequested = true;


            // request permissions using PermissionGen
            PermissionGen.with(this).addRequestCode(100).permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            ).request();
        }
    }

    /**
     * Reads the start URL and the header title. Both stay null when the intent has no extras, and
     * isStartOrigin then returns false for every page.
     */
    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("webUrl");
            title = bundle.getString("webTitle");
        }
    }

    /**
     * Builds a chooser with gallery pickers and one camera intent for each installed camera
     * activity, then starts it with request code 1. All camera intents write to the same new
     * photoUri.
     */
    private void launchFileChooser() {

        String imageStorageDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/takePic";
        File file = new File(imageStorageDir);
        // Creates the takePic folder under external storage on first use.
        if (!file.exists()) {
            file.mkdirs();
        }

        // A millisecond timestamp names the photo, so each launch gets its own file.
        photoUri = Uri.fromFile(new File(file, System.currentTimeMillis() + ".jpg"));

        List<Intent> cameraIntents = new ArrayList<>();
        // 指定开启系统相机的Action
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Each intent is pinned to one resolved activity, which gives one chooser entry per
            // camera app.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntents.add(intent);
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooserIntent = Intent.createChooser(i, "选择图片");
        // The camera intents are added as extra entries beside the GET_CONTENT image pickers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, 1);
        // Set after the launch so that onResume leaves the pending callback alone.
        chooserOpen = true;
    }

    /**
     * Opens the chooser at once when camera, read and write are all granted. Otherwise it requests
     * them with code 100 and leaves the opening to onImagePermissionsGranted.
     */
    public void chooseFileWithPermission(){

        boolean camera = true;
        boolean read = true;
        boolean write = true;
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();

        camera = (pm.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED);
        read = (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);
        write = (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);

        if (camera && read && write) {
            launchFileChooser();
        } else {

            PermissionGen.with(this).addRequestCode(100).permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            ).request();
        }
    }

    /** PermissionGen calls this on the grant; only the file chooser's request (not the first-load one) opens the picker */
    @PermissionGranted(requestCode = 100)
    public void onImagePermissionsGranted() {
        if (!permissionRequested) {
            launchFileChooser();
        }
    }

    /**
     * Turns the chooser result into Uris for filesCallback and then clears it. Other request
     * codes, or no pending callback, are ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != 1 || filesCallback == null)
            return;

        if (resultCode == RESULT_OK) {

            Uri results[] = null;

            // No data means a camera app wrote the image to photoUri through EXTRA_OUTPUT.
            if (data == null) {
                results = new Uri[]{photoUri};
            } else {

                String fileDataString = data.getDataString();

                ClipData clipData = data.getClipData();

                // Multiple picks arrive as ClipData, so three chosen images give a three-element
                // array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data string replaces any ClipData array built above.
                if (fileDataString != null) results = new Uri[]{Uri.parse(fileDataString)};
            }

            // When there is neither clip data nor a data string, the reply falls back to photoUri.
            if (results != null)
                filesCallback.onReceiveValue(results);
            else {
                Uri[] result = {photoUri};
                filesCallback.onReceiveValue(result);
            }
        } else {
            // A cancel is reported as null, which frees the page's input for another try.
            filesCallback.onReceiveValue(null);
        }


        filesCallback = null;
    }

    /**
     * Both network callbacks only write a log line.
     */
    @Override
    public void onRequestSuccess(String method, JSONObject json) {

        Log.i("AddLoanRecord", "success");
    }

    @Override
    public void onRequestFailure(String method, JSONObject json, String errorDesc) {
        Log.i("AddLoanRecord","fail");
    }

    /**
     * Called before super.onCreate and setContentView, which requestWindowFeature needs. The title
     * is removed and the status bar made translucent only on API 19 and up, and every branch calls
     * setStatusBarMode with true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initStatusBar(boolean translucentStatusBar) {
        if (translucentStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Exceptions here are ignored, so the activity still starts with the default
                // window.
                try {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } catch (Exception e) {
                }
                StatusBarUtils.setStatusBarMode(this, true);
            } else {
                StatusBarUtils.setStatusBarMode(this, true);
            }
        } else {
            StatusBarUtils.setStatusBarMode(this, true);
        }
    }

    /**
     * Acts only on request code 1 while a file callback is waiting. Clearing chooserOpen here
     * means a later onResume finds no callback left to answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // file input
        if (requestCode == 1 && (this.fileCallback != null || this.filesCallback != null)) {
            chooserOpen = false;
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK){
                uri = intent.getData();
            }

            // Multi-file callbacks go to handleFileChooserResult. The single-Uri callback gets the
            // returned data, or photoUri when there is none.
            if (filesCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {

                Log.e("Mr.Kang","onActivityResult: "+uri);
                if (uri == null) {
                    fileCallback.onReceiveValue(photoUri);
                    fileCallback = null;
                    Log.e("Mr.Kang","onActivityResult: "+photoUri);
                } else {
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
            }
        }
    }

    /**
     * The header back button steps back through the web history before it closes the activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    return;
                } else {
                    finish();
                    return;
                }
            default:

        }


    }

    /**
     * Order matters: the status bar is set up before super.onCreate, and the bridge, settings and
     * clients are in place before loadUrl, so the first page already has them.
     */
    protected void onCreate(Bundle bundle) {

        initStatusBar(true);
        super.onCreate(bundle);
        setContentView(R.layout.single_webview);

       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        this.findViewById(R.id.img_public_left).setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_public_title);

        getIntent().getExtras();
        this.readIntentExtras();
        this.titleView.setText(this.title);

        this.loadingDialog = new LoadingDialog(this);
        // Dismissed in onPageFinished or onDestroy.
        this.loadingDialog.setMessage("正在加载...").show();

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);

        // Exposes WebResultBridge to page scripts as MYOBJECT. Only getResult, which carries
        // @JavascriptInterface, can be called from the page.
        this.webView.addJavascriptInterface(new WebResultBridge(), "MYOBJECT");

        this.enableWebStorage(settings);

        this.configureWindows(settings);

        // callbacks
        this.setupWebClients();

        webView.loadUrl(url);
    }

    /**
     * Dismisses the dialog first so it does not outlive the window, then destroys the WebView.
     */
    protected void onDestroy() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The hardware back key does the same as the header button, and returning true consumes the
     * key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }


    // forward permission results to PermissionGen
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen then calls the @PermissionGranted method for code 100 once the request is
        // granted.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Receives the page's outcome as a JSON string with a status field.
     */
    final class WebResultBridge {

        WebResultBridge() {
        }

        @JavascriptInterface
        public void getResult(final String json) {
            // JS interface calls arrive on a background thread: the dialogs are made on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Posts the same call again, which then passes the main-thread check.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getResult(json);
                    }
                });
                return;
            }

            try {
                JSONObject reply = new JSONObject(json);
                // A missing status reads as 0 through optInt and shows the empty dialog. Values
                // other than 0 and 1 show nothing.
                int status = reply.optInt("status");
                if (status == 1) {
                    // The name dialog shows inName. Any result dismisses it, and the dismiss
                    // listener then finishes the activity.
                    String inName = reply.optString("inName");
                    final ChoiceDialog choiceDialog = new ChoiceDialog(InsuranceRequestActivity.this, inName, ChoiceDialog.MODE_NAME);
                    //添加监听器监听对话框的退出
                    choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();

                        }
                    });

                    choiceDialog.setResultListener(new ChoiceDialog.ResultDialogListener() {
                        @Override
                        public void onResult(int result) {
                            choiceDialog.dismiss();
                        }
                    });
                    choiceDialog.show();
                } else if (status == 0) {
                    // Empty mode follows the same rule: any result closes the dialog and then the
                    // activity.
                    final ChoiceDialog emptyDialog = new ChoiceDialog(InsuranceRequestActivity.this, "", ChoiceDialog.MODE_EMPTY);
                    //添加监听器监听对话框的退出
                    emptyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    emptyDialog.setResultListener(new ChoiceDialog.ResultDialogListener() {
                        @Override
                        public void onResult(int result) {
                            emptyDialog.dismiss();
                        }
                    });
                    emptyDialog.show();
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, so no dialog appears and the activity stays
                // open.
                e.printStackTrace();
            }
        }
    }

    protected void onResume() {
        super.onResume();

        // report an empty result, once, to a file chooser callback still pending with no chooser open (permission refused)
        if (this.filesCallback != null && !chooserOpen) {
            this.filesCallback.onReceiveValue(null);
            this.filesCallback = null;
        }

        // The single-Uri callback follows the same rule.
        if (this.fileCallback != null && !chooserOpen) {
            this.fileCallback.onReceiveValue(null);
            this.fileCallback = null;
        }
    }


}
