package com.calvivio.cainiaodaikuan.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.midezo.pickup.core.LesGlaneuses;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ViewPagerAdapter;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.download.AdImageDownloader;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Read from preference "Open"/"isFirstTime". When true the guide pager is shown; otherwise the
     * timed splash runs.
     */
    private boolean isFirstLaunch;
    /**
     * Set in onCreate before super.onCreate and cleared in onDestroy, so finishSplash can close
     * this screen from elsewhere.
     */
    private static SplashActivity instance;
    private int[] guideImages = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    public static void finishSplash() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void onRequestSuccess(String path, JSONObject result) throws JSONException {
        super.onRequestSuccess(path, result);
        if (path.equals("user/getSInfo")) {
            // A null result leaves every global value unchanged.
            if (result == null) return;
            JSONObject data = result.optJSONObject("data");
            JSONObject clientJson = data.optJSONObject("client");
            if (clientJson != null) {
                MyApplication.personalSwitch = clientJson.optInt("personalSwitch");
                AppInfo.deviceId = clientJson.optString("telephone");
                int mdengji = data.optInt("dengji");
                // getInt throws JSONException when the key is missing or not a number, unlike
                // optInt, which yields 0. The exception leaves this method with the client values
                // above already assigned.
                int mjifen = data.getInt("jifen");
                int mninaling = data.getInt("ninaling");
                // switchFlag is 1 only when ninaling − (dengji + jifen) == 918. For example 1000 −
                // (50 + 32) = 918 gives 1; any other difference gives 0. It is left unchanged when
                // "client" is absent.
                if ((mninaling - (mdengji + mjifen)) == 918) {
                    AppInfo.switchFlag = 1;
                } else {
                    AppInfo.switchFlag = 0;
                }
            }
            // Ad fields are kept on MyApplication, and the image download runs on its own thread
            // so this callback is not blocked.
            JSONObject adData = data.optJSONObject("ad");
            if (adData != null) {
                MyApplication.adUrl = adData.optString("url");
                MyApplication.adProductName = adData.optString("productName");
                MyApplication.adImage = adData.optString("image");
                AdImageDownloader adImageDownloader = new AdImageDownloader(getApplicationContext(), adData.optString("image"));
                new Thread(adImageDownloader).start();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void enableTransparentStatus(boolean enable) {
        // No-op when disabled or below KitKat (API 19), matching @TargetApi(KITKAT).
        if (!enable || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // requestWindowFeature must run before content is set, which is why onCreate calls this
        // before super.onCreate. Any exception is swallowed and the default window is kept.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_splash;
    }

    @Override
    protected void initParams() {
        isFirstLaunch = PreferenceUtil.getBoolean(activity, "Open", "isFirstTime");
    }

    @Override
    protected void initViews() {
        if (isFirstLaunch) {
            findViewById(R.id.splash_img).setVisibility(View.GONE);
            View view;
            ViewPager vp = (ViewPager) findViewById(R.id.id_viewpager);
            ArrayList<View> pics = new ArrayList<View>();
            for (int i = 0; i < guideImages.length; i++) {
                view = View.inflate(context, R.layout.ac_picitem, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                Glide.with(context).load(Integer.valueOf(guideImages[i])).into(img);
                // Only the last guide page gets the click listener; tapping it leaves the guide
                // through onClick.
                if (i == guideImages.length - 1) {
                    view.setOnClickListener(this);
                }
                pics.add(view);
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(pics);
            vp.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            vp.setCurrentItem(0);
        } else {
            Handler handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    // A splash left with Back before the delay routes nowhere.
                    if (isFinishing()) return;
                    // Defaults to "null.jpg" in the files dir. Any name starting with "ad" and
                    // ending with ".jpg" replaces it, and the last match in listing order wins.
                    File image = new File(getFilesDir() + "/null.jpg");
                    File[] files = getFilesDir().listFiles();
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.endsWith(".jpg") && fileName.startsWith("ad")) {
                            image = file;
                        }
                    }
                    // The ad path hides the splash image but does not finish this screen; only the
                    // login and main paths finish it here.
                    if (image.exists()) {
                        findViewById(R.id.splash_img).setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(activity, AdvertisementActivity.class);
                        activity.startActivity(intent);
                    } else {
                        if (!UserSession.token.equals("")) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, MyNewLoginActivity.class);
                            activity.startActivity(intent);
                        }
                        finish();
                    }
                }
            };
            // Routing runs 2500 ms after the views are set up.
            handler.sendEmptyMessageDelayed(0, 2500);
        }
    }

    @Override
    protected void initListeners() {
        // The start-info response is handled in onRequestSuccess under the path "user/getSInfo".
        netClient.getStartInfo("user/getSInfo");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    /**
     * From Android M on, all eight permissions are requested if any is missing, and LesGlaneuses
     * is initialised only after all are granted. Below M, install-time grants apply and it is
     * initialised directly.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean networkPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean phonePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean wifiWritePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean wifiReadPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean networkChangePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean bluetoothPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;

            if (!networkPermission || !writePermission ||
                    !readPermission || !phonePermission || !wifiWritePermission ||
                    !wifiReadPermission || !networkChangePermission | !bluetoothPermission) {
                // Request code 100 must match the case in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.BLUETOOTH}, 100);
            } else {
                LesGlaneuses.init(MyApplication.context);
            }


        } else {
            LesGlaneuses.init(MyApplication.context);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // If MainActivity already exists, the splash just closes instead of opening a second copy.
        if (MainActivity.instance == null) {
            if (!UserSession.token.equals("")) {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, MyNewLoginActivity.class);
                activity.startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because requestWindowFeature must precede content setup.
        enableTransparentStatus(true);
        instance = this;
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    //动态权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Current grant state is re-read rather than using grantResults. Init needs all eight;
        // otherwise a toast is shown and nothing is requested again.
        boolean networkPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean writePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean phonePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean wifiWritePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean wifiReadPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean networkChangePermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothPermission = ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 100:
                if (networkPermission && writePermission && readPermission && phonePermission && (wifiWritePermission) &&
                        (wifiReadPermission) && (networkChangePermission) && (bluetoothPermission)) {
                    LesGlaneuses.init(MyApplication.context);
                } else {
                    Toast.makeText(MyApplication.context, AppInfo.appName + "需要您的授权", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
