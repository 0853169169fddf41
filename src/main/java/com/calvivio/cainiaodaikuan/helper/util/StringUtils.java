/*
 * Null-tolerant string checks backed by precompiled regular expressions.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import java.util.regex.Pattern;

/**
 * 字符串校验。所有方法都接受null。
 */
public class StringUtils {

    /**
     * Matches exactly 11 digits that begin with 1; spaces, a plus sign or a country prefix make it
     * fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Needs at least one digit, so "" is not numeric; a sign or a decimal point also fails.
     */
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    /**
     * Covers the basic CJK Unified Ideographs block only; punctuation, digits and letters fail.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    /**
     * 是否全部为数字
     */
    public static boolean isNumeric(String str) {
        return str != null && DIGITS.matcher(str).matches();
    }

    /**
     * 是否全部为汉字
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }
}
