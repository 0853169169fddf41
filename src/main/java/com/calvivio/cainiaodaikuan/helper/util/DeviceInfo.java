/*
 * Collects device, telephony, network, storage and build values as strings, one static getter per
 * value, so a caller can send them as form fields. Telephony getters go through one helper, and
 * most are wrapped so that a refused or failing call yields an empty string. Platform values that
 * may be null pass through orEmpty. getDeviceId combines two getters, falling back from the IMEI
 * to the Android ID.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备信息，供user/addMachine上报。取不到的值返回""（系统属性返回给定的默认值）。
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

    // Looked up on every call rather than cached, so each getter works with whatever context it is
    // given.
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // Telephony identifier calls can throw SecurityException when the permission is missing; the
    // catch turns that, or any other failure, into "".
    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // Falls back to the Android ID when the IMEI is empty, for example on a device without a
        // modem or without the permission; the result is empty only if both are empty.
        return id.length() > 0 ? id : getAndroidId(context);
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return orEmpty(telephony(context).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        return orEmpty(telephony(context).getNetworkOperatorName());
    }

    public static String getSimCountryIso(Context context) {
        return orEmpty(telephony(context).getSimCountryIso());
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, in the current orientation, for example "1080*2340" on a portrait
        // screen 1080 pixels wide.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives ""; otherwise the platform's type
        // name, such as WIFI or MOBILE.
        return info == null || !info.isConnected() ? "" : orEmpty(info.getTypeName());
    }

    public static String getWifiSsid(Context context) {
        try {
            // WifiManager is taken from the application context, and the SSID is returned exactly
            // as the platform reports it.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? "" : orEmpty(info.getSSID());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 读取第一个有硬件地址的网卡（wlan0优先）的MAC地址
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only interfaces whose name starts with wlan and that report a non-empty hardware
                // address are used. The first such interface in enumeration order wins, and if
                // there is none the result is "".
                if (mac == null || mac.length == 0 || !ni.getName().startsWith("wlan")) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // %02x prints each byte as two lowercase hex digits, with negative bytes shown
                    // unsigned, so a six-byte address becomes six pairs joined by colons, such as
                    // "0a:1b:2c:3d:4e:5f".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString gives forms such as zh_CN.
        return locale == null ? "" : locale.toString();
    }

    public static String getSystemProperty(String key) {
        return getSystemPropertyOrDefault(key, "");
    }

    public static String getSystemPropertyOrDefault(String key, String def) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; a missing class
            // or method, or any failure in invoke, returns def.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            // A null or empty result also maps to def, so getSystemProperty never returns null.
            return value == null || value.length() == 0 ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * /proc/meminfo 的 MemTotal 行，如 "MemTotal: 3809036 kB"
     */
    public static String getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            // Only the first line of /proc/meminfo is read; the label is removed and the
            // whitespace trimmed, so the unit stays in the value.
            String line = reader.readLine();
            reader.close();
            return line == null ? "" : line.replace("MemTotal:", "").trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTotalStorage() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Total bytes of the data partition, computed as block count times block size in long so
        // that large partitions do not overflow int.
        return String.valueOf(fs.getBlockCountLong() * fs.getBlockSizeLong());
    }

    public static String getAvailableStorage() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes available on the same partition, computed the same way.
        return String.valueOf(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
    }

    public static String getKernelVersion() {
        return orEmpty(System.getProperty("os.version"));
    }

    public static String getBasebandVersion() {
        return orEmpty(Build.getRadioVersion());
    }

    public static String getCpuAbi() {
        // The first entry is the most preferred ABI; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    // These return android.os.Build fields unchanged, without orEmpty; getBuildTime gives epoch
    // milliseconds.
    public static String getModel() { return Build.MODEL; }
    public static String getBrand() { return Build.BRAND; }
    public static String getOsVersion() { return Build.VERSION.RELEASE; }
    public static String getSdkVersion() { return String.valueOf(Build.VERSION.SDK_INT); }
    public static String getManufacturer() { return Build.MANUFACTURER; }
    public static String getBoard() { return Build.BOARD; }
    public static String getBootloader() { return Build.BOOTLOADER; }
    public static String getDevice() { return Build.DEVICE; }
    public static String getDisplay() { return Build.DISPLAY; }
    public static String getFingerprint() { return Build.FINGERPRINT; }
    public static String getHardware() { return Build.HARDWARE; }
    public static String getHost() { return Build.HOST; }
    public static String getProduct() { return Build.PRODUCT; }
    public static String getTags() { return Build.TAGS; }
    public static String getBuildId() { return Build.ID; }
    public static String getBuildType() { return Build.TYPE; }
    public static String getBuildUser() { return Build.USER; }
    public static String getBuildTime() { return String.valueOf(Build.TIME); }
    public static String getSerial() { return Build.SERIAL; }
}
