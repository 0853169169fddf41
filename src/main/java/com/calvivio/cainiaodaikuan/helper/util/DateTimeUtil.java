/*
 * Converts a date string to epoch milliseconds, returned as text.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateTimeUtil {

    /**
     * 按pattern解析date，返回毫秒时间戳字符串；解析失败返回"0"。
     */
    public static String toTimestamp(String date, String pattern) {
        try {
            // A new formatter is built on each call with the default locale and time zone, so the
            // same text can give different values on devices in different zones.
            return String.valueOf(new SimpleDateFormat(pattern).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
