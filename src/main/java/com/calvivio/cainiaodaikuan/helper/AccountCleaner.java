/*
 * Wipes every key in the UserData preferences file in one synchronous commit.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.content.Context;

/**
 * 清除本地保存的账号数据（UserSession保存在UserData偏好文件中的登录信息）。
 */
public class AccountCleaner {

    public static void clean(Context context) {
        context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
