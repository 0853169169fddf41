/*
 * Builds a device identifier by joining a phone-derived id and a Wi-Fi MAC string, each read from
 * MainActivity once the matching permission is held. requestDeviceIds checks READ_PHONE_STATE and
 * then ACCESS_WIFI_STATE. For each one it reads the value at once when the permission is granted,
 * or asks through PermissionGen with request code 100 or 200 when it is not. The static flags
 * record which parts are ready, and deviceId is written only when both flags are true.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.Manifest;
import android.content.pm.PackageManager;

import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;

import kr.co.namee.permissiongen.PermissionGen;

public class PermissionHelper {

    public static boolean phoneStateGranted=false;
    public static boolean wifiStateGranted=false;
    public static String phoneId="";
    public static String wifiMac="";
    public static String deviceId="";

    /**
     * Acts only when both flags are true. It turns a null part into "" so the joined string never
     * contains the text "null", then lowers both flags so the next join needs both parts marked
     * ready again.
     */
    public static void combineDeviceIds()
    {
        if (phoneStateGranted&&wifiStateGranted) {

            if (phoneId == null)
                phoneId = "";
            if (wifiMac == null)
                wifiMac = "";
            deviceId = phoneId + wifiMac;

            phoneStateGranted=false;
            wifiStateGranted=false;
        }
    }

    public  static  void  requestDeviceIds (MainActivity context){
        boolean permissionGranted;
        PackageManager pm =context.getPackageManager();
        permissionGranted = pm.checkPermission(
                Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted) {
            phoneStateGranted=true;
            phoneId=context.reportDeviceInfo();
            // Called after each part is read, so whichever part arrives second produces deviceId.
            // A call made while only one part is ready does nothing.
            combineDeviceIds();

        } else {
            PermissionGen.with(context).addRequestCode(100)

                    .permissions(new String[]{Manifest.permission.READ_PHONE_STATE})

                    .request();
        }

        permissionGranted = pm.checkPermission(
                Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            wifiStateGranted=true;
            wifiMac=context.getMacAddress();
            combineDeviceIds();
        } else {
            PermissionGen.with(context).addRequestCode(200)

                    .permissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE})

                    .request();
        }
    }
}
