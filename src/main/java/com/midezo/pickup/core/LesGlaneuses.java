/*
 * Gathers a device snapshot into one EquipmentInfo: build constants, display metrics, processor
 * count, memory figures from ActivityManager and Java system properties. init needs the Context
 * only for display metrics and the activity service. Each call builds a new object and replaces
 * the stored one.
 */
package com.midezo.pickup.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.midezo.pickup.bean.EquipmentInfo;

/**
 * 收集设备信息: init 把 Build、屏幕、内存和 Java 运行环境的信息读进一个 EquipmentInfo 并保存.
 */
public class LesGlaneuses {

    private static EquipmentInfo equipmentInfo;

    public static void init(Context context) {
        EquipmentInfo info = new EquipmentInfo();

        //基础
        info.buildTags = Build.TAGS;
        info.buildId = Build.ID;
        info.buildDisplay = Build.DISPLAY;
        info.buildProduct = Build.PRODUCT;
        info.buildDevice = Build.DEVICE;
        info.buildBoard = Build.BOARD;
        // These are the first two supported ABIs, most preferred first. Each is null when the
        // device lists fewer.
        info.buildCPUABI = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        info.buildCPUABI2 = Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : null;
        info.buildManufacturer = Build.MANUFACTURER;
        info.buildBrand = Build.BRAND;
        info.buildModel = Build.MODEL;
        info.buildBootloader = Build.BOOTLOADER;
        info.buildRadio = Build.getRadioVersion();
        info.buildHardware = Build.HARDWARE;
        info.buildFingerprint = Build.FINGERPRINT;
        info.buildVersionIncremental = Build.VERSION.INCREMENTAL;
        info.buildVersionRelease = Build.VERSION.RELEASE;
        // BASE_OS and SECURITY_PATCH exist only from Android M (API 23), so older devices leave
        // these two fields unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info.buildVersionBaseOs = Build.VERSION.BASE_OS;
            info.buildVersionSecurityPatch = Build.VERSION.SECURITY_PATCH;
        }
        info.buildVersionSdkInt = Build.VERSION.SDK_INT;
        info.buildVersionCodename = Build.VERSION.CODENAME;

        //屏幕
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.density = metrics.density;
        info.desityDpi = metrics.densityDpi;
        info.height = metrics.heightPixels;
        info.width = metrics.widthPixels;

        //cpu
        info.cpuNumber = Runtime.getRuntime().availableProcessors();

        //内存
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service leaves every memory field unset instead of throwing.
        if (activityManager != null) {
            // memoryClass and largeMemoryClass are per-app heap limits in megabytes. The second
            // applies to apps that request a large heap.
            info.memoryClass = activityManager.getMemoryClass();
            info.largeMemoryClass = activityManager.getLargeMemoryClass();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem, threshold and totalMem are in bytes. threshold is the free-memory level at
            // which the system counts memory as low.
            info.availMem = memoryInfo.availMem;
            info.threshold = memoryInfo.threshold;
            info.totalMem = memoryInfo.totalMem;
        }

        // java
        info.javaVersion = System.getProperty("java.version");
        info.vmVersion = System.getProperty("java.vm.version");
        info.classPath = System.getProperty("java.class.path");
        info.osVersion = System.getProperty("os.version");
        info.osArch = System.getProperty("os.arch");

        // The object is assigned only after all of its fields are filled.
        equipmentInfo = info;
    }
}
