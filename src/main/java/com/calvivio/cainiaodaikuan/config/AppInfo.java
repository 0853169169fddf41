/*
 * Holds app-wide values in public static fields that other code reads and writes directly. On
 * first use of the class, the static block reads versionName and versionCode from the package
 * manager, replacing the defaults "1.0.0" and 0. This requires MyApplication.getInstance() to be
 * ready by then. No other field is assigned inside this class.
 */
package com.calvivio.cainiaodaikuan.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvivio.cainiaodaikuan.MyApplication;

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
    public static int switchFlag = 0;//启动信息计算出的开关
    public static int mainSwitch = 0;//首页 main.switch
    public static String cashOutWechat = "";
    public static int mainSwitchWithdraw = 0;
    public static int mainSwitchStudentLoan = 0;//学生贷开关
    public static String weChat = "";//官方微信号
    public static String machineCode = "";//机器码
    public static String client = "";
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
