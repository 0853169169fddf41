/*
 * Static wrappers that open a named private preferences file on each call and read or write one
 * key.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，file为偏好文件名。
 * getBoolean默认true（首次启动等标记），getString默认""，getInt默认-1。
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key) {
        // The true default means a flag reads true until it has been written once.
        return prefs(context, file).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is saved when the call
        // returns.
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String file, String key) {
        // The -1 default lets callers tell a key that was never written from a stored 0.
        return prefs(context, file).getInt(key, -1);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }
}
