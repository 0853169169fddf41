package com.calvivio.cainiaodaikuan.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvivio.cainiaodaikuan.MyApplication;

/**
 * Static values shared across the process. versionName and versionCode are read from the package
 * manager when the class first loads.
 */
public class AppInfo {
    public static String deviceId = "";
    public static String channelCode = "";
    public static String userAgent = "";//用户代理
    public static String detailUrl="https://m-stg2.tianxiaxinyong.com/cooperation/crp-v2/per-detail.html?channel=YOUR_CHANNEL_ID";//跳转到个人详情的url
    public static int versionCode = 0;
    public static String defaultCategory = "其他";
    public static String platform = "";
    public static String brand = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int scanCount = 0;
    public static int loginCount = 0;
    public static String imsi = "";
    public static String imei = "";
    public static String versionName = "1.0.0";
    public static String appName = "财鸟贷款";
    static {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
