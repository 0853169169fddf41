/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 包名为packageName的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
