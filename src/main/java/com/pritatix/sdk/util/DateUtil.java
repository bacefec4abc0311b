/*
 * Formats a date as year, month and day digits with no separators.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    /**
     * 紧凑格式的日期，如 20260801
     */
    public static String getDateStrCompact(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
    }
}
