/*
 * Reports whether the device's active network is connected.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvivio.cainiaodaikuan.MyApplication;

public class NetworkUtils {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected() {
        // Uses the static application context, so MyApplication.onCreate must have run first; no
        // active network gives false.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
