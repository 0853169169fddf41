/*
 * Holds process-wide state in static fields. The application object and its context are set once
 * in onCreate. The located city and the launch-ad values are written by other code and can be read
 * anywhere. onCreate must run before the static getters return anything but null, and it restores
 * the saved login before any screen starts. initLocation builds one shared location client on
 * first use and starts a fix, whose result arrives later in city.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calvivio.cainiaodaikuan.config.UserSession;

/**
 * 应用入口。保存应用上下文和进程内共享的少量状态，并在启动时恢复保存的登录信息。
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public static Context context;
    public static Context appContext;

    public static String city = "";// 定位得到的城市
    public static Bitmap adBitmap;// 启动广告图片，由AdImageDownloader下载
    public static String adUrl = "";
    public static String adProductName = "";
    public static String adImage = "";
    public static int personalSwitch;
    public static int popupBannerEnabled;

    private static AMapLocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance, getContext and getAppContext work for every later caller; both
        // context fields hold the same application context.
        instance = this;
        context = getApplicationContext();
        appContext = context;
        // 恢复上次保存的登录信息
        UserSession.getInstance().load(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 用应用上下文发起一次定位，成功时更新city。
     */
    public static void initLocation(MyApplication application) {
        // The client and its listener are built only on the first call; later calls reuse them and
        // just start a new fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(application);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setNeedAddress(true);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A null result or any nonzero error code leaves city unchanged, so it keeps
                    // its last good value or the initial empty string.
                    if (location != null && location.getErrorCode() == 0) {
                        city = location.getCity();
                    }
                }
            });
        }
        locationClient.startLocation();
    }
}
