/*
 * String checks for digits, blank values and the shape of a phone number.
 */
package com.pritatix.sdk.util;

/**
 * 参数校验
 */
public class PreCheck {

    public static boolean isNum(String str) {
        // The whole string must be digits, so "", "-1" and "1.5" fail.
        return str != null && str.matches("\\d+");
    }

    /**
     * 任一参数为null或空白时返回true
     */
    public static boolean isAnyBlank(String... strs) {
        for (String str : strs) {
            if (str == null || str.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同isAnyBlank，另把字符串"null"也当作空值
     */
    public static boolean isAnyBlankOrNull(String... strs) {
        for (String str : strs) {
            // isAnyBlank runs first, so a null never reaches trim; " NULL " counts as empty.
            if (isAnyBlank(str) || "null".equalsIgnoreCase(str.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isPhoneNum(String str) {
        // Exactly 11 digits, the first being 1; spaces or a +86 prefix fail.
        return str != null && str.matches("1\\d{10}");
    }
}
